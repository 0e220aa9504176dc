package com.melmera.speed.management.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melmera.speed.management.R;

public class GuideFragment extends Fragment {

	/**
	 * Must be set through setImageId before onCreateView runs. A fragment recreated by the system
	 * takes it back from its saved state.
	 */
	private int imageId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout fl= (FrameLayout) inflater.inflate(R.layout.guide_fragment_item, container, false);
		if (savedInstanceState != null) {
			imageId = savedInstanceState.getInt("imageId");
		}

		ImageView iv= (ImageView) fl.findViewById(R.id.guideImageId);
		iv.setImageResource(imageId);
		return fl;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("imageId", imageId);
	}

}
