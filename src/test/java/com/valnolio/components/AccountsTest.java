/*
 * Drives the account screens against the replacement server's Store. Each test creates users
 * directly in the store, launches a screen, fills fields and clicks buttons. It then checks the
 * started screen, the alert text, the stored preferences, the shared session cookie and the store
 * itself. Picked images are fed back through receiveResult with bytes from jpeg. A camera capture
 * goes through the MediaScanner provider, registered under the media authority, so its output Uri
 * can be mapped back to a file. refused and latestMessage read and dismiss the newest alert after
 * each local validation.
 */
package com.valnolio.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.weservice.LGOMWebService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Saved login, register, log in, forgot password and Facebook log in. */
public class AccountsTest extends AppTestBase {

	@Test
	public void savedLoginSignsInAgainAndOpensHome() throws Exception {
		store.createUser("Ann", "ann@example.com", "+1", "5551234", "secret", null);
		// Signing in first stores the user details as the login screen would. Clearing the cookie
		// afterwards forces the splash screen to sign in again rather than reuse the session.
		signIn("ann@example.com", "secret");
		SmartApplication.writeSharedPreferences("isLoggedOut", false);
		LGOMWebService.cookies = null;

		launch(LGOMSplashActivity.class);
		assertStarted(LGOMHomeActivity.class, awaitStarted());
		// The cookie reads session=<id>. Stripping the prefix gives the store's session key, and a
		// user found for it shows that the server issued this new session.
		assertNotNull(store.userForSession(LGOMWebService.cookies.substring("session=".length())));
	}

	@Test
	public void savedLoginGoesToLoginWhenLoggedOutOrRefused() throws Exception {
		store.createUser("Ann", "ann@example.com", "+1", "5551234", "secret", null);
		signIn("ann@example.com", "secret");
		SmartApplication.writeSharedPreferences("isLoggedOut", true);
		launch(LGOMSplashActivity.class);
		// With isLoggedOut true, the splash goes to login without a server call, so the intent is
		// already queued and no wait is needed.
		assertStarted(LGOMLoginActivity.class, nextStarted());

		SmartApplication.writeSharedPreferences("isLoggedOut", false);
		// Changing the stored password makes the saved sign-in fail. Login only starts after the
		// server answers, hence awaitStarted.
		store.userByEmail("ann@example.com").password = "changed";
		launch(LGOMSplashActivity.class);
		assertStarted(LGOMLoginActivity.class, awaitStarted());
	}

	@Test
	public void registerRefusesEachMissingFieldThenATakenEmail() throws Exception {
		store.createUser("Bob", "bob@example.com", "+1", "5550000", "pw", null);
		LGOMRegisterActivity register = launch(LGOMRegisterActivity.class);
		// Each refused call clicks Register and expects the message for the first field that is
		// still wrong. The type calls therefore fill the fields in the same order the screen
		// checks them.
		refused(register, R.string.username_required);
		type(register, R.id.edtUserName, "Bob Two");
		refused(register, R.string.email_required);
		type(register, R.id.edtUserEmail, "bob@example");
		refused(register, R.string.enter_valid_email);
		type(register, R.id.edtUserEmail, "bob@example.com");
		refused(register, R.string.countrycode_required);
		type(register, R.id.edtPhoneCode, "44");
		refused(register, R.string.mobile_required);
		type(register, R.id.edtPhoneNumber, "12345");
		refused(register, R.string.mobile_valid);
		type(register, R.id.edtPhoneNumber, "7700900123");
		refused(register, R.string.password_required);
		type(register, R.id.edtPassword, "pass1");
		refused(register, R.string.confirm_password_required);
		type(register, R.id.edtConfirmPassword, "pass2");
		refused(register, R.string.password_same);
		type(register, R.id.edtConfirmPassword, "pass1");
		refused(register, R.string.profile_image_required);

		// Image source 0 is the gallery. The result returns the picked file as a file Uri in the
		// intent's data.
		register.findViewById(R.id.imgUser).performClick();
		chooseImageSource(0);
		IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		File picked = new File(register.getCacheDir(), "gallery.jpg");
		Files.write(picked.toPath(), jpeg(Color.BLUE));
		shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		refused(register, R.string.privacy_check);

		((CheckBox) register.findViewById(R.id.chkTermsNCondition)).setChecked(true);
		register.findViewById(R.id.btnRegister).performClick();
		awaitDialog(string(R.string.code409));
		assertEquals(1, store.getUsers().size());
	}

