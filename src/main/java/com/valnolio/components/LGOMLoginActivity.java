/*
 * Runs the login screen, which signs a user in either with a typed username and password or
 * through the Facebook SDK, and then opens the home screen. The credentials path checks that both
 * fields are non-blank, saves the username to shared preferences and calls
 * LGOMOauth.authenticateUser. The Facebook path gets a token, fetches the profile and tries
 * authenticateFbUser, falling back to registration when the server answers 402 or 403. A
 * forgot-password dialog sends a reset request. Every failed server call ends in the same OK
 * dialog built from the response code. initComponents must run before prepareViews and
 * setActionListeners, because both use the views it looks up.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.custom.interfaces.LGOMSharedPreferences;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMEditText;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.oauth.LGOMOauth;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class LGOMLoginActivity extends LGOMLoginMaster implements LGOMSharedPreferences
{
	private LGOMEditText edtUserName, edtPassword;

	private Button btnLogin;

	private ImageView btnFbLogin;

	private LGOMTextView txtSignUp, txtforgotpassword;

	/**
	 * Used only by the forgot-password dialog: true once the email field has been pressed or holds
	 * text, and read when the dialog background is tapped.
	 */
	private boolean isKeyboardopen = false;

	/**
	 * Gets Facebook login results only when onActivityResult forwards them to it.
	 */
	private CallbackManager callbackManager;

	private AccessTokenTracker accessTokenTracker;

	/**
	 * Set from three places: the login callback, the token tracker, and the Facebook button when a
	 * token already exists.
	 */
	private AccessToken mAccessToken;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_login;
	}

	@Override
	public void initComponents() {

		// The manager must exist before the callback below is registered on it.
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult) {

				System.out.println("LOGGGIN");
				// A successful login goes straight on to the profile fetch and server login.
				mAccessToken = loginResult.getAccessToken();
				getProfile(mAccessToken);
			}

			@Override
			public void onCancel() {
				Toast.makeText(LGOMLoginActivity.this, "Facebook Login Canceled!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException exception) {
				Toast.makeText(LGOMLoginActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		// Keeps mAccessToken in step with the SDK's current token. Tracking is stopped in
		// onDestroy.
		accessTokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				mAccessToken = currentAccessToken;
			}
		};

		edtUserName = (LGOMEditText) findViewById(R.id.edtUserName);
		edtPassword = (LGOMEditText) findViewById(R.id.edtPassword);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnFbLogin = (ImageView) findViewById(R.id.btnFbLogin);

		txtSignUp = (LGOMTextView) findViewById(R.id.txtSignup);
		txtforgotpassword = (LGOMTextView) findViewById(R.id.txtforgotpassword);

	}

	@Override
	public void prepareViews() {

		// Prefills the last saved username. The default is used when nothing has been stored yet.
		String strusername = SmartApplication.readSharedPreferences().getString(SP_USERNAME, "");
		edtUserName.setText(strusername);

	}

	@Override
	public void setActionListeners() {

		btnLogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {

				hideSoftKeyboard();

				// The username is stored before validation, so it is prefilled next time, and in
				// the forgot-password dialog, even when this attempt fails.
				SmartApplication.writeSharedPreferences(SP_USERNAME, edtUserName.getText().toString().trim());

				boolean isValidData = true;

				// Because of the else-if, only the first failing check shows a dialog. With both
				// fields blank, only the email message appears.
				if (edtUserName.getText().toString().trim().length() <= 0) {
					showvalidationdialog(getString(R.string.email_should_not_blank));
					isValidData = false;
				}

				else if (edtPassword.getText().toString().trim().length() <= 0) {
					showvalidationdialog(getString(R.string.password_should_not_blank));
					isValidData = false;
				}

				if (isValidData) {

					// The loading dialog's SeekBar is advanced through onProgressUpdate while the
					// request runs.
					final SeekBar proSeekBar = LGOMUtilities.getLoadingDialog();

					LGOMOauth.getInstance(LGOMLoginActivity.this).authenticateUser(edtUserName.getText().toString().trim(), edtPassword.getText().toString().trim(), "0", new WebCallListener()
					{
						@Override
						public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object object) {
							// Only 200 counts as success. It clears the logout flag before the
							// home screen opens. Any other code, including 400, goes to the
							// generic message dialog.
							if (responseCode == 200) {
								SmartApplication.writeSharedPreferences(SP_ISLOGOUT, false);
								loadNew(LGOMHomeActivity.class, LGOMLoginActivity.this, true);
							}
							else {
								responseMessageHandler(responseCode, true);
							}
						}

						@Override
						public void onProgressUpdate(int progress) {
							proSeekBar.setProgress(progress);
						}
					});

				}
			}
		});

		txtSignUp.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				loadNew(LGOMRegisterActivity.class, LGOMLoginActivity.this, false);
			}
		});

		txtforgotpassword.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				showforgotpassword();
			}
		});

		btnFbLogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// An existing token skips the login UI and goes straight to the profile fetch.
				// Otherwise the SDK login starts, and its result comes back through
				// onActivityResult to the registered callback.
				mAccessToken = AccessToken.getCurrentAccessToken();
				if (mAccessToken != null) {
					getProfile(mAccessToken);
				}
				else {
					LoginManager.getInstance().logInWithReadPermissions(LGOMLoginActivity.this, Arrays.asList("public_profile, email, user_friends, publish_actions"));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		accessTokenTracker.stopTracking();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, the FacebookCallback registered in initComponents never fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}

	private void getProfile(AccessToken accessToken) {

		// A null object means the request failed. In that case nothing happens and no message is
		// shown.
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
		{
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {

				if (object != null) {
					Log.v("PROFILE:::", object.toString());

					doFacebookLogin(object);

				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,gender,birthday,picture");
		request.setParameters(parameters);
		// Runs off the UI thread. The callback then continues to doFacebookLogin.
		request.executeAsync();
	}

	private void doFacebookLogin(final JSONObject profile) {

		try {
			String email;

			if (profile.has("email") && profile.getString("email") != null && profile.getString("email").trim().length() > 0)
				email = profile.getString("email");
			else {
				email = profile.getString("id") + "@facebook.com";
			}

			final SeekBar progressBar = LGOMUtilities.getLoadingDialog();

			// The profile JSON is sent with the email so that a later registration can use the
			// same data.
			LGOMOauth.getInstance(LGOMLoginActivity.this).authenticateFbUser(profile, email, "1", new WebCallListener()
			{
				@Override
				public void onCallComplete(int code, String message, ArrayList<HashMap<String, String>> data, Object object) {

					// The Facebook user is not known yet, so register instead
					if (code == 403 || code == 402) {
						doFacebookRegistration(profile);
					}
					else if (code == 200) {
						try {
							SmartApplication.writeSharedPreferences(SP_ISLOGOUT, false);
							loadNew(LGOMHomeActivity.class, LGOMLoginActivity.this, true);

						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						responseMessageHandler(code, true);
					}

				}

				@Override
				public void onProgressUpdate(int progress) {
					progressBar.setProgress(progress);
				}
			});
		}
		catch (Exception e) {
			// A missing "id" throws here before any request is made, so the user sees no response.
			e.printStackTrace();
		}
	}

	private void doFacebookRegistration(final JSONObject profile) {

		try {
			String profileimage = "";

			try {
				// The picture address is built from the profile id. If the id cannot be read it
				// stays empty, and registration is still attempted.
				profileimage = "https://graph.facebook.com/" + profile.getString("id") + "/picture?type=large";

			}
			catch (Exception e) {
				e.printStackTrace();
			}

			String email;

			// Uses the same email rule as doFacebookLogin, so the registration matches the failed
			// login attempt.
			if (profile.has("email") && profile.getString("email") != null && profile.getString("email").trim().length() > 0)
				email = profile.getString("email");
			else {
				email = profile.getString("id") + "@facebook.com";
			}

			final SeekBar progressBar = LGOMUtilities.getLoadingDialog();

			LGOMOauth.getInstance(LGOMLoginActivity.this).authenticateUserWithFacebook(profile, email, profileimage, new WebCallListener()
			{
				@Override
				public void onCallComplete(int code, String message, ArrayList<HashMap<String, String>> data, Object object) {
					if (code == 200) {
						try {
							SmartApplication.writeSharedPreferences(SP_ISLOGOUT, false);
							loadNew(LGOMHomeActivity.class, LGOMLoginActivity.this, true);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						responseMessageHandler(code, true);
					}

				}

				@Override
				public void onProgressUpdate(int progress) {
					progressBar.setProgress(progress);
				}
			});

		}
		catch (Exception e1) {

			e1.printStackTrace();
		}
	}

	private void showforgotpassword() {

		// Full-screen translucent theme, so lnrDialog fills the screen and acts as the tappable
		// background.
		final Dialog dialog = new Dialog(LGOMLoginActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.lgom_forgotpassword_dialog);

		final LGOMEditText edtEmail = (LGOMEditText) dialog.findViewById(R.id.edtEmail);
		edtEmail.setText(SmartApplication.readSharedPreferences().getString(SP_USERNAME, ""));
		// Returning false lets the field still handle the touch, so it gains focus and opens the
		// keyboard.
		edtEmail.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isKeyboardopen = true;
				}

				return false;
			}
		});

		edtEmail.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The flag follows the text. Typing sets it, and clearing the field resets it.
				if (s.length() > 0) {
					isKeyboardopen = true;
				}
				else {
					isKeyboardopen = false;
				}
			}
		});

		LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);
		lnrDialog.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {

				// A tap on the background first hides the keyboard, then closes the dialog
				if (isKeyboardopen == true) {
					// Clearing the flag means the next background tap closes the dialog.
					isKeyboardopen = false;
					hidekeyboard(edtEmail);
				}
				else {
					hidekeyboard(edtEmail);
					dialog.dismiss();
				}

			}
		});

		LGOMButton btncancel = (LGOMButton) dialog.findViewById(R.id.btnCancel);

		btncancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		LGOMButton btnok = (LGOMButton) dialog.findViewById(R.id.btnOk);
		btnok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {

				// A blank email shows an inline error on the field and sends no request.
				if (edtEmail.getText().toString().trim().length() <= 0)
					edtEmail.setError(getString(R.string.validation_value_required));
				else {

					final SeekBar progressBar = LGOMUtilities.getLoadingDialog();

					LGOMOauth.getInstance(LGOMLoginActivity.this).forgetPassword(edtEmail.getText().toString().trim(), new WebCallListener()
					{
						@Override
						public void onCallComplete(int code, String message, ArrayList<HashMap<String, String>> data, Object object) {
							// Success closes the dialog. A 400 shows the invalid-email message and
							// keeps the dialog open for another try.
							if (code == 200) {

								dialog.dismiss();
							}
							else if (code == 400) {

								LGOMUtilities.getOKDialog("", getString(R.string.valid_email), getString(R.string.ok), false, new AlertNeutral()
								{
									@Override
									public void NeutralMathod(DialogInterface dialog, int which) {

									}
								});
							}
							else {
								responseMessageHandler(code, true);
							}

						}

						@Override
						public void onProgressUpdate(int progress) {
							progressBar.setProgress(progress);
						}
					});
				}
			}
		});

		dialog.show();
	}

	/**
	 * Shows a one-button message dialog whose button handler does nothing beyond closing it.
	 */
	private void showvalidationdialog(String message) {
		LGOMUtilities.getOKDialog("", message, getString(R.string.ok), false, new AlertNeutral()
		{
			@Override
			public void NeutralMathod(DialogInterface dialog, int which) {

			}
		});
	}

	private void responseMessageHandler(int code, boolean finishActivityOnConnectionProblem) {

		// The message text comes from LGOMUtilities.getResponseMessage for the given code.
		LGOMUtilities.getOKDialog("", LGOMUtilities.getResponseMessage(this, code), getString(R.string.ok), false, new AlertNeutral()
		{
			@Override
			public void NeutralMathod(DialogInterface dialog, int which) {
			}
		});
	}
}
