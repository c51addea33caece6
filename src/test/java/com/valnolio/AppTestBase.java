package com.valnolio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.valnolio.oauth.LGOMOauth;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ReplacementServer;
import stubserver.Store;

/**
 * Runs each test against a fresh replacement server on loopback, which the app finds through the
 * lgom.service.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ReplacementServer server;
	protected Store store;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start(0);
		store = server.getStore();
		System.setProperty("lgom.service.url", server.url());
		LGOMWebService.cookies = null;
		LoginManager.setAccount(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, while background calls finish on their own threads, until condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next screen the app asked to start, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next screen the app asks to start. */
	protected static Intent awaitStarted() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = nextStarted()) != null;
			}
		});
		return started[0];
	}

	/** Waits for an alert dialog that shows message, and answers it with its button. */
	protected static AlertDialog awaitDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Signs in as the login screen does, so the session and the stored user details are the app's own. */
	protected static void signIn(String email, String password) throws Exception {
		final int[] code = new int[1];
		LGOMOauth.getInstance(RuntimeEnvironment.getApplication()).authenticateUser(email, password, "0", new WebCallListener() {
			public void onCallComplete(int serviceCode, String message, ArrayList<HashMap<String, String>> errors, Object object) {
				code[0] = serviceCode;
			}

			public void onProgressUpdate(int progress) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] != 0;
			}
		});
		assertTrue("sign-in refused: " + code[0], code[0] == 200);
	}
}