	@Test
	public void registerWithACameraPhotoCreatesTheUserAndReturnsToLogin() throws Exception {
		// Registers MediaScanner so the camera intent's EXTRA_OUTPUT is a content Uri whose file
		// the test can find.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Login is launched first so the test can check that a successful registration finishes it
		// too.
		LGOMLoginActivity login = launch(LGOMLoginActivity.class);
		LGOMRegisterActivity register = launch(LGOMRegisterActivity.class);
		type(register, R.id.edtUserName, "Cara");
		type(register, R.id.edtUserEmail, "cara@example.com");
		type(register, R.id.edtPhoneCode, "44");
		type(register, R.id.edtPhoneNumber, "7700900123");
		type(register, R.id.edtPassword, "pass1");
		type(register, R.id.edtConfirmPassword, "pass1");
		((CheckBox) register.findViewById(R.id.chkTermsNCondition)).setChecked(true);

		register.findViewById(R.id.imgUser).performClick();
		chooseImageSource(1);
		IntentForResult capture = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// MediaScanner.file maps the content Uri back to the scanned path, which must be the path
		// the screen chose for the photo.
		File photo = MediaScanner.file(output);
		assertEquals(register.getImagePath(), photo.getPath());
		Files.write(photo.toPath(), jpeg(Color.RED));
		// A camera result carries no data, so the screen has to read the photo from its own path.
		shadowOf(register).receiveResult(capture.intent, Activity.RESULT_OK, null);

		register.findViewById(R.id.btnRegister).performClick();
		AlertDialog done = awaitDialog(string(R.string.registration_successfully));
		assertEquals("Cara", store.userByEmail("cara@example.com").name);
		// The avatar the server saved must match the captured photo byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				Files.readAllBytes(new File(store.getFilesDir(), store.userByEmail("cara@example.com").avatar).toPath()));

		// The neutral button of the success alert finishes both login and register, leaves no
		// session cookie and starts a new login screen.
		done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		assertTrue(register.isFinishing());
		assertNull(LGOMWebService.cookies);
		assertStarted(LGOMLoginActivity.class, nextStarted());
	}

