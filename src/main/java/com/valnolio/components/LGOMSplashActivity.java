/*
 * Launch screen that sends the user on to boarding, login or home. With no saved login parameters,
 * it waits 2 seconds and then opens login if the first-visit flag is set, or boarding if it is
 * not. With saved parameters, a set logout flag goes straight to login. Otherwise it tries an
 * automatic login and opens home on a 200 reply and login for any other reply. Each path finishes
 * the splash, so Back does not return to it.
 */
package com.valnolio.components;

import android.content.Intent;
import android.os.Handler;

import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.custom.interfaces.LGOMSharedPreferences;
import com.valnolio.oauth.LGOMOauth;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LGOMSplashActivity extends LGOMSplashMaster implements
		LGOMSharedPreferences {

	@Override
	public int setLayoutId() {
		return R.layout.lgom_splash;
	}

	@Override
	public void initComponents() {
	}

	@Override
	public void prepareViews() {

		if (LGOMUtilities.getLoginParams() == null
				|| LGOMUtilities.getLoginParams().toString().length() <= 0) {
			// Delay thread when application open.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// This defaults to false, so a device with no stored flag is sent to boarding.
					if (SmartApplication.readSharedPreferences().getBoolean(
							SP_ISAPPFIRSTVISIT, false)) {
						Intent i = new Intent(getBaseContext(),
								LGOMLoginActivity.class);
						startActivity(i);
						finish();
					} else {
						Intent i = new Intent(getBaseContext(),
								LGOMBoardingActivity.class);
						startActivity(i);
						finish();
					}
				}
			}, 2000L);
		} else {
			// This defaults to true, so a missing logout flag is treated as logged out and goes to
			// login.
			if (SmartApplication.readSharedPreferences().getBoolean(
					SP_ISLOGOUT, true)) { // Check user
											// is login or
											// not
				Intent i = new Intent(getBaseContext(), LGOMLoginActivity.class);
				startActivity(i);
				finish();
			} else {
				LGOMOauth.getInstance(LGOMSplashActivity.this).autoLogin(
						LGOMUtilities.getLoginParams().toString(),
						new WebCallListener() {
							@Override
							public void onProgressUpdate(int progressCount) {
							}

							@Override
							public void onCallComplete(int responseCode,
									String errorMessage,
									ArrayList<HashMap<String, String>> data,
									Object extraData) {
								if (responseCode == 200) {
									Intent i = new Intent(getBaseContext(),
											LGOMHomeActivity.class);
									startActivity(i);
									finish();
								} else {
									Intent i = new Intent(getBaseContext(),
											LGOMLoginActivity.class);
									startActivity(i);
									finish();
								}
							}
						});
			}
		}
	}

	@Override
	public void setActionListeners() {

	}
}
