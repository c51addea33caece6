/*
 * Each push is broadcast exactly as the manifest's GCM receiver expects. The test then runs the
 * GcmIntentService that the receiver starts and checks the notification it posts: title, text,
 * sound, vibration, flags and the screen it opens. deliver picks the new notification by the count
 * taken just before, so pushes go one at a time. The second test leaves a vote collection running
 * in the background past its time and checks the notification that leads to the resend screen.
 */
package com.valnolio.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valnolio.AppTestBase;
import com.valnolio.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Each push the server records, delivered as GCM delivers it, posts a notification that opens its screen. */
public class PushNotificationTest extends AppTestBase {

	/**
	 * Both are set in findManager before each test.
	 */
	private Application app;
	private NotificationManager manager;

	@Before
	public void findManager() {
		app = RuntimeEnvironment.getApplication();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Broadcasts the push to the manifest's GCM receiver and runs the service it starts; returns the notification. */
	private Notification deliver(String type, String message, String id, String hasVideo, Uri sound) throws Exception {
		// The new notification is the one at index before once the count has grown by one.
		final int before = shadowOf(manager).size();
		// The action and category match the GCM receiver, and the extras carry the push's fields.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.valnolio")
				.putExtra("type", type).putExtra("message", message).putExtra("id", id).putExtra("hasVideo", hasVideo));
		// Idling runs the receiver. Robolectric only records the service it starts, so that
		// service is built and run by hand below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// flags 0 and startId 1 for a single start command.
		Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
		// The service posts its notification asynchronously, so this polls until one more exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(manager).size() == before + 1;
			}
		});
		List<Notification> all = shadowOf(manager).getAllNotifications();
		assertMade(all.get(before), type, message, sound);
		return all.get(before);
	}

	/** Title, text (also the ticker), sound, default vibration and auto-cancel as the app sets them. */
	private static void assertMade(Notification n, String title, String text, Uri sound) {
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(text, n.tickerText.toString());
		assertEquals(sound, n.sound);
		// Only the vibrate bit of defaults is checked, but flags must be exactly FLAG_AUTO_CANCEL.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
	}

	private static Intent opens(Notification n) {
		// Robolectric's shadow gives the intent that the PendingIntent wraps.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static Uri sound(int id) {
		// Builds the resource URI form that the notification's sound is compared with.
		return Uri.parse("android.resource://com.valnolio/" + id);
	}

	private List<String> image(String name) throws Exception {
		// Saves a one-byte file and returns its name as the one-element list that createPost
		// takes.
		return Arrays.asList(store.saveFile(name, new byte[] { 1 }));
	}

	@Test
	public void eachPushTypePostsANotificationThatOpensItsScreen() throws Exception {
		Store.User ann = store.createUser("Ann", "ann@x.org", "", "", "secret", "");
		Store.User bob = store.createUser("Bob", "bob@x.org", "", "", "secret", "");
		// These steps record the pushes the loop replays. Its branches expect new-post pushes for
		// "Red or blue?" without video and "Which move?" with it, an advisor request, and an alert
		// carrying "Help me choose".
		store.addAdvisorLink(bob.id, ann.id, true);
		store.createPost(bob, "Red or blue?", 600, image("a.jpg"), null);
		store.createPost(bob, "Which move?", 600, image("b.jpg"), store.saveFile("v.mp4", new byte[] { 2 }));
		store.addAdvisorLink(ann.id, store.createUser("Carl", "carl@x.org", "", "", "secret", "").id, false);
		store.alertAdvisors(bob, "Help me choose");
		signIn("ann@x.org", "secret");

		// A push of type "backend" opens an intent with no component.
		assertNull(opens(deliver("backend", "We have news", "0", "0", null)).getComponent());

		for (Store.Push push : store.getPushes()) {
			// The sound follows the type: new_post for posts, advisor_request for requests, none
			// otherwise.
			boolean post = push.type.equals("NewPostReceived"), request = push.type.equals("addAdvisor");
			Intent open = opens(deliver(push.type, push.message, push.id, push.hasVideo,
					post ? sound(R.raw.new_post) : request ? sound(R.raw.advisor_request) : null));
			if (post) {
				// hasVideo "1" picks the video verdicts screen, otherwise the image one.
				boolean video = push.hasVideo.equals("1");
				Class<? extends Activity> screen = video ? LGOMGiveVerdictsVideoActivity.class : LGOMGiveVerdictsActivity.class;
				assertEquals(screen.getName(), open.getComponent().getClassName());
				// Joins both extras so a single check covers IN_PUSH "1" and IN_POSTID equal to
				// the push's id.
				assertEquals("1 " + push.id, open.getStringExtra("IN_PUSH") + " " + open.getStringExtra("IN_POSTID"));
				// Opened from the notification, the screen fetches the post by its id.
				final Activity shown = launch(screen, open);
				final String caption = video ? "Which move?" : "Red or blue?";
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return caption.equals(text(shown, R.id.txtCaption));
					}
				});
			} else if (request) {
				assertEquals(LGOMMyAdvisorsActivity.class.getName(), open.getComponent().getClassName());
			} else {
				assertEquals(LGOMHomeActivity.class.getName(), open.getComponent().getClassName());
				// An alert opens home with IN_PUSH "1" and its text in IN_PUSH_MESSAGE.
				assertEquals("1 Help me choose", open.getStringExtra("IN_PUSH") + " " + open.getStringExtra("IN_PUSH_MESSAGE"));
				// Home opened from it shows the message (its first-visit preview keeps it from polling).
				launch(LGOMHomeActivity.class, open);
				awaitDialog("Help me choose");
			}
		}
	}

	@Test
	public void collectingVotesInTheBackgroundEndsInANotificationOpeningTheResend() throws Exception {
		Store.User ann = store.createUser("Ann", "ann@x.org", "", "", "secret", "");
		// The 60 here is the voting window in seconds, which the 61-second idle below runs past.
		Store.Post post = store.createPost(ann, "Red or blue?", 60, image("a.jpg"), null);
		signIn("ann@x.org", "secret");
		// The extras' keys come from string resources. The advertisement is an empty JSON object.
		Intent intent = new Intent(app, LGOMVerdictsCollectVoteActivity.class)
				.putExtra(app.getString(R.string.key_verdict_post_id), String.valueOf(post.id))
				.putExtra(app.getString(R.string.key_verdict_advertize), "{}");
		final LGOMVerdictsCollectVoteActivity collect = launch(LGOMVerdictsCollectVoteActivity.class, intent);
		// The text ending in " left" shows that the countdown is running.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(collect, R.id.lgom_verdicts_summery_txt_time).endsWith(" left");
			}
		});
		// Opening another screen sends the collecting screen to the background.
		launch(LGOMHelpActivity.class);
		// Advances the main looper's clock by 61 s, one second past the 60 s window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

		// The notification's id is the post's id.
		Notification n = shadowOf(manager).getNotification(post.id);
		assertMade(n, string(R.string.app_name), string(R.string.time_up_collect_votes), sound(R.raw.votes_collected));
		Intent open = opens(n);
		assertEquals(LGOMVerdictsResendPostActivtity.class.getName(), open.getComponent().getClassName());
		HashMap<?, ?> data = (HashMap<?, ?>) open.getSerializableExtra(app.getString(R.string.key_verdict_post_data));
		// The resend screen receives the post's data as a map whose postID is this post.
		assertEquals(String.valueOf(post.id), data.get("postID"));
	}
}
