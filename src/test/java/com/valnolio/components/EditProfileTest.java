/*
 * Drives the profile editor against the stub server's store. One test edits the name, picks a
 * gallery image and saves, then checks the stored user and the avatar bytes, and checks that the
 * profile shows the new name after a pause and resume. The other test types a series of bad field
 * combinations, each expected to be refused with its own dialog, then makes the service answer
 * with a code that has no text of its own. Both tests reach Save through the header's options view
 * via save, and they fill fields through type.
 */
package com.valnolio.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** The profile editor's fields, Save, a new image from the gallery, the server's copy and the profile reload. */
public class EditProfileTest extends AppTestBase {

	@Test
	public void editsFromTheProfileAreStoredOnTheServerAndTheProfileReloads() throws Exception {
		// The country code is stored with its plus sign, but the assertions below expect the
		// editor to show it without one.
		Store.User me = store.createUser("Ann", "ann@example.com", "+44", "7700900111", "secret", "");
		signIn("ann@example.com", "secret");
		ActivityController<LGOMProfileActivity> controller = Robolectric.buildActivity(LGOMProfileActivity.class).setup();
		final LGOMProfileActivity profile = controller.get();
		// The profile loads its user asynchronously, so the test polls until the header name
		// appears before tapping the options control.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Ann".equals(text(profile, R.id.txtusername));
			}
		});
		profile.getHeaderView().findViewById(R.id.txtOptions).performClick();
		// The options control on the profile starts the editor, and nextStarted supplies that
		// intent so it can be launched.
		LGOMUpdateProfileActivity editor = launch(LGOMUpdateProfileActivity.class, nextStarted());
		assertEquals("Ann", text(editor, R.id.edtUserName));
		assertEquals("ann@example.com", text(editor, R.id.edtUserEmail));
		assertEquals("44", text(editor, R.id.edtPhoneCode));
		assertEquals("7700900111", text(editor, R.id.edtPhoneNumber));
		// Save stays disabled until a field differs from the values that were loaded.
		assertFalse(save(editor).isEnabled());

		type(editor, R.id.edtUserName, "Ann Lee");
		assertTrue(save(editor).isEnabled());

		editor.findViewById(R.id.btnSelect).performClick();
		// Item 0 of the source chooser is expected to open the gallery. The picker is started for
		// a result inside a chooser, so the real intent is read from EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		byte[] photo = { 9, 8, 7, 6 };
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves these four bytes for the picked URI, so the saved avatar
		// file can be compared byte for byte.
		shadowOf(editor.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
		shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

		save(editor).performClick();
		awaitDialog(string(R.string.profile_updated_successfully));
		me = store.user(me.id);
		assertEquals("Ann Lee", me.name);
		assertEquals("+44", me.countryCode);
		// The password fields were left empty, so the stored password must stay unchanged.
		assertEquals("secret", me.password);
		assertArrayEquals(photo, Files.readAllBytes(new File(store.getFilesDir(), me.avatar).toPath()));
		// After a successful save, the saved values become the new baseline, so Save is disabled
		// again.
		assertFalse(save(editor).isEnabled());

		// Resuming the profile triggers the reload. The profileupdated flag is expected to read
		// false once the reload has run.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Ann Lee".equals(text(profile, R.id.txtusername));
			}
		});
		assertFalse(SmartApplication.readSharedPreferences().getBoolean("profileupdated", true));
	}

	@Test
	public void saveRefusesEachMissingOrWrongFieldInTurnAndShowsTheServersRefusal() throws Exception {
		Store.User me = store.createUser("Ann", "ann@example.com", "+44", "7700900111", "secret", "");
		store.createUser("Bob", "bob@example.com", "+1", "5550100", "secret", "");
		signIn("ann@example.com", "secret");
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("name", "Ann");
		details.put("email", "ann@example.com");
		details.put("countryCode", "+44");
		details.put("phone", "7700900111");
		details.put("avatar", "");
		// The editor is launched directly with IN_USERDETAILS, the same map the profile passes, so
		// no profile screen is needed.
		LGOMUpdateProfileActivity editor = launch(LGOMUpdateProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LGOMUpdateProfileActivity.class).putExtra("IN_USERDETAILS", details));

		// Each row gives the name, email, phone code, phone, password and confirm password, then
		// the expected dialog text. Each row fixes the previous fault and trips the next check;
		// for example, row 6 has a five-digit phone number. The last row passes the local checks
		// but uses the second user's email, so the refusal comes from the server and is shown with
		// the code409 text.
		String[][] cases = {
				{ " ", "ann@example.com", "44", "7700900111", "", "", string(R.string.username_required) },
				{ "Ann", "", "44", "7700900111", "", "", string(R.string.email_required) },
				{ "Ann", "ann@", "44", "7700900111", "", "", string(R.string.enter_valid_email) },
				{ "Ann", "ann@example.com", "", "7700900111", "", "", string(R.string.countrycode_required) },
				{ "Ann", "ann@example.com", "44", "", "", "", string(R.string.mobile_required) },
				{ "Ann", "ann@example.com", "44", "77009", "", "", string(R.string.mobile_valid) },
				{ "Ann", "ann@example.com", "44", "7700900111", "new1", "", string(R.string.confirm_password_required) },
				{ "Ann", "ann@example.com", "44", "7700900111", "new1", "new2", string(R.string.password_same) },
				{ "Ann", "bob@example.com", "44", "7700900111", "new1", "new1", string(R.string.code409) } };
		// These ids line up with the first six columns of each row.
		int[] ids = { R.id.edtUserName, R.id.edtUserEmail, R.id.edtPhoneCode, R.id.edtPhoneNumber, R.id.edtPassword,
				R.id.edtConfirmPassword };
		for (String[] c : cases) {
			for (int i = 0; i < ids.length; i++) {
				type(editor, ids[i], c[i]);
			}
			save(editor).performClick();
			// Each refusal dialog is dismissed so that the next row's awaitDialog sees only its
			// own dialog.
			awaitDialog(c[6]).dismiss();
		}
		// No row led to a successful save, so the stored email and password keep their original
		// values.
		assertEquals("ann@example.com", store.user(me.id).email);
		assertEquals("secret", store.user(me.id).password);

		// A code the app has no text for shows the general server message.
		answerWith("{\"code\":503,\"message\":\"Busy\"}", 1);
		// The fields still hold the last row, which passes the local checks, so this click reaches
		// the service.
		save(editor).performClick();
		awaitDialog(string(R.string.code500));
	}

	/**
	 * Save is the header's options view, the same id the profile uses to open the editor.
	 */
	private static View save(LGOMUpdateProfileActivity editor) {
		return editor.getHeaderView().findViewById(R.id.txtOptions);
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}
}
