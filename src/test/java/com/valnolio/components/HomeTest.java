/*
 * Tests the home screen against either the stub store or fixed service answers. Each test builds
 * the screen through openHome or directly and keeps its controller in home, which closeHome tears
 * down after every test. The polling tests hold service answers back with the service's permits,
 * release some, call settle, and then count the answered requests to see how many fetches and
 * polls ran.
 */
package com.valnolio.components;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Home lists the posts waiting for the user's verdict with its badges, and alerts advisors. */
public class HomeTest extends AppTestBase {

	/**
	 * Set by each test that builds the screen; it stays null in tests that never do, and closeHome
	 * skips those.
	 */
	private ActivityController<LGOMHomeActivity> home;

	/** Pausing the screen cancels its polling timer, so it outlives no test. */
	@After
	public void closeHome() {
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	/**
	 * The user must already exist in the store, because this signs in the user the test created.
	 */
	private LGOMHomeActivity openHome() throws Exception {
		signIn("ann@x.org", "secret");
		home = Robolectric.buildActivity(LGOMHomeActivity.class).setup();
		return home.get();
	}

	private List<String> image(String name) throws Exception {
		return Arrays.asList(store.saveFile(name, new byte[] { 1 }));
	}

	@Test
	public void firstVisitPreviewThenPostsOfAdvisedUsersWithBadges() throws Exception {
		Store.User me = store.createUser("Ann", "ann@x.org", "", "", "secret", "");
		Store.User bob = store.createUser("Bob", "bob@x.org", "", "", "secret", "");
		Store.User carl = store.createUser("Carl", "carl@x.org", "", "", "secret", "");
		store.addAdvisorLink(bob.id, me.id, true);
		// This link is created with false, and that owner's post is expected to stay off the list,
		// leaving a single post row.
		store.addAdvisorLink(carl.id, me.id, false);
		store.setPosition(bob, 52.52, 13.405);
		Store.Post wanted = store.createPost(bob, "Red or blue?", 600, image("a.jpg"), null);
		store.createPost(carl, "Not advised yet", 600, image("c.jpg"), null);
		Store.Post mine = store.createPost(me, "Mine", 60, image("m.jpg"), null);
		store.addAdvisorLink(me.id, bob.id, true);
		// A vote on the user's own post, plus moving its start back 61000 ms past its 60-second
		// time, leaves a finished post with a verdict waiting for its owner.
		store.vote(bob, "1", String.valueOf(mine.images.get(0).id), "Yes");
		mine.start -= 61000;

		LGOMHomeActivity activity = openHome();
		final ListView list = (ListView) activity.findViewById(R.id.postsListView);
		// Without homefirstvisit set, the first-visit preview is shown on open, and Got it stores
		// the flag.
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		preview.findViewById(R.id.btnGotit).performClick();
		assertTrue(SmartApplication.readSharedPreferences().getBoolean("homefirstvisit", false));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One post row plus the extra row, with both already laid out.
				return list.getCount() == 2 && list.getChildCount() == 2;
			}
		});
		View row = list.getChildAt(1);
		assertEquals("Bob", text(row, R.id.txtuserName));
		// The position is shown with four decimal places.
		assertEquals("52.5200, 13.4050", text(row, R.id.txtuserLocation));
		String time = text(row, R.id.txttime);
		// The mm:ss text is turned back into seconds; for example, 09:58 gives 9*60+58 = 598,
		// which must lie between the store's current remaining time and 600.
		long shown = Long.parseLong(time.substring(0, 2)) * 60 + Long.parseLong(time.substring(3));
		assertTrue(time, time.length() == 5 && shown <= 600 && shown >= store.remainingTime(wanted));
		assertEquals(View.GONE, activity.findViewById(R.id.emptyLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lnrpendingrequests).getVisibility());

		// The Verdicts entry of the side menu is marked while a finished post waits for its owner.
		activity.getHeaderView().findViewById(R.id.imgSideMenu).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstSideMenu);
		// Idling lets the menu list lay out its rows before they are read.
		shadowOf(getMainLooper()).idle();
		assertEquals("Verdicts", text(menu.getChildAt(2), R.id.txtMenuItemCaption));
		assertEquals(View.VISIBLE, menu.getChildAt(2).findViewById(R.id.imgMenuItemicon).getVisibility());
		// Row 0 has no badge, so only the Verdicts entry is marked.
		assertEquals(View.INVISIBLE, menu.getChildAt(0).findViewById(R.id.imgMenuItemicon).getVisibility());
	}

	@Test
	public void noPostShowsTheEmptyLayoutWithoutBadges() throws Exception {
		store.createUser("Ann", "ann@x.org", "", "", "secret", "");
		SmartApplication.writeSharedPreferences("homefirstvisit", true);
		final LGOMHomeActivity activity = openHome();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, activity.findViewById(R.id.lnrpendingrequests).getVisibility());
	}

	@Test
	public void alertReachesTheAdvisorsAndWithoutOneTheServersMessageShows() throws Exception {
		Store.User me = store.createUser("Ann", "ann@x.org", "", "", "secret", "");
		Store.User bob = store.createUser("Bob", "bob@x.org", "", "", "secret", "");
		SmartApplication.writeSharedPreferences("homefirstvisit", true);
		LGOMHomeActivity activity = openHome();

		sendAlert(activity);
		// With no advisor link the server refuses the alert, and no push is stored.
		awaitDialog("You have no active advisor to send this message to");
		assertTrue(store.getPushes().isEmpty());

		// Adding the link while the screen stays open is enough for the next alert to reach the
		// new advisor.
		store.addAdvisorLink(me.id, bob.id, true);
		sendAlert(activity);
		awaitDialog(string(R.string.send_alert_successfully));
		Store.Push push = store.getPushes().get(0);
		assertEquals(1, store.getPushes().size());
		assertEquals(bob.id + " SendMessageToAdvisor Help me choose", push.toUserID + " " + push.type + " " + push.message);
	}

	/** Lets the calls in flight finish and delivers their results. */
	private static void settle() throws Exception {
		// The sleep lets background calls finish, and idling the main looper then runs their
		// callbacks.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void pollingStartsOnceAndOnlyWhileTheScreenIsInFront() throws Exception {
		SmartApplication.writeSharedPreferences("homefirstvisit", true);
		// No permits are granted at first, so each request waits until the test releases one, and
		// answered counts the requests served.
		FixedAnswers service = answerWith("{\"code\":204,\"message\":\"\",\"pendingRequest\":\"0\",\"isVerdict\":\"0\"}", 0);
		home = Robolectric.buildActivity(LGOMHomeActivity.class).setup();
		// Two fetches overlap; together they start one poll.
		home.pause().resume();
		// Two permits let both overlapping fetches through. The later 100 let the single poll run
		// and show that no second poll started: 2 fetches plus 1 poll makes 3.
		service.permits.release(2);
		settle();
		service.permits.release(100);
		settle();
		assertEquals(3, service.answered.get());

		// A fetch that ends after the screen is left starts no poll.
		service.permits.drainPermits();
		// The fetch from this resume is only let through after the final pause, so its result
		// arrives while the screen is not in front.
		home.pause().resume().pause();
		service.permits.release(1);
		settle();
		service.permits.release(100);
		settle();
		// Only that one fetch is served, 3 + 1 = 4, so no poll ran.
		assertEquals(4, service.answered.get());
	}

	@Test
	public void aPollKeepsTheListWhereTheUserScrolledIt() throws Exception {
		SmartApplication.writeSharedPreferences("homefirstvisit", true);
		JSONArray posts = new JSONArray();
		for (int i = 0; i < 30; i++) {
			posts.put(new JSONObject().put("postID", "" + i).put("userName", "User " + i).put("location", "")
					.put("remainingTime", "60").put("hasVideo", "0").put("postUserAvatar", ""));
		}
		// One answer is let through for the first fetch, and the one released later serves the
		// poll.
		FixedAnswers service = answerWith(new JSONObject().put("code", 200).put("message", "").put("pendingRequest", "0")
				.put("isVerdict", "0").put("posts", posts).toString(), 1);
		home = Robolectric.buildActivity(LGOMHomeActivity.class).setup();
		final ListView list = (ListView) home.get().findViewById(R.id.postsListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The 30 posts plus the extra row make 31 entries.
				return list.getCount() == 31 && list.getChildCount() > 0;
			}
		});
		list.setSelection(20);
		shadowOf(getMainLooper()).idle();
		int scrolled = list.getFirstVisiblePosition();
		assertTrue(scrolled > 0);
		service.permits.release(1);
		settle();
		assertEquals(2, service.answered.get());
		// The poll delivers the same 30 posts again, and the first visible row must not jump back
		// to the top.
		assertEquals(scrolled, list.getFirstVisiblePosition());
	}

	private static void sendAlert(LGOMHomeActivity activity) {
		activity.findViewById(R.id.btnAlert).performClick();
		// 50 ms of looper time lets the alert dialog appear before it is looked up.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtMessage)).setText("Help me choose");
		dialog.findViewById(R.id.btnOk).performClick();
	}

	/**
	 * Reads a TextView found inside any view, such as a list row.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
