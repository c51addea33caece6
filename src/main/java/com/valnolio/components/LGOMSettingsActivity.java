/*
 * Notification and sharing settings screen that loads a settings JSON object into eight toggles
 * and saves their states back through SettingsDataProvider. On load, a value of "1" checks a
 * toggle and anything else leaves it unchecked. On save, each toggle is sent as "1" or "0" along
 * with the profile ID from the stored user details. The Twitter, Pinterest and Instagram toggles
 * act as a group where checking one unchecks the other two, but all three may be off. The result
 * of the save is reported in a dialog.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.SettingsDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LGOMSettingsActivity extends LGOMMasterActivity {
	private ToggleButton chkshowProfileInPublicSearch, chkshowMyLiveLocation,
	 chksentAdviceAlert, chkvotesColletedTimeUp,chkfriendsUploadNewPost,
			chktwitter, chkpinterest,chkinstagram;
	private LGOMTextView btnSave;
	private SettingsDataProvider settingsDataProvider;
	
	@Override
	public int setLayoutId() {
		return R.layout.lgom_settings;
	}

	@Override
	public void initComponents() {
		settingsDataProvider = new SettingsDataProvider(this);
		// The save button lives in the shared header and is made visible and relabeled here.
		btnSave = (LGOMTextView) getHeaderView().findViewById(R.id.txtOptions);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText(getString(R.string.save));
		chkshowProfileInPublicSearch = (ToggleButton) findViewById(R.id.chkshowProfileInPublicSearch);
		chkshowMyLiveLocation = (ToggleButton) findViewById(R.id.chkshowMyLiveLocation);
		chksentAdviceAlert = (ToggleButton) findViewById(R.id.chksentAdviceAlert);
		chkvotesColletedTimeUp = (ToggleButton) findViewById(R.id.chkvotesColletedTimeUp);
		chkfriendsUploadNewPost = (ToggleButton) findViewById(R.id.chkfriendsUploadNewPost);
		chktwitter = (ToggleButton) findViewById(R.id.chktwitter);
		chkpinterest = (ToggleButton) findViewById(R.id.chkpinterest);
		chkinstagram = (ToggleButton) findViewById(R.id.chkinstagram);
		// getSettings is read once, when the components are set up, so changes stored elsewhere
		// later are not reflected until the screen is rebuilt.
		prepareSettings(getSettings());
	}

	@Override
	public void prepareViews() {
		final LGOMTextView txtHeader = (LGOMTextView) getHeaderView()
				.findViewById(R.id.txtHeader);
		txtHeader.setText(getString(R.string.settings_header));
		

	}
	@Override
	public void setActionListeners() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the user details lack "profileID", the exception is printed and nothing is
				// sent.
				try {
					updateSettings(getUserDetails().getString("profileID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		chktwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a change to checked clears the others. Unchecking leaves them as they are,
				// so all three can end up off.
				if (isChecked) {
					chkpinterest.setChecked(false);
					chkinstagram.setChecked(false);
				}
			}
		});
		chkpinterest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					chktwitter.setChecked(false);
					chkinstagram.setChecked(false);
				}
			}
		});
		chkinstagram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					chktwitter.setChecked(false);
					chkpinterest.setChecked(false);
				}
			}
		});
	
	}
	
	private void prepareSettings(JSONObject settings){
		try {
			// JSONObject.getString throws when a key is missing. The toggles are filled in order,
			// so one missing key stops the rest from being set and they keep their layout
			// defaults.
			System.out.println("@@@@DATA SETTINGS :: "+settings.toString());
			chkshowProfileInPublicSearch.setChecked(settings.getString("showProfileInPublicSearch").equals("1")?true:false);
			chkshowMyLiveLocation.setChecked(settings.getString("showMyLiveLocation").equals("1")?true:false);
			chksentAdviceAlert.setChecked(settings.getString("sentAdviceAlert").equals("1")?true:false);
			chkvotesColletedTimeUp.setChecked(settings.getString("votesColletedTimeUp").equals("1")?true:false);
			chkfriendsUploadNewPost.setChecked(settings.getString("friendsUploadNewPost").equals("1")?true:false);
			chktwitter.setChecked(settings.getString("twitter").equals("1")?true:false);
			chkpinterest.setChecked(settings.getString("pinterest").equals("1")?true:false);
			chkinstagram.setChecked(settings.getString("instagram").equals("1")?true:false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateSettings(String profileID){
		// The loading dialog's SeekBar is kept so the upload progress can be shown while the
		// request runs.
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		// The sixth value after the profile ID is always sent as "0", whatever the toggles say.
		// The others follow the toggle order shown, with "1" for checked.
		settingsDataProvider.updatesettings(
				profileID,
				chkshowProfileInPublicSearch.isChecked() ? "1" : "0",
				chkshowMyLiveLocation.isChecked() ? "1" : "0",
				chksentAdviceAlert.isChecked() ? "1" : "0",
				chkvotesColletedTimeUp.isChecked() ? "1" : "0",
				chkfriendsUploadNewPost.isChecked() ? "1" : "0",
				"0",
				chktwitter.isChecked() ? "1" : "0",
				chkpinterest.isChecked() ? "1" : "0",
				chkinstagram.isChecked() ? "1" : "0",
				new WebCallListener() {
					@Override
					public void onProgressUpdate(int progressCount) {
						seekBar.setProgress(progressCount);
					}

					@Override
					public void onCallComplete(int responseCode,
							String errorMessage,
							ArrayList<HashMap<String, String>> data,
							Object extraData) {
						if (responseCode == 200) {
							LGOMUtilities.getOKDialog(
									getString(R.string.settings_header),
									getString(R.string.settings_updated_successfully),
									getString(R.string.ok),false, new AlertNeutral() {
										@Override
										public void NeutralMathod(
												DialogInterface dialog, int id) {
										}
									});
						} else {
							responseMessageHandler(responseCode, true);
						}
					}
				});
	}
	/**
	 * The text comes from the string resource "code" plus the response code, or code500's for a code
	 * that has none. With the flag set, a connection problem (code 1000) closes the screen once the
	 * message is answered.
	 */
	private void responseMessageHandler(final int responseCode,
			final boolean isFinishActivityOnConnectionProblem) {

		LGOMUtilities
				.getOKDialog(
						getString(R.string.settings_header),
						LGOMUtilities.getResponseMessage(this, responseCode),
						getString(R.string.ok),
						false, new AlertNeutral() {
							@Override
							public void NeutralMathod(
									DialogInterface dialog,
									int id) {
								// Any code other than 1000, or a call made with the flag false,
								// just closes the dialog.
								if (isFinishActivityOnConnectionProblem && responseCode == 1000) {
									finish();
								}
							}
						});
	}
}
