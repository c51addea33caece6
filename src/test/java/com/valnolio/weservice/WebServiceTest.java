/*
 * Calls the data providers directly with an Answer listener that records the completion code,
 * message, rows, object and every progress value. await polls until a code arrives. The tests
 * cover registration with an avatar and reading the profile, uploading a post image and fetching
 * it back, the 401 and 204 codes, a repeated vote (707), code 1000 when the server is stopped, and
 * two overlapping calls on one provider against a service that answers on demand.
 */
package com.valnolio.weservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.library.PostsDataProvider;
import com.valnolio.library.ProfileDataProvider;
import com.valnolio.library.VerdictsDataProvider;
import com.valnolio.library.VerdictsSummeryProvider;
import com.valnolio.oauth.LGOMRegistration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * The web layer (LGOMWebService, ResponseValidator, LGOMPagingProvider) against the replacement
 * server, through the providers as the screens call them.
 */
public class WebServiceTest extends AppTestBase {

	private final Context mContext = RuntimeEnvironment.getApplication();

	/** What a provider hands its listener. */
	private static class Answer implements WebCallListener {
		/**
		 * It stays 0 until onCallComplete, and await treats 0 as no answer yet.
		 */
		int code;
		String message;
		ArrayList<HashMap<String, String>> rows;
		Object object;
		/**
		 * Progress values in the order they arrived.
		 */
		ArrayList<Integer> progress = new ArrayList<Integer>();
		boolean progressOffTheMainThread;

		public void onCallComplete(int serviceCode, String message, ArrayList<HashMap<String, String>> rows, Object object) {
			this.code = serviceCode;
			this.message = message;
			this.rows = rows;
			this.object = object;
		}

		public void onProgressUpdate(int progress) {
			this.progress.add(progress);
			// The |= keeps the flag true once any progress call runs off the main looper.
			progressOffTheMainThread |= Looper.myLooper() != Looper.getMainLooper();
		}
	}

