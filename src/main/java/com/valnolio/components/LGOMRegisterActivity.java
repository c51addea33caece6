/*
 * Registration screen that collects a profile photo, name, email, phone and password, checks them
 * in a fixed order, and sends them to the sign-up service. Tapping the photo opens a
 * gallery-or-camera chooser, and onActivityResult turns the result into a file path held in
 * selectedImagePath. Validation reads that path, and the request sends it along with the trimmed
 * field values. A 200 reply shows a success dialog, then broadcasts "clearStackActivity", clears
 * the web service cookies, and moves to the login screen. Any other reply shows a message chosen
 * by its response code.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.common.LGOMSpannable;
import com.valnolio.common.LGOMSuperMaster;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.custom.interfaces.SelectImageDialogListner;
import com.valnolio.customviews.LGOMEditText;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.customviews.RoundedImageView;
import com.valnolio.oauth.LGOMRegistration;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LGOMRegisterActivity extends LGOMSuperMaster {

	private RoundedImageView imgUser;
	private LGOMEditText edtUserName, edtUserEmail, edtPhoneCode,
			edtPhoneNumber, edtPassword, edtConfirmPassword;
	private LGOMTextView txtTermsNCondition;
	private CheckBox chkTermsNCondition;
	private Button btnRegister;
	/**
	 * Empty means no photo has been picked or captured yet, and validation refuses to register
	 * until it is set.
	 */
	private String selectedImagePath = "";
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
	 * (2).
	 */
	private final int PICK_IMAGE = 1;
	private final int CAPTURE_IMAGE = 2;

	@Override

	public int setLayoutId() {
		return R.layout.lgom_register;
	}

	@Override
	public int setHeaderLayoutId() {
		return 0;
	}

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

	@Override
	public void initComponents() {
		imgUser = (RoundedImageView) findViewById(R.id.imgUser);
		edtUserEmail = (LGOMEditText) findViewById(R.id.edtUserEmail);
		edtUserName = (LGOMEditText) findViewById(R.id.edtUserName);
		edtPassword = (LGOMEditText) findViewById(R.id.edtPassword);
		edtPhoneCode = (LGOMEditText) findViewById(R.id.edtPhoneCode);
		edtPhoneNumber = (LGOMEditText) findViewById(R.id.edtPhoneNumber);
		edtConfirmPassword = (LGOMEditText) findViewById(R.id.edtConfirmPassword);
		chkTermsNCondition = (CheckBox) findViewById(R.id.chkTermsNCondition);
		txtTermsNCondition = (LGOMTextView) findViewById(R.id.txtTermsNCondition);
		// Without a movement method, taps on the spans built by addClickablePart would never reach
		// their onClick.
		txtTermsNCondition.setMovementMethod(new LinkMovementMethod());
		// The two terms strings are run through Html.fromHtml so their markup is applied, joined
		// by two spaces, and then given clickable spans.
		txtTermsNCondition.setText(
				addClickablePart(Html.fromHtml(getString(R.string.terms_n_condition_first)
						+ "  "
						+ getString(R.string.terms_n_condition_second))),
				TextView.BufferType.SPANNABLE);
		btnRegister = (Button) findViewById(R.id.btnRegister);

	}

	@Override
	public void prepareViews() {
		// This line is use for check network connection avaliable or not.
		if (LGOMUtilities.isNetwokReachable())
			((ImageView) findViewById(R.id.imgNetwork)).setVisibility(View.GONE);
		else
			((ImageView) findViewById(R.id.imgNetwork)).setVisibility(View.VISIBLE);
	}

	@Override
	public void setActionListeners() {

		imgUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LGOMUtilities
						.selectImageDialog(new SelectImageDialogListner() {

							@Override
							public void onPhoneGallery() {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								// The chooser title is empty. The result comes back with
								// PICK_IMAGE as the request code.
								startActivityForResult(Intent.createChooser(
										intent, ""), PICK_IMAGE);
							}

							@Override
							public void onCapture() {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes its image to the URI from setImageUri, and the
								// photo is later read back through getImagePath instead of from
								// the returned intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										setImageUri());
								startActivityForResult(intent, CAPTURE_IMAGE);
							}
						});
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideSoftKeyboard();
				// The checks form an else-if chain, so only the first failing rule shows a dialog.
				// For example, an empty name with a bad email reports only the name.
				boolean validationFlag = true;
				/* Validation Code For Register in To site */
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
				} else if (edtPassword.getText().toString().trim().length() <= 0) {
					showvalidationdialog(getString(R.string.password_required));
					validationFlag = false;
				} else if (edtConfirmPassword.getText().toString().trim()
						.length() <= 0) {
					showvalidationdialog(getString(R.string.confirm_password_required));
					validationFlag = false;
				} else if (!edtConfirmPassword.getText().toString().trim()
						.equals(edtPassword.getText().toString().trim())) {
					showvalidationdialog(getString(R.string.password_same));
					validationFlag = false;
				} else if (selectedImagePath.length() <= 0) {
					showvalidationdialog(getString(R.string.profile_image_required));
					validationFlag = false;
				} else if (!chkTermsNCondition.isChecked()) {
					showvalidationdialog(getString(R.string.privacy_check));
					validationFlag = false;
				}
				if (validationFlag) {
					// The loading dialog's SeekBar is captured so that onProgressUpdate can move
					// it while the upload runs.
					final SeekBar proSeekBar = LGOMUtilities.getLoadingDialog();
					LGOMRegistration registration = new LGOMRegistration(
							LGOMRegisterActivity.this);
					// The country code is sent with a "+" in front, so an entered "44" goes out as
					// "+44".
					registration.signUpNewUser(selectedImagePath,
							edtUserName.getText().toString().trim(),
							edtUserEmail.getText().toString().trim(), "+"
									+ edtPhoneCode.getText().toString().trim(),
							edtPhoneNumber.getText().toString().trim(),
							edtPassword.getText().toString().trim(),
							new WebCallListener() {
								@Override
								public void onProgressUpdate(int progressCount) {
									proSeekBar.setProgress(progressCount);
								}

								@Override
								public void onCallComplete(int responseCode,
										String errorMessage,
										ArrayList<HashMap<String, String>> data,
										Object extraData) {
									if (responseCode == 200) {
										LGOMUtilities
												.getOKDialog(
														getString(R.string.dialog_loading_registration),
														getString(R.string.registration_successfully),
														getString(R.string.ok),
														false, new AlertNeutral() {
															@Override
															public void NeutralMathod(
																	DialogInterface dialog,
																	int id) {
																// Receivers only get this broadcast if their filter
																// matches both the "clearStackActivity" action and
																// the text/plain type, because an intent with a type
																// set is matched on that type too.
																Intent broadcastIntent = new Intent(
																		"clearStackActivity");
																broadcastIntent
																		.setType("text/plain");
																sendBroadcast(broadcastIntent);
																// Cookies are cleared so the login screen starts
																// without the session left by sign-up.
																LGOMWebService.cookies = null;
																loadNew(LGOMLoginActivity.class,
																		LGOMRegisterActivity.this,
																		true);
																// This finishes the activity after loadNew, so
																// registration is not left on the back stack.
																finish();
															}
														});
									} else {
										responseMessageHandler(
												responseCode,
												true);
									}
								}
							});
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		// A cancelled pick or capture leaves the previous image and path unchanged.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == PICK_IMAGE) {
				// The content URI from the picker is turned into a file path, which decodeFile
				// then uses to show the image.
				selectedImagePath = getAbsolutePath(data.getData());
				// Prints the decoded bitmap to standard output. The decode result is not kept.
				System.out.println("DATA"
						+ BitmapFactory.decodeFile(selectedImagePath));
				imgUser.setImageBitmap(decodeFile(selectedImagePath));
			} else if (requestCode == CAPTURE_IMAGE) {
				// The path from getImagePath is passed through dorotation, and the path it returns
				// becomes the stored path.
				selectedImagePath = dorotation(getImagePath());
				imgUser.setImageBitmap(decodeFile(selectedImagePath));
			} else
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showvalidationdialog(String ErrorMessage) {
		// The dialog has an empty title and an OK button whose handler does nothing, so it only
		// informs the user.
		LGOMUtilities.getOKDialog("", ErrorMessage,
				getString(R.string.ok),false, new AlertNeutral() {
					@Override
					public void NeutralMathod(
							DialogInterface dialog,
							int id) {
					}
				});
	}
	
	/**
	 * The message is looked up by resource name "code" plus the response code, e.g. 404 gives
	 * "code404". A code with no such string shows code500's.
	 */
	private void responseMessageHandler(int responseCode,
			boolean isFinishActivityOnConnectionProblem) {

		LGOMUtilities
				.getOKDialog(
						getString(R.string.register_header),
						LGOMUtilities.getResponseMessage(this, responseCode),
						getString(R.string.ok),
						false, new AlertNeutral() {
							@Override
							public void NeutralMathod(
									DialogInterface dialog,
									int id) {
							}
						});
	}
	
	/**
	 * Marks the first occurrence of the privacy text and of the terms text as tappable links in
	 * the theme color, and leaves the rest as plain text.
	 */
	public SpannableStringBuilder addClickablePart(Spanned strSpanned) {
		String str = strSpanned.toString();

		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		// Span bounds come from indexOf on the plain string, so only the first match is linked. If
		// that text started at index 10 and was 14 characters long, the span would cover 10 to 24.
		// Nothing is linked when the text is absent.
		if (str.contains(getString(R.string.privacy))) {
			ssb.setSpan(
					new LGOMSpannable(Color.parseColor(getString(R.color.theme)),
							true) {
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://www.iubenda.com/privacy-policy/YOUR_POLICY_ID"));
							startActivity(intent);
						}
					}, str.indexOf(getString(R.string.privacy)),
					str.indexOf(getString(R.string.privacy))
							+ getString(R.string.privacy).length(), 0);
		}
		// This is independent of the privacy check, so either link, both or neither may be added.
		if (str.contains(getString(R.string.terms))) {
			ssb.setSpan(
					new LGOMSpannable(Color.parseColor(getString(R.color.theme)),
							true) {
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://www.fashion-app.example/app-terms/"));
							startActivity(intent);
						}
					}, str.indexOf(getString(R.string.terms)),
					str.indexOf(getString(R.string.terms))
							+ getString(R.string.terms).length(), 0);
		}

		return ssb;
	}
}
