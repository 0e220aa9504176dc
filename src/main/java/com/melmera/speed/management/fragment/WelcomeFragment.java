package com.melmera.speed.management.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melmera.speed.management.R;

public class WelcomeFragment extends Fragment{
	/**
	 * Must be set through setImageId before onCreateView runs. It is a plain field, so a fragment
	 * recreated by the system starts again with 0 as the resource id.
	 */
	private int imageId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout fl= (FrameLayout) inflater.inflate(R.layout.fragment_welcome_item, container, false);

		ImageView iv= (ImageView) fl.findViewById(R.id.welcomeImageId);
		iv.setImageResource(imageId);
		return fl;

	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

}
