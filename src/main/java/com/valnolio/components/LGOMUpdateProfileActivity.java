/*
 * Lets the user edit their profile fields and photo and send them to the server. The master
 * activity drives it: the user details map comes from the launching intent, initComponents binds
 * the views and watchers, prepareViews fills the fields from that map, and setActionListeners
 * wires up the photo and save buttons. The header save button starts disabled. Any edit or new
 * photo enables it. Pressing it checks the fields in order, then passes them and the image path to
 * ProfileDataProvider, whose listener moves a progress bar and then shows a success dialog or an
 * error dialog.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.custom.interfaces.SelectImageDialogListner;
import com.valnolio.customviews.LGOMEditText;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.customviews.RoundedImageView;
import com.valnolio.library.ProfileDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LGOMUpdateProfileActivity extends LGOMMasterActivity implements
		TextWatcher {
	private RoundedImageView imgUser;
	private ImageButton btnSelect;
	private LGOMEditText edtUserEmail, edtUserName, edtPassword, edtPhoneNumber,
			edtPhoneCode, edtConfirmPassword;
	private LGOMTextView btnSave;
	/**
	 * Stays empty until a photo is picked or captured, and is passed to the update call as it is,
	 * even when empty.
	 */
	private String selectedImagePath = "";
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private final int PICK_IMAGE = 1, CAPTURE_IMAGE = 2;
	private AQuery aQuery;
	/**
	 * Holds the user's current values from the launching intent; prepareViews reads avatar, name,
	 * email, countryCode and phone from it.
	 */
	private HashMap<String, String> USERDETAILS = null;
	private ProfileDataProvider profileDataProvider;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_update_profile;
	}

	@Override
	public void initComponents() {
		// Must run before prepareViews, which reads USERDETAILS without a null check.
		getIntentData();
		profileDataProvider = new ProfileDataProvider(
				LGOMUpdateProfileActivity.this);
		aQuery = new AQuery(this);
		// The save button is the options slot of the shared header, made visible here and
		// relabelled.
		btnSave = (LGOMTextView) getHeaderView().findViewById(
				R.id.txtOptions);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText(getString(R.string.save));
		imgUser = (RoundedImageView) findViewById(R.id.imgUser);
		btnSelect = (ImageButton) findViewById(R.id.btnSelect);
		edtUserEmail = (LGOMEditText) findViewById(R.id.edtUserEmail);
		edtUserName = (LGOMEditText) findViewById(R.id.edtUserName);
		edtPassword = (LGOMEditText) findViewById(R.id.edtPassword);
		edtPhoneCode = (LGOMEditText) findViewById(R.id.edtPhoneCode);
		edtPhoneNumber = (LGOMEditText) findViewById(R.id.edtPhoneNumber);
		edtConfirmPassword = (LGOMEditText) findViewById(R.id.edtConfirmPassword);

		// Every watched field leads to afterTextChanged, which enables save; the confirm-password
		// field is not watched.
		edtUserEmail.addTextChangedListener(this);
		edtUserName.addTextChangedListener(this);
		edtPhoneCode.addTextChangedListener(this);
		edtPhoneNumber.addTextChangedListener(this);
		edtPassword.addTextChangedListener(this);
		// When isFacebookUser is "1", both password fields are disabled, so the optional password
		// change stays blank. Any exception from the lookup is only printed and leaves the fields
		// enabled.
		try {
			if (getUserDetails().getString("isFacebookUser").equalsIgnoreCase(
					"1")) {
				edtPassword.setEnabled(false);
				edtConfirmPassword.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prepareViews() {
		LGOMTextView txtHeader = (LGOMTextView) getHeaderView().findViewById(
				R.id.txtHeader);
		txtHeader.setText(getString(R.string.edit_profile_header));
		aQuery.id(imgUser).image(USERDETAILS.get("avatar"), true, true,
				getDeviceWidth(), 0);
		edtUserName.setText(USERDETAILS.get("name"));
		edtUserEmail.setText(USERDETAILS.get("email"));
		// The plus sign is stripped for display and added back on save, so "+91" shows as "91" and
		// is sent as "+91".
		edtPhoneCode.setText(USERDETAILS.get("countryCode").replace("+", ""));
		edtPhoneNumber.setText(USERDETAILS.get("phone"));
		// Disabled last because the setText calls above fire afterTextChanged, which would
		// otherwise leave save enabled with nothing changed.
		btnSave.setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker or camera leaves the current image and save state untouched; any
		// other result code counts as success.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == PICK_IMAGE) {
				// A gallery result carries a content Uri, which is turned into a file path before
				// decoding.
				selectedImagePath = getAbsolutePath(data.getData());
				imgUser.setImageBitmap(decodeFile(selectedImagePath));
				btnSave.setEnabled(true);
			} else if (requestCode == CAPTURE_IMAGE) {
				// The camera writes to the location given through EXTRA_OUTPUT, so the path is
				// read back with getImagePath, and the path that dorotation returns is kept.
				selectedImagePath = dorotation(getImagePath());
				imgUser.setImageBitmap(decodeFile(selectedImagePath));
				btnSave.setEnabled(true);
			} else
				super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void setActionListeners() {
		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LGOMUtilities
						.selectImageDialog(new SelectImageDialogListner() {
							@Override
							public void onPhoneGallery() {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								// Shows a chooser with an empty title over every app that can
								// supply an image.
								startActivityForResult(Intent.createChooser(
										intent, ""), PICK_IMAGE);
							}

							@Override
							public void onCapture() {
								Intent cameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// setImageUri sets up the output location that the CAPTURE_IMAGE
								// branch later reads through getImagePath.
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										setImageUri());
								startActivityForResult(cameraIntent,
										CAPTURE_IMAGE);
							}
						});

			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// Checks stop at the first failing field and show one dialog. The phone number
				// must be at least 6 characters after trimming, so "12345" fails with
				// mobile_valid.
				boolean validationFlag = true;

				if (edtUserName.getText().toString().trim().length() <= 0) {
					showvalidationdialog(getString(R.string.username_required));
					validationFlag = false;
				} else if (edtUserEmail.getText().toString().trim().length() <= 0) {
					showvalidationdialog(getString(R.string.email_required));
					validationFlag = false;
				} else if (!LGOMUtilities.emailValidator(edtUserEmail.getText()
						.toString().trim())) {
					showvalidationdialog(getString(R.string.enter_valid_email));
					validationFlag = false;
				} else if (edtPhoneCode.getText().toString().trim().length() <= 0) {
					showvalidationdialog(getString(R.string.countrycode_required));
					validationFlag = false;
				} else if (edtPhoneNumber.getText().toString().trim().length() <= 0) {
					showvalidationdialog(getString(R.string.mobile_required));
					validationFlag = false;
				} else if (edtPhoneNumber.getText().toString().trim().length() < 6) {
					showvalidationdialog(getString(R.string.mobile_valid));
					validationFlag = false;
				} else if (edtPassword.getText().toString().trim().length() > 0) {
					if (edtConfirmPassword.getText().toString().trim().length() <= 0)

					{
						showvalidationdialog(getString(R.string.confirm_password_required));
						validationFlag = false;
					} else if (!edtConfirmPassword.getText().toString().trim()
							.equals(edtPassword.getText().toString().trim())) {
						showvalidationdialog(getString(R.string.password_same));
						validationFlag = false;
					}
				}
				if (validationFlag) {
					final SeekBar proSeekBar = LGOMUtilities
							.getLoadingDialog();
					// All values are trimmed, and the country code gets a "+" prefix before it is
					// sent.
					profileDataProvider.updateUserProfile(selectedImagePath,edtUserName
							.getText().toString().trim(), edtUserEmail.getText().toString()
									.trim(), "+"
									+ edtPhoneCode.getText().toString().trim(),edtPhoneNumber
									.getText().toString().trim(), edtPassword
									.getText().toString().trim(),
							new WebCallListener() {

								@Override
								public void onProgressUpdate(int percent) {
									// Passes upload progress on to the SeekBar of the loading
									// dialog.
									proSeekBar.setProgress(percent);
								}

								@Override
								public void onCallComplete(int responceCode,
										String message,
										ArrayList<HashMap<String, String>> data,
										Object object) {
									// Only 200 counts as success. Save is disabled until the next
									// edit and true is stored under profileupdated. Any other code
									// goes to responseMessageHandler.
									if (responceCode == 200) {
										btnSave.setEnabled(false);
										SmartApplication.writeSharedPreferences("profileupdated",
														true);
										LGOMUtilities.getOKDialog(
												getString(R.string.dialog_loading_registration),
												getString(R.string.profile_updated_successfully),
												getString(R.string.ok), false,
												new AlertNeutral() {

													@Override
													public void NeutralMathod(
															DialogInterface dialog,
															int which) {

													}
												});

									} else {
										responseMessageHandler(responceCode,
												true);

									}
								}

							});
				}
			}
		});

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any change enables save, even typing the original value back in.
		btnSave.setEnabled(true);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		// Unchecked cast: the extra under IN_USERDETAILS must be a HashMap of strings, and it must
		// be present, since prepareViews uses it directly.
		USERDETAILS = (HashMap<String, String>) getIntent()
				.getSerializableExtra("IN_USERDETAILS");
	}

	/**
	 * Shows the message with an empty title and a single OK button whose callback does nothing.
	 */
	private void showvalidationdialog(String message) {
		LGOMUtilities.getOKDialog("", message, getString(R.string.ok), false,
				new AlertNeutral() {

					@Override
					public void NeutralMathod(DialogInterface dialog, int which) {

					}
				});
	}
	
	// Shows the string resource named "code" + response code
	private void responseMessageHandler(int responceCode,
			boolean isBackNeed) {
		// The message comes from a string resource named "code" plus the response code, so a 404
		// needs a resource named code404; a code with no matching resource shows code500's.
		LGOMUtilities
				.getOKDialog(
						getString(R.string.register_header),
						LGOMUtilities.getResponseMessage(this, responceCode), getString(R.string.ok),
						false, new AlertNeutral() {

							@Override
							public void NeutralMathod(DialogInterface dialog,
									int which) {

							}
						});
	}
}
