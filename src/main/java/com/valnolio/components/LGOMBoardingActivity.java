/*
 * Onboarding screen that pages through six image fragments with a circle indicator under them. The
 * indicator is tied to the pager only after the adapter is set. Tapping Skip in the header stores
 * the first-visit flag in shared preferences, opens the login screen and finishes this one, so
 * Back does not return here.
 */
package com.valnolio.components;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.page.indicator.CirclePageIndicator;

public class LGOMBoardingActivity extends LGOMBoardingMaster {

	private LGOMTextView txtSkip;
	private ViewPager viewPager;
	private CirclePageIndicator indicator;

	@Override
	public int setHeaderLayoutId() {
		return R.layout.lgom_boarding_header;
	}

	@Override
	public int setLayoutId() {
		return R.layout.lgom_boarding;
	}

	@Override
	public void initComponents() {
		txtSkip = (LGOMTextView) getHeaderView().findViewById(R.id.txtSkip);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
	}

	@Override
	public void prepareViews() {
		viewPager.setAdapter(new BoardingAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		indicator.setPageColor(Color.GRAY);
		// A transparent stroke colour leaves the circles with no outline.
		indicator.setStrokeColor(Color.TRANSPARENT);
		// Stroke width and radius are given in device-independent units and converted for the
		// screen's density.
		indicator.setStrokeWidth(convertSizeToDeviceDependent(1));
		indicator.setRadius(convertSizeToDeviceDependent(4));
		// Color.parseColor throws IllegalArgumentException if the theme colour string is not a
		// colour it can parse.
		indicator.setFillColor(Color.parseColor(getString(R.color.theme)));
		indicator.setViewPager(viewPager, 0);
		indicator.setSnap(true);
	}

	@Override
	public void setActionListeners() {
		txtSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before login opens, so it is saved even though this activity
				// finishes right after.
				SmartApplication.writeSharedPreferences("appfirstvisit", true);
				Intent intent = new Intent(getBaseContext(), LGOMLoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private class BoardingAdapter extends FragmentPagerAdapter {

		public BoardingAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// Each page gets a new fragment that carries its position in its arguments.
			return new LGOMBoardingFragment(pos);
		}

		@Override
		public int getCount() {
			// Six pages, matching the six images the fragment can show, positions 0 to 5.
			return 6;
		}
	}
}