	private static Answer await(final Answer answer) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer.code != 0;
			}
		});
		return answer;
	}

	private File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Random bytes, seeded by the size, so the round trip is compared byte for byte against
		// distinct content.
		new Random(size).nextBytes(data);
		File f = new File(mContext.getCacheDir(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole body in 8192-byte chunks until read returns -1.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void registerWithImageThenLogInAndReadOwnProfile() throws Exception {
		File photo = file("me.jpg", 20000);
		Answer registered = new Answer();
		new LGOMRegistration(mContext).signUpNewUser(photo.getPath(), "Ann Lee", "ann@example.com", "+44", "7700900123", "secret1", registered);
		// The listener's message doubles as the failure text if the code is not 200.
		assertEquals(registered.message, 200, await(registered).code);
		// The upload's progress reaches the listener on the main thread, as the result does.
		assertTrue(registered.progress.size() > 2);
		assertFalse(registered.progressOffTheMainThread);

		signIn("ann@example.com", "secret1");
		Answer profile = new Answer();
		// With the id "0" the first row holds the signed-in user's own details, as the checks
		// below show.
		new ProfileDataProvider(mContext).getUserDetails("0", profile);
		HashMap<String, String> me = await(profile).rows.get(0);
		assertEquals(200, profile.code);
		assertEquals("Ann Lee", me.get("name"));
		assertEquals("ann@example.com", me.get("email"));
		assertEquals("+44", me.get("countryCode"));
		assertEquals("7700900123", me.get("phone"));
		assertEquals("0", me.get("totalPost"));
		// The avatar URL serves exactly the bytes that were uploaded.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(me.get("avatar")));
	}

	@Test
	public void postedImageIsServedBackFromItsUrl() throws Exception {
		store.createUser("Ann", "ann@example.com", "", "", "secret1", null);
		signIn("ann@example.com", "secret1");
		// 300000 bytes, so the upload reports enough steps for the check below.
		File photo = file("post.jpg", 300000);
		Answer posted = new Answer();
		new PostsDataProvider(mContext).addpost(new ArrayList<String>(Arrays.asList(photo.getPath())), "Red or blue?", "300", posted);
		assertEquals(posted.message, 200, await(posted).code);
		String postID = posted.rows.get(0).get("postID");
		assertTrue(new JSONObject(posted.rows.get(0).get("advertisement")).getString("image").startsWith("http://"));
		// Upload progress is a percentage that rises in many steps (the provider caps it at 95), 100 last.
		assertTrue(posted.progress.toString(), new HashSet<Integer>(posted.progress).size() > 10);
		assertEquals(100, (int) posted.progress.get(posted.progress.size() - 1));

		Answer mine = new Answer();
		new VerdictsDataProvider(mContext).getVerdictsList(mine);
		HashMap<String, String> post = await(mine).rows.get(0);
		assertEquals(postID, post.get("postID"));
		assertEquals("Red or blue?", post.get("caption"));
		// images is a JSON array in string form. Its first entry's imagePath is the served URL.
		String url = new JSONArray(post.get("images")).getJSONObject(0).getString("imagePath");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(url));
	}

	@Test
	public void getPostsAnswers401WithoutSessionAnd204WithTheCounts() throws Exception {
		Store.User ann = store.createUser("Ann", "ann@example.com", "", "", "secret1", null);
		Store.User bob = store.createUser("Bob", "bob@example.com", "", "", "secret2", null);
		PostsDataProvider posts = new PostsDataProvider(mContext);
		Answer anonymous = new Answer();
		// No one is signed in yet, so the answer is 401 with no object.
		posts.getposts(anonymous);
		assertEquals(401, await(anonymous).code);
		assertNull(anonymous.object);

		// Bob asks Ann to advise him; Ann's own post got a vote and its voting has ended.
		store.addAdvisorLink(bob.id, ann.id, false);
		store.addAdvisorLink(ann.id, bob.id, true);
		Store.Post post = store.createPost(ann, "Hat", 60, Arrays.asList(store.saveFile("hat.jpg", new byte[] { 1 })), null);
		store.vote(bob, "1", String.valueOf(post.images.get(0).id), "Yes");
		// start is in milliseconds. Moving it back 61000 puts it one second past the post's
		// 60-second window.
		post.start -= 61000;

		signIn("ann@example.com", "secret1");
		Answer empty = new Answer();
		posts.getposts(empty);
		// 204 carries no rows, but the object still holds the counts: the pending request and the
		// ended post.
		assertEquals(204, await(empty).code);
		JSONObject counts = (JSONObject) empty.object;
		assertEquals("1", counts.getString("pendingRequest"));
		assertEquals("1", counts.getString("isVerdict"));
	}

	@Test
	public void secondVoteOnAPostIs707() throws Exception {
		Store.User ann = store.createUser("Ann", "ann@example.com", "", "", "secret1", null);
		store.createUser("Bob", "bob@example.com", "", "", "secret2", null);
		Store.Post post = store.createPost(ann, "Hat", 300, Arrays.asList(store.saveFile("hat.jpg", new byte[] { 1 })), null);
		String imageID = String.valueOf(post.images.get(0).id);
		signIn("bob@example.com", "secret2");
		PostsDataProvider posts = new PostsDataProvider(mContext);
		Answer first = new Answer();
		// The arguments are the choice, the image's id and the comment.
		posts.postvote("1", imageID, "Looks good", first);
		assertEquals(200, await(first).code);
		Answer second = new Answer();
		posts.postvote("0", imageID, "Changed my mind", second);
		assertEquals(707, await(second).code);
		assertEquals("You have already voted on this post", second.message);
		// The store keeps only the first vote.
		assertEquals(1, store.getVotes().size());
	}

	@Test
	public void noServerGivesCode1000WithItsText() throws Exception {
		// With the server stopped the call cannot connect, and it ends with code 1000 and the
		// code1000 text.
		server.stop();
		Answer answer = new Answer();
		new PostsDataProvider(mContext).getposts(answer);
		assertEquals(1000, await(answer).code);
		assertEquals(string(R.string.code1000), answer.message);
		assertNull(answer.object);
	}

	@Test
	public void callsRunningAtOnceOnOneProviderKeepTheirOwnCodesAndAnAnswerWithoutItsPostIsNoAnswer() throws Exception {
		// The test uses service.answered to see how many requests were answered, sets
		// service.answer as the next body, and releases one permit before the second call.
		FixedAnswers service = answerWith("{\"code\":404,\"message\":\"No such post\"}", 1);
		VerdictsSummeryProvider provider = new VerdictsSummeryProvider(mContext);
		Answer missing = new Answer();
		provider.getVerdictsSummery("7", missing);
		while (service.answered.get() < 1) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		// The second answer is read before the first call's listener runs.
		service.answer = "{\"code\":200,\"message\":\"\"}";
		service.permits.release(1);
		Answer empty = new Answer();
		provider.getVerdictsSummery("8", empty);
		while (service.answered.get() < 2) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		// The first call keeps its own 404 and message even though a second call on the same
		// provider ran meanwhile.
		assertEquals(404, await(missing).code);
		assertEquals("No such post", missing.message);
		// A 200 answer without post data counts as no answer: code 1000 and no rows.
		assertEquals(1000, await(empty).code);
		assertNull(empty.rows);
	}
}
