/*
 * One onboarding page: it reads its page position from its arguments and shows the matching image
 * (positions 0 to 5) as the background of its image view.
 */
package com.valnolio.components;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnolio.R;
import com.valnolio.Smart.SmartFragment;

public class LGOMBoardingFragment extends SmartFragment {

	private ImageView imgBoarding;
	private int position = 0;

	/**
	 * Android recreates the page with this constructor after a rotation or a restore; the position
	 * comes back with the arguments.
	 */
	public LGOMBoardingFragment() {
	}

	public LGOMBoardingFragment(int pos) {
		position = pos;
		// The position is also stored in the arguments, because a page recreated through the empty
		// constructor has only the arguments to restore it from.
		Bundle arguments = new Bundle();
		arguments.putInt("position", pos);
		setArguments(arguments);
	}

	@Override
	public int setLayoutId() {
		return R.layout.lgom_boarding_fragment;
	}

	@Override
	public void initComponents(View currentView) {
		imgBoarding = (ImageView) currentView.findViewById(R.id.imgBoarding);
		// Replaces the field with the value from the arguments, so a recreated page shows the same
		// image as before.
		position = getArguments().getInt("position");
	}

	@Override
	public void prepareViews(View currentView) {
		// A position outside 0 to 5 leaves the image view with no background.
		switch (position) {
		case 0:
			imgBoarding.setBackgroundResource(R.drawable.boarding_screen_1);
			break;
		case 1:
			imgBoarding.setBackgroundResource(R.drawable.boarding_screen_2);
			break;
		case 2:
			imgBoarding.setBackgroundResource(R.drawable.boarding_screen_3);
			break;
		case 3:
			imgBoarding.setBackgroundResource(R.drawable.boarding_screen_4);
			break;
		case 4:
			imgBoarding.setBackgroundResource(R.drawable.boarding_screen_5);
			break;
		case 5:
			imgBoarding.setBackgroundResource(R.drawable.boarding_screen_6);
			break;
		}
	}

	@Override
	public void setActionListeners(View currentView) {

	}
}
