package com.melmera.speed.management.sccss.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment of the sccss part: inflates getLayoutRes(); views are looked up with findView
 * from onViewCreated on.
 */
public abstract class SCCSSBaseFragment extends Fragment {

    private View mRootView;

    protected abstract int getLayoutRes();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutRes(), container, false);
        return mRootView;
    }

    protected <T extends View> T findView(int id) {
        return mRootView.findViewById(id);
    }
}