	@Test
	public void loginWithTheRightPasswordOpensHomeAndKeepsTheSession() throws Exception {
		store.createUser("Dan", "dan@example.com", "+1", "5551234", "secret", null);
		LGOMLoginActivity login = launch(LGOMLoginActivity.class);
		type(login, R.id.edtUserName, "dan@example.com");
		type(login, R.id.edtPassword, "secret");
		login.findViewById(R.id.btnLogin).performClick();

		assertStarted(LGOMHomeActivity.class, awaitStarted());
		assertTrue(login.isFinishing());
		// The session in the cookie must belong to the user who just logged in.
		assertEquals(store.userByEmail("dan@example.com"), store.userForSession(LGOMWebService.cookies.substring("session=".length())));
		JSONObject details = new JSONObject(SmartApplication.readSharedPreferences().getString("userdetails", null));
		assertEquals("Dan", details.getString("name"));
		// usersettings holds the settings object from userdetails, stored as the same JSON text.
		assertEquals(details.getJSONObject("settings").toString(), SmartApplication.readSharedPreferences().getString("usersettings", null));
		assertFalse(SmartApplication.readSharedPreferences().getBoolean("isLoggedOut", true));
		// The typed password is not kept in the preferences on its own.
		assertFalse(SmartApplication.readSharedPreferences().contains("password"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		store.createUser("Dan", "dan@example.com", "+1", "5551234", "secret", null);
		LGOMLoginActivity login = launch(LGOMLoginActivity.class);
		// Both blank-field checks are local, so the alert is already showing when latestMessage
		// reads it.
		type(login, R.id.edtUserName, "");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(string(R.string.email_should_not_blank), latestMessage());
		type(login, R.id.edtUserName, "dan@example.com");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(string(R.string.password_should_not_blank), latestMessage());

		type(login, R.id.edtPassword, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password reaches the server and is answered with code401's text. No screen is
		// started and no cookie is kept.
		awaitDialog(string(R.string.code401));
		assertNull(nextStarted());
		assertNull(LGOMWebService.cookies);
	}

	@Test
	public void forgotPasswordRefusesEmptyAndUnknownAddressesAndClosesForAKnownOne() throws Exception {
		store.createUser("Eve", "eve@example.com", "+1", "5551234", "secret", null);
		LGOMLoginActivity login = launch(LGOMLoginActivity.class);
		login.findViewById(R.id.txtforgotpassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.edtEmail);
		email.setText("");
		dialog.findViewById(R.id.btnOk).performClick();
		// A blank address is shown as an error on the field itself, not as an alert.
		assertEquals(string(R.string.validation_value_required), email.getError().toString());

		email.setText("nobody@example.com");
		dialog.findViewById(R.id.btnOk).performClick();
		// An address the store doesn't know gets the valid_email alert, and the forgot-password
		// dialog stays open.
		awaitDialog(string(R.string.valid_email));
		assertTrue(dialog.isShowing());

		email.setText("eve@example.com");
		dialog.findViewById(R.id.btnOk).performClick();
		final Dialog forgot = dialog;
		// For a known address the dialog closes only after the server answers, so the test waits
		// for that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !forgot.isShowing();
			}
		});
	}

	@Test
	public void facebookLoginRegistersAnUnknownUserThenSignsInTheKnownOne() throws Exception {
		// setAccount sets the Facebook account the login flow will receive. On the first click
		// this unknown account is registered and signed in.
		com.facebook.login.LoginManager.setAccount(new JSONObject().put("id", "fb42").put("name", "Fay")
				.put("email", "fay@example.com"), new org.json.JSONArray());
		LGOMLoginActivity login = launch(LGOMLoginActivity.class);
		login.findViewById(R.id.btnFbLogin).performClick();
		assertStarted(LGOMHomeActivity.class, awaitStarted());
		assertEquals("fay@example.com", store.userByFacebook("fb42").email);
		assertEquals("1", new JSONObject(SmartApplication.readSharedPreferences().getString("userdetails", null)).getString("isFacebookUser"));

		// With the cookie cleared, a second click must sign the same Facebook user in again. The
		// user count stays at one.
		LGOMWebService.cookies = null;
		login = launch(LGOMLoginActivity.class);
		login.findViewById(R.id.btnFbLogin).performClick();
		assertStarted(LGOMHomeActivity.class, awaitStarted());
		assertEquals(1, store.getUsers().size());
		assertEquals(store.userByFacebook("fb42"), store.userForSession(LGOMWebService.cookies.substring("session=".length())));
	}

	@Test
	public void facebookLoginWithoutAnAccountIsCanceled() throws Exception {
		// The base setup clears the Facebook account, so the flow cancels: it shows a toast,
		// starts no screen and creates no user.
		LGOMLoginActivity login = launch(LGOMLoginActivity.class);
		login.findViewById(R.id.btnFbLogin).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Facebook Login Canceled!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(nextStarted());
		assertTrue(store.getUsers().isEmpty());
	}

	private static void assertStarted(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String latestMessage() {
		// Requires an alert to have been shown. The message is read and then the alert is
		// dismissed, so the screen carries no open alert into the next step.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	private static void refused(LGOMRegisterActivity register, int message) {
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals(string(message), latestMessage());
	}

	/** Picks an item of selectImageDialog: 0 gallery, 1 camera. */
	private static void chooseImageSource(int which) {
		// The latest alert must be the image-source chooser that imgUser opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}


}
