/*
 * Robolectric checks of creating posts and watching their votes arrive, against a stub server
 * whose store the tests read. The camera is faked by writing a JPEG into the EXTRA_OUTPUT file and
 * returning RESULT_OK. A video is faked by registering a content stream plus a frame and a
 * duration for the path the app saves. The test then walks the add-post screens through started(),
 * which launches each screen from the intent the last one started. The compare path needs a
 * purchase, delivered as a billing result through onActivityResult. The collecting screen is
 * checked for its countdown, polled vote count, ad link and where it goes when time runs out.
 */
package com.valnolio.components;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.Store;

/** Posting a photo, a compare pair or a video, and collecting the votes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostAndCollectVotesTest extends AppTestBase {

	/**
	 * The signed-in owner of every post these tests create.
	 */
	private Store.User me;


	@Before
	public void signInOwner() throws Exception {
		// MediaScanner is registered as the provider for MediaStore's authority; takePhoto uses
		// its file() to turn the capture's output Uri into a file to write.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		me = store.createUser("Ann", "ann@example.com", "1", "5550001", "secret", null);
		signIn("ann@example.com", "secret");
	}

	@Test
	public void photoPostSendsTheCapturedPhotoCaptionAndMinutesThenCollectsVotes() throws Exception {
		// The home camera button must start the first add-post screen, which takePhoto then
		// launches from that intent.
		launch(LGOMHomeActivity.class).findViewById(R.id.btnCamera).performClick();
		LGOMAddPost2CameraActivity second = takePhoto(started(LGOMAddPost1Activity.class), Color.RED);
		ViewPager pager = (ViewPager) second.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		// The one page shows the captured photo, checked by the colour of its centre pixel.
		assertEquals(Color.RED, centre(((BitmapDrawable) ((ImageView) pager.findViewById(R.id.imgPostCompare)).getDrawable()).getBitmap()));

		second.findViewById(R.id.btnDone).performClick();
		LGOMAddPost3CameraActivity third = started(LGOMAddPost3CameraActivity.class);
		((EditText) third.findViewById(R.id.edtCaption)).setText(" Red hat? ");
		SeekBar minutes = (SeekBar) third.findViewById(R.id.skProgress);
		// Progress 0 still shows "01", so the lowest choice is one minute; progress 3 shows "03"
		// and is stored as 180 seconds.
		minutes.setProgress(0);
		assertEquals("01", text(third, R.id.txtminutes));
		minutes.setProgress(3);
		assertEquals("03", text(third, R.id.txtminutes));
		third.findViewById(R.id.btnDone).performClick();

		// The post id passed to the collect screen is used to fetch the stored post and check what
		// was uploaded.
		Intent collect = awaitStarted();
		assertEquals(LGOMVerdictsCollectVoteActivity.class.getName(), collect.getComponent().getClassName());
		Store.Post post = store.post(Integer.parseInt(collect.getStringExtra(string(R.string.key_verdict_post_id))));
		// The padded caption typed earlier is stored trimmed.
		assertEquals("Red hat?", post.caption);
		assertEquals(180, post.votingTime);
		assertEquals(1, post.images.size());
		assertEquals(Color.RED, centre(stored(post.images.get(0).file)));
		// The ad extra is JSON whose image URL points at the store's ad image file.
		assertTrue(new JSONObject(collect.getStringExtra(string(R.string.key_verdict_advertize))).getString("image").endsWith("/files/" + Store.AD_IMAGE));
	}

	@Test
	public void compareIsRefusedUnpaidUntilAPurchaseThenSendsBothPhotos() throws Exception {
		// Puts the app in normal mode with compare mode off before the first photo.
		SmartApplication.writeSharedPreferences("incomparemode", false);
		SmartApplication.writeSharedPreferences("innormalmode", true);
		LGOMAddPost2CameraActivity second = takePhoto(launch(LGOMAddPost1Activity.class), Color.RED);

		second.findViewById(R.id.btnCompare).performClick();
		Dialog upgrade = ShadowDialog.getLatestDialog();
		// Ok on the upgrade dialog alone buys nothing: after a second the dialog is gone, nothing
		// started and the user is still not premium.
		upgrade.findViewById(R.id.btnOk).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(upgrade.isShowing());
		assertNull(nextStarted());
		assertFalse(me.premium);
		assertEquals("0", second.getUserDetails().getString("isPremiumUser"));

		Intent bought = new Intent().putExtra(BillingProcessor.EXTRA_PRODUCT_ID, string(R.string.product_id));
		// onActivityResult is protected, so reflection delivers the billing result:
		// PURCHASE_REQUEST_CODE, RESULT_OK and the app's product id.
		ReflectionHelpers.callInstanceMethod(Activity.class, second, "onActivityResult",
				ClassParameter.from(int.class, BillingProcessor.PURCHASE_REQUEST_CODE),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, bought));
		// A successful purchase must mark the user premium in the store and set isPremiumUser to
		// "1" in the saved details.
		awaitDialog(string(R.string.upgrade_successfully));
		assertTrue(me.premium);
		assertEquals("1", second.getUserDetails().getString("isPremiumUser"));

		second.findViewById(R.id.btnCompare).performClick();
		// A short idle lets the compare tap start the add-post screen for the second photo.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		second = takePhoto(started(LGOMAddPost1Activity.class), Color.BLUE);
		ViewPager pager = (ViewPager) second.findViewById(R.id.viewpager);
		// Both photos are paged: Next moves to page 1 and then Previous is shown.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, second.findViewById(R.id.btnNext).getVisibility());
		second.findViewById(R.id.btnNext).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, second.findViewById(R.id.btnPrevious).getVisibility());

		second.findViewById(R.id.btnDone).performClick();
		// Done without moving the slider stores the default of 300 seconds, checked below.
		started(LGOMAddPost3CameraActivity.class).findViewById(R.id.btnDone).performClick();
		Intent collect = awaitStarted();
		Store.Post post = store.post(Integer.parseInt(collect.getStringExtra(string(R.string.key_verdict_post_id))));
		// Images keep capture order: red first, blue second.
		assertEquals(300, post.votingTime);
		assertEquals(2, post.images.size());
		assertEquals(Color.RED, centre(stored(post.images.get(0).file)));
		assertEquals(Color.BLUE, centre(stored(post.images.get(1).file)));
	}

	@Test
	public void videoPostShowsTheFramePlaysAndUploadsClipAndThumbnail() throws Exception {
		LGOMAddPost1Activity first = launch(LGOMAddPost1Activity.class);
		first.findViewById(R.id.btnVideo).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(first).getNextStartedActivityForResult();
		// The Video button asks for ACTION_VIDEO_CAPTURE; the returned Uri is given a stream of
		// known bytes to compare with the upload.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, nextStarted().getAction());
		Uri clip = Uri.parse("content://media/external/video/media/7");
		byte[] bytes = "a recorded clip".getBytes("UTF-8");
		shadowOf(first.getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(bytes));
		shadowOf(first).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(clip));
		// The frame and duration are keyed by the path the app saved under normalvideopath, so
		// they must be registered after the result is received.
		String path = SmartApplication.readSharedPreferences().getString("normalvideopath", "");
		ShadowMediaMetadataRetriever.addFrame(path, 1, solid(Color.GREEN));
		// MediaInfo(2000, 0) makes the clip last 2000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));

		LGOMAddPost2VideoActivity second = started(LGOMAddPost2VideoActivity.class);
		ImageView frame = (ImageView) second.findViewById(R.id.imgVideo);
		assertEquals(Color.GREEN, centre(((BitmapDrawable) frame.getDrawable()).getBitmap()));
		// Play swaps the frame for the video view; 3 seconds outlasts the 2-second clip, so
		// completion brings the frame back.
		second.findViewById(R.id.btnplaypause).performClick();
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.video_preview).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, frame.getVisibility());

		second.findViewById(R.id.btnDone).performClick();
		LGOMAddPost3VideoActivity third = started(LGOMAddPost3VideoActivity.class);
		((EditText) third.findViewById(R.id.edtCaption)).setText("Dance move?");
		((SeekBar) third.findViewById(R.id.skProgress)).setProgress(10);
		third.findViewById(R.id.btnDone).performClick();
		Intent collect = awaitStarted();
		Store.Post post = store.post(Integer.parseInt(collect.getStringExtra(string(R.string.key_verdict_post_id))));
		assertEquals("Dance move?", post.caption);
		// Slider progress 10, set above, is stored as 600 seconds.
		assertEquals(600, post.votingTime);
		// The uploaded clip matches the recorded bytes, and the post's image is the green frame as
		// a thumbnail.
		assertArrayEquals(bytes, Files.readAllBytes(new File(store.getFilesDir(), post.video).toPath()));
		assertEquals(Color.GREEN, centre(stored(post.images.get(0).file)));
	}

	@Test
	public void collectingVotesCountsDownPollsTheCountAndOpensTheSummary() throws Exception {
		// A one-minute post with two votes from separate voters.
		Store.Post post = post(1);
		vote(post, "Bob");
		vote(post, "Cid");
		final LGOMVerdictsCollectVoteActivity screen;
		synchronized (store) {
			// The server waits for the store, so the post and its ad have not loaded: a tap on the ad opens nothing.
			screen = collect(post);
			screen.findViewById(R.id.lgom_verdicts_summery_img_advertize).performClick();
			assertNull(nextStarted());
		}
		// Once the store is released, the count, the taken photo and the ad image must all load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.lgom_verdicts_summery_txt_count).equals("2 Votes")
						&& ((ImageView) screen.findViewById(R.id.lgom_verdicts_summery_img_taken)).getDrawable() != null
						&& ((ImageView) screen.findViewById(R.id.lgom_verdicts_summery_img_advertize)).getDrawable() != null;
			}
		});
		View menu = screen.getHeaderView().findViewById(R.id.imgSideMenu);
		// The side menu starts hidden while votes are collected.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
		// With 31 of the post's 60 seconds idled, the timer must read between 00:20 and 00:29
		// left, and the menu is shown again.
		assertTrue(text(screen, R.id.lgom_verdicts_summery_txt_time).matches("00:2\\d left"));
		assertEquals(View.VISIBLE, menu.getVisibility());

		screen.findViewById(R.id.lgom_verdicts_summery_img_advertize).performClick();
		// Now that the ad has loaded, a tap opens its page URL.
		assertTrue(nextStarted().getDataString().endsWith("/files/" + Store.AD_PAGE));
		// Another 30 seconds passes the 60-second end; with votes in, the summary opens with
		// isConfirm "0".
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		Intent summary = nextStarted();
		assertEquals(LGOMVerdictsSummeryActivity.class.getName(), summary.getComponent().getClassName());
		assertEquals(String.valueOf(post.id), summary.getStringExtra(string(R.string.key_verdict_post_id)));
		assertEquals("0", summary.getStringExtra(string(R.string.key_verdict_post_isConfirm)));
	}

	@Test
	public void noVotesOpensResendAndAComparePostEndingBehindAnotherScreenNotifies() throws Exception {
		Store.Post lonely = post(1);
		final LGOMVerdictsCollectVoteActivity first = collect(lonely);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// "0 Vote" marks the lonely post as loaded.
				return text(first, R.id.lgom_verdicts_summery_txt_count).equals("0 Vote");
			}
		});
		// Past its minute, a post with no votes goes to resend, carrying the post's row data.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		Intent resend = nextStarted();
		assertEquals(LGOMVerdictsResendPostActivtity.class.getName(), resend.getComponent().getClassName());
		assertEquals(String.valueOf(lonely.id), ((HashMap<?, ?>) resend.getSerializableExtra(string(R.string.key_verdict_post_data))).get("postID"));

		Store.Post pair = post(2);
		vote(pair, "Bob");
		final LGOMVerdictsCollectVoteActivity second = collect(pair);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(second, R.id.lgom_verdicts_summery_txt_count).equals("1 Vote");
			}
		});
		// With the help screen launched on top, the pair's timeout must start nothing and raise a
		// notification instead.
		launch(LGOMHelpActivity.class);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNull(nextStarted());
		NotificationManager manager = (NotificationManager) second.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is keyed by the post id, and its content intent opens compare for that
		// post.
		Notification notification = shadowOf(manager).getNotification(pair.id);
		assertEquals(string(R.string.time_up_collect_votes), shadowOf(notification).getContentText());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LGOMVerdictsCompareActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(String.valueOf(pair.id), opens.getStringExtra(string(R.string.key_verdict_post_id)));
	}

	/** Clicks Take Photo and answers as the camera app does: a JPEG in the EXTRA_OUTPUT file. */
	private LGOMAddPost2CameraActivity takePhoto(LGOMAddPost1Activity first, int color) throws Exception {
		first.findViewById(R.id.btnPhoto).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
		// MediaScanner.file maps the EXTRA_OUTPUT Uri to the file the JPEG is written into.
		FileOutputStream out = new FileOutputStream(MediaScanner.file(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		out.write(jpeg(color));
		out.close();
		// The result carries no data Intent, since the photo is already in the output file.
		shadowOf(first).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// The first screen finishes once it has handed the photo on.
		assertTrue(first.isFinishing());
		return started(LGOMAddPost2CameraActivity.class);
	}

	private <T extends Activity> T started(Class<T> cls) throws Exception {
		// Checks the class of the next started intent and launches that screen from the same
		// intent, so its extras reach it.
		Intent intent = awaitStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/** A post of mine open for a minute, with the given number of images. */
	private Store.Post post(int images) throws Exception {
		// Each image is saved as its own red JPEG; the post's voting time is 60 seconds.
		String[] files = new String[images];
		for (int i = 0; i < images; i++) {
			files[i] = store.saveFile("p.jpg", jpeg(Color.RED));
		}
		return store.createPost(me, "Which one?", 60, Arrays.asList(files), null);
	}

	private void vote(Store.Post post, String name) {
		// A new voter per call with an email built from the name, so callers pass distinct names;
		// each vote is "1" on the first image.
		Store.User voter = store.createUser(name, name + "@example.com", "1", "5550002", "secret", null);
		store.vote(voter, "1", String.valueOf(post.images.get(0).id), "Yes");
	}

	private LGOMVerdictsCollectVoteActivity collect(Store.Post post) throws Exception {
		// Drops the last path segment of the server URL to get the base the stored files are
		// served under.
		String base = server.url().substring(0, server.url().lastIndexOf('/'));
		JSONObject ad = new JSONObject().put("url", base + "/files/" + Store.AD_PAGE).put("image", base + "/files/" + Store.AD_IMAGE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LGOMVerdictsCollectVoteActivity.class)
				.putExtra(string(R.string.key_verdict_post_id), String.valueOf(post.id))
				.putExtra(string(R.string.key_verdict_advertize), ad.toString());
		return launch(LGOMVerdictsCollectVoteActivity.class, intent);
	}

	private Bitmap stored(String file) {
		// Decodes a file from the store's files directory.
		return BitmapFactory.decodeFile(new File(store.getFilesDir(), file).getPath());
	}

	private static Bitmap solid(int color) {
		// A 64 by 48 solid bitmap, registered as the video frame.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}


	/** The centre pixel, rounded to the nearest of red, green, blue. */
	private static int centre(Bitmap bitmap) {
		// Loose thresholds absorb JPEG drift, e.g. (250, 10, 5) counts as red; a pixel matching no
		// colour is returned raw, so a failing assertion shows its value.
		int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
		return r > 200 && g < 60 && b < 60 ? Color.RED : g > 200 && r < 60 && b < 60 ? Color.GREEN
				: b > 200 && r < 60 && g < 60 ? Color.BLUE : p;
	}
}
