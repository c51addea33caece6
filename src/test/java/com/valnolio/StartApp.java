/*
 * Starts a replacement server on a free port and points the app at it through lgom.service.url. It
 * then walks from the package's launch intent through up to ten screens, building each with
 * Robolectric and following whichever screen the previous one asked to start. It prints the class
 * of the last screen reached, the visible non-empty texts of its window, and those of any dialog
 * still showing. The server is stopped in the finally block, so it ends even when a step throws.
 */
package com.valnolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

/**
 * The start (README): runs the replacement server, launches the manifest's launcher activity as
 * Android does, follows the screens it opens, and prints the screen it reached. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start(0);
		System.setProperty("lgom.service.url", server.url());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity activity = null;
			// The cap of ten steps bounds the walk when screens keep starting one another. The
			// loop ends sooner once a screen starts nothing, because intent is then null.
			for (int step = 0; intent != null && step < 10; step++) {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				// Each screen gets up to ten polls. Each poll sleeps 100 ms of real time so
				// background threads can run, then advances the main looper by 500 ms so delayed
				// posts run. The assignment inside the condition leaves intent null after the
				// tenth empty poll, which ends the outer loop.
				for (int wait = 0; wait < 10 && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; wait++) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				}
			}
			System.out.println("Screen: " + activity.getClass().getName());
			printTexts(activity.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				printTexts(dialog.getWindow().getDecorView());
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first and prints each TextView that has text, indented two spaces.
	 * A view that is not VISIBLE returns before the recursion, so its whole subtree is skipped.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
