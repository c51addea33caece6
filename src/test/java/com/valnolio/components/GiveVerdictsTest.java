/*
 * Exercises the verdict screens that an advisor reaches from home. tapPostOnHome creates the two
 * users, the advisor link and a post with one or two images and an optional video. It then signs
 * in the advisor, taps the post row on home and returns the intent that home started; it also sets
 * the bob field that assertReported later compares against. answer drives the message dialog that
 * a button opens, after which the tests await the confirmation dialog and read the votes and
 * reports back from the store. The video tests also advance the main looper's clock to drive the
 * media player and the countdown.
 */
package com.valnolio.components;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Store;

/** An advisor opens a post from home and gives a verdict on it, or reports it. */
public class GiveVerdictsTest extends AppTestBase {

	/**
	 * The post's owner, set by tapPostOnHome and read by assertReported, so it is only valid after
	 * tapPostOnHome has run in the same test.
	 */
	private Store.User bob;

	/** Bob posts; Ann, his advisor, opens home and taps the post. Returns the screen home asks for. */
	private Intent tapPostOnHome(int images, String video) throws Exception {
		Store.User ann = store.createUser("Ann", "ann@x.org", "", "", "secret", "");
		bob = store.createUser("Bob", "bob@x.org", "", "", "secret", "");
		store.addAdvisorLink(bob.id, ann.id, true);
		List<String> files = Arrays.asList(store.saveFile("a.jpg", new byte[] { 1 }), store.saveFile("b.jpg", new byte[] { 2 }));
		// files.subList(0, images) keeps only the first image for a photo post and both images for
		// a compare post.
		store.createPost(bob, "Red or blue?", 600, files.subList(0, images), video);
		// Marking home as already visited keeps the first-visit preview dialog from covering the
		// list.
		SmartApplication.writeSharedPreferences("homefirstvisit", true);
		signIn("ann@x.org", "secret");
		ActivityController<LGOMHomeActivity> home = Robolectric.buildActivity(LGOMHomeActivity.class).setup();
		final ListView list = (ListView) home.get().findViewById(R.id.postsListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list holds one extra row besides the single post, so the post is child 1.
				return list.getChildCount() == 2;
			}
		});
		list.getChildAt(1).performClick();
		// Home is torn down before returning so that its polling does not outlive the test.
		home.pause().stop().destroy();
		return nextStarted();
	}

	/** Taps button, types message into the dialog it opens (yes/no or report) and taps OK. */
	private static Dialog answer(Activity activity, int button, String message) {
		activity.findViewById(button).performClick();
		// The dialog just shown by the click is returned so callers can check a field error and
		// then retry in the same dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtMessage)).setText(message);
		dialog.findViewById(R.id.btnOk).performClick();
		return dialog;
	}

	private void assertReported(Activity activity) throws Exception {
		answer(activity, R.id.btnReport, "Not a real post");
		awaitDialog(string(R.string.post_reported_successfully));
		// Only one report is sent per test, so index 0 is the one just filed, and its userID is
		// expected to be the post owner's id.
		Store.Report report = store.getReports().get(0);
		assertEquals(bob.id + " " + store.getPosts().get(0).id + " Not a real post", report.userID + " " + report.postID + " " + report.message);
	}

	private String imageID(int index) {
		// Image ids are read from the store so the tests compare against the ids the server
		// assigned.
		return String.valueOf(store.getPosts().get(0).images.get(index).id);
	}

	@Test
	public void photoPostVerdictIsStoredOnceAndThePostCanBeReported() throws Exception {
		Intent intent = tapPostOnHome(1, null);
		assertEquals(LGOMGiveVerdictsActivity.class.getName(), intent.getComponent().getClassName());
		// remainingTime in the intent extra is the number of seconds the screen counts down from.
		long left = Long.parseLong(((HashMap<?, ?>) intent.getSerializableExtra("IN_POSTDATA")).get("remainingTime").toString());
		LGOMGiveVerdictsActivity activity = launch(LGOMGiveVerdictsActivity.class, intent);
		assertEquals("Red or blue?", text(activity, R.id.txtCaption));
		String time = text(activity, R.id.txtTime);
		// The countdown may already have ticked once before the text is read, so one second less
		// is also accepted; for example, 600 shows as 10:00 or 09:59.
		assertTrue(time, time.equals(mmss(left)) || time.equals(mmss(left - 1)));
		assertEquals(View.GONE, activity.findViewById(R.id.lnrcompare).getVisibility());

		// A blank message is refused with an error on the field and the dialog stays open, so the
		// same dialog is reused for the real message.
		Dialog dialog = answer(activity, R.id.btnyes, " ");
		EditText message = (EditText) dialog.findViewById(R.id.edtMessage);
		assertEquals(string(R.string.validation_value_required), message.getError());
		message.setText("Blue suits you");
		dialog.findViewById(R.id.btnOk).performClick();
		awaitDialog(string(R.string.vote_given_successfully));
		Store.Vote vote = store.getVotes().get(0);
		// voteType 1 comes from the yes button, while the compare test shows a no button recording
		// 0.
		assertEquals("1 " + imageID(0) + " Blue suits you", vote.voteType + " " + vote.imageID + " " + vote.message);

		// A fresh launch from the same intent shows that the second vote is blocked by the
		// server's answer, not by state kept on the screen.
		activity = launch(LGOMGiveVerdictsActivity.class, intent);
		assertReported(activity);
		answer(activity, R.id.btnno, "Red after all");
		awaitDialog("You have already voted on this post");
		assertEquals(1, store.getVotes().size());
		// The countdown closes the screen when the post's time is up.
		assertFalse(activity.isFinishing());
		// Running the looper one second past the remaining time lets the countdown reach zero.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(left + 1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void comparePostVotesOnTheChosenImage() throws Exception {
		LGOMGiveVerdictsActivity activity = launch(LGOMGiveVerdictsActivity.class, tapPostOnHome(2, null));
		// With two images the compare row is shown, and its no button is expected to record
		// voteType 0 against the second image.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lnrcompare).getVisibility());
		answer(activity, R.id.btnnocompare, "The second one is worse");
		awaitDialog(string(R.string.vote_given_successfully));
		assertEquals("0 " + imageID(1), store.getVotes().get(0).voteType + " " + store.getVotes().get(0).imageID);
	}

	@Test
	public void videoPostPlaysToTheEndOrStopsThenTakesAVerdictAndAReport() throws Exception {
		Intent intent = tapPostOnHome(1, store.saveFile("v.mp4", new byte[] { 3 }));
		assertEquals(LGOMGiveVerdictsVideoActivity.class.getName(), intent.getComponent().getClassName());
		String video = ((HashMap<?, ?>) intent.getSerializableExtra("IN_POSTDATA")).get("video").toString();
		// The fake player gets a 3000 ms duration and a 200 ms preparation delay, so the progress
		// view shows until 200 ms have passed and playback ends 3000 ms later.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 200));
		LGOMGiveVerdictsVideoActivity activity = launch(LGOMGiveVerdictsVideoActivity.class, intent);
		View play = activity.findViewById(R.id.btnplaypause), progress = activity.findViewById(R.id.progress);

		play.performClick();
		assertPlaying(activity, true);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, progress.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertPlaying(activity, false);
		// Played again, the same button stops it.
		play.performClick();
		// Preparation takes another 200 ms before the playing state shows again.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertPlaying(activity, true);
		play.performClick();
		assertPlaying(activity, false);

		answer(activity, R.id.btnyes, "Nice moves");
		awaitDialog(string(R.string.vote_given_successfully));
		// The vote on a video post is recorded against the post's single image.
		assertEquals(imageID(0), store.getVotes().get(0).imageID);
		assertReported(activity);
	}

	@Test
	public void videoPostThatDidNotLoadShowsItsCodeAndNeitherPlaysNorSendsAVerdictOrReport() throws Exception {
		answerWith("{\"code\":503,\"message\":\"Busy\"}", 10);
		Intent pushed = new Intent(RuntimeEnvironment.getApplication(), LGOMGiveVerdictsVideoActivity.class)
				.putExtra("IN_PUSH", "1").putExtra("IN_POSTID", "7");
		LGOMGiveVerdictsVideoActivity activity = launch(LGOMGiveVerdictsVideoActivity.class, pushed);
		awaitDialog(string(R.string.code500)).dismiss();
		activity.findViewById(R.id.btnplaypause).performClick();
		assertPlaying(activity, false);
		for (int button : new int[] { R.id.btnyes, R.id.btnReport }) {
			answer(activity, button, "Fine");
			// With no post loaded, yes and report are expected to show the code404 text rather
			// than send anything.
			awaitDialog(string(R.string.code404)).dismiss();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// A loading dialog is recognised by a SeekBar as the second child of its content,
				// and none may still be showing after the refusal.
				View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
				assertFalse("loading dialog still shown", dialog.isShowing() && content instanceof ViewGroup
						&& ((ViewGroup) content).getChildAt(1) instanceof SeekBar);
			}
		}
	}

	/** Playing shows the video alone; otherwise its image, the play button and the vote buttons. */
	private static void assertPlaying(Activity activity, boolean playing) {
		// The preview is made INVISIBLE, not GONE, when the video is not playing.
		assertEquals(playing ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.video_preview).getVisibility());
		for (int id : new int[] { R.id.imgmainsingle, R.id.btnplaypause, R.id.btnyes, R.id.btnno }) {
			assertEquals(playing ? View.GONE : View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	private static String mmss(long seconds) {
		// Formats a count of seconds as zero-padded minutes and seconds; for example, 75 becomes
		// 01:15.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
