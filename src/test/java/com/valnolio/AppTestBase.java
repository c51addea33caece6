package com.valnolio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.valnolio.oauth.LGOMOauth;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.WebCallListener;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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
	private HttpServer fixedServer;
	private FixedAnswers fixedAnswers;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so each test gets its own server and an empty
		// store.
		server = ReplacementServer.start(0);
		store = server.getStore();
		System.setProperty("lgom.service.url", server.url());
		// Static state outlives a test: a session cookie or a Facebook account left by an earlier
		// test would otherwise carry over.
		LGOMWebService.cookies = null;
		LoginManager.setAccount(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
		if (fixedServer != null) {
			// Handlers wait uninterruptibly, so any call still waiting must get a permit before
			// stop; this frees up to 1000 such calls.
			fixedAnswers.permits.release(1000);
			fixedServer.stop(0);
		}
	}

	/**
	 * A web service that answers each call with the JSON text in answer, as the replacement server
	 * never does (say a code the app has no text for). It answers one call per permit and holds
	 * the others until the test releases more.
	 */
	protected static class FixedAnswers implements HttpHandler {
		/**
		 * Set on the test thread and read on the server's handler threads.
		 */
		public volatile String answer;
		public final Semaphore permits = new Semaphore(0);
		public final AtomicInteger answered = new AtomicInteger();

		public void handle(HttpExchange ex) throws IOException {
			permits.acquireUninterruptibly();
			byte[] body = answer.getBytes("UTF-8");
			// Counted before the body is written, so answered can run ahead of what the app has
			// received.
			answered.incrementAndGet();
			// The exact length makes this a fixed-length reply; an empty answer gives length 0,
			// which the HTTP server sends chunked.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		}
	}

	/** Points the app at a FixedAnswers service that answers json to the first calls. */
	protected FixedAnswers answerWith(String json, int calls) throws IOException {
		// At most one per test: stopServer stops only the latest fixed server.
		fixedAnswers = new FixedAnswers();
		fixedAnswers.answer = json;
		fixedAnswers.permits.release(calls);
		fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every path, so any call under /service gets the answer.
		fixedServer.createContext("/", fixedAnswers);
		fixedServer.start();
		// From here on the app calls this server; the replacement server keeps running until
		// stopServer.
		System.setProperty("lgom.service.url", "http://127.0.0.1:" + fixedServer.getAddress().getPort() + "/service");
		return fixedAnswers;
	}

	/** Runs the main looper, while background calls finish on their own threads, until condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of wall time; the condition is always tried once more before the time
		// check fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs what background threads posted to the main thread, so the condition sees the
			// callbacks they delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, as a
		// real launch does.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next screen the app asked to start, or null. */
	protected static Intent nextStarted() {
		// Each call removes the intent it returns, so asserting on a started screen consumes it.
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
		// 0 means no answer yet; a service code of 0 would leave the wait to time out.
		final int[] code = new int[1];
		LGOMOauth.getInstance(RuntimeEnvironment.getApplication()).authenticateUser(email, password, "0", new WebCallListener() {
			public void onCallComplete(int serviceCode, String message, ArrayList<HashMap<String, String>> data, Object object) {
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
		// Only 200 counts as signed in.
		assertTrue("sign-in refused: " + code[0], code[0] == 200);
	}

	/** A solid-colour JPEG as a camera or gallery would hand back. */
	protected static byte[] jpeg(int color) throws Exception {
		// JPEG has no alpha channel, so the image is plain RGB.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The mask drops the alpha byte of an Android colour int: Color.BLUE, 0xff0000ff, becomes
		// RGB 0x0000ff.
		g.setColor(new java.awt.Color(color & 0xffffff));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * The device's media store as far as a camera intent needs it: for an app built for an old SDK,
	 * Android swaps a file:// EXTRA_OUTPUT for the content Uri of a media scan of that file, which
	 * the camera then writes to. Robolectric has no media provider.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static, so the numbering runs on across provider instances and tests in one run.
		 */
		private static final List<String> sPaths = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			sPaths.add(arg);
			Bundle scanned = new Bundle();
			// The id is the path's position counting from 1: the first scan gives .../media/1.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + sPaths.size()));
			return scanned;
		}

		/** The file a scanned Uri stands for. */
		public static File file(Uri uri) {
			// Undoes the numbering: .../media/1 maps to the first scanned path. A non-numeric last
			// segment throws NumberFormatException.
			return new File(sPaths.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call is used; the other operations answer nothing.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
