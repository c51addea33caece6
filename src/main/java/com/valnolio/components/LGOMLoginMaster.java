/*
 * Base for login screens: it supplies no layout view and no header or footer layouts (null and 0),
 * an empty header setup, and a helper that hides the soft keyboard for a field.
 */
package com.valnolio.components;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valnolio.common.LGOMSuperMaster;
import com.valnolio.customviews.LGOMEditText;

public abstract class LGOMLoginMaster extends LGOMSuperMaster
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
	public int setHeaderLayoutId() {

		return 0;
	}

	@Override
	public void initHeaderComponents() {}

	public void hidekeyboard(LGOMEditText edt) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Any exception is printed and swallowed, so callers never see a failure.
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
