/*
 * Base for the onboarding screens: returns null for the layout view and 0 for the footer id, and
 * does no header setup.
 */
package com.valnolio.components;

import android.view.View;

import com.valnolio.common.LGOMSuperMaster;

public abstract class LGOMBoardingMaster extends LGOMSuperMaster

{

	@Override
	public View setLayoutView() {
		return null;
	}

	@Override
	public int setFooterLayoutId() {
		return 0;
	}

	@Override
	public void initHeaderComponents() {
	}

}
