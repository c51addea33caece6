/*
 * Tests the advisor and friend screens against the replacement server's Store. A Contacts
 * provider, registered under the contacts authority, serves phonebook rows from an in-memory
 * SQLite table. Each test sets up users, advisor links, posts and positions in the store, signs
 * in, launches a screen, and then uses awaitRows or awaitText to wait for lists that background
 * calls fill. Alerts are answered with ok (neutral button, then idle) and confirm dialogs with
 * confirm (the latest dialog's btnOk). Setting Contacts.reads holds each phonebook query until the
 * test releases a permit, so one test can tap while a load is still pending.
 */
package com.valnolio.components;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.adapters.AlphabetListAdapter;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** My advisors, add advisors, invite friends, friends feed, friends nearby. */
public class AdvisorsAndFriendsTest extends AppTestBase {

	/** The device's contacts, answered from SQLite as the contacts provider does. */
	public static class Contacts extends ContentProvider {
		/** When set, each read of the phonebook waits for a permit, as on a slow phone. */
		static volatile Semaphore reads;
		/**
		 * Each provider instance owns its own database. contacts registers a new instance, so
		 * every setup starts with an empty phonebook.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path makes SQLiteDatabase.create open a database that lives only in memory.
			db = SQLiteDatabase.create(null);
			// The table stores just the display name and number columns that the phonebook rows
			// are built from.
			db.execSQL("CREATE TABLE phones (" + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// reads is static and shared by every instance. While it is set, each query blocks
			// here until the test releases a permit.
			if (reads != null) {
				reads.acquireUninterruptibly();
			}
			// The Uri is ignored. Every query reads the phones table with the caller's projection,
			// selection and sort order.
			return db.query("phones", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The Uri is ignored here as well. Values go straight into phones, and the Uri is
			// returned unchanged.
			db.insert("phones", null, values);
			return uri;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private static void contacts(String... namesAndNumbers) {
		// Clears any semaphore left set by an earlier call so the new provider's queries don't
		// block.
		Contacts.reads = null;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// Arguments come in name-and-number pairs. An odd count throws when the last name has no
		// number after it.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			ContentValues values = new ContentValues();
			values.put(Phone.DISPLAY_NAME, namesAndNumbers[i]);
			values.put(Phone.NUMBER, namesAndNumbers[i + 1]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
		}
	}

	private Store.User user(String name, String phone) {
		return store.createUser(name, name.toLowerCase() + "@x.org", "1", phone, "pw", "");
	}

	private static View row(ListView list, int position) {
		// getChildAt counts from the first visible row. Subtracting getFirstVisiblePosition maps
		// an adapter position to a child: with row 6 first, position 7 is child 1. A position off
		// screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Waits until the list shows count rows (footer included), laid out. */
	private static void awaitRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int rows = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
				// Requiring the child count as well waits until layout has built a view for every
				// row, so row() can reach them.
				return rows == count && list.getChildCount() == count;
			}
		});
	}

	private static void awaitText(final ListView list, final int position, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The row may not be laid out yet, so a null row just means keep waiting.
				return row(list, position) != null && text.equals(rowText(list, position, id));
			}
		});
	}

	private static void ok(String message) throws Exception {
		// Idling after the tap runs the work the button posted, such as closing the screen or
		// reloading a list.
		awaitDialog(message).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void confirm() {
		// The latest dialog must be one of the app's own confirm dialogs, which carry a btnOk.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void myAdvisorsSwitchDeleteAnswerRequestsAndReloadOnDrawerClose() throws Exception {
		Store.User me = user("Me", "5550001");
		// Me has two active advisors, Ann and Bob, and has pending requests from Carl and Dora.
		Store.AdvisorLink ann = store.addAdvisorLink(me.id, user("Ann", "5550002").id, true);
		store.addAdvisorLink(me.id, user("Bob", "5550003").id, true);
		Store.AdvisorLink carl = store.addAdvisorLink(user("Carl", "5550004").id, me.id, false);
		store.addAdvisorLink(user("Dora", "5550005").id, me.id, false);
		signIn("me@x.org", "pw");
		LGOMMyAdvisorsActivity screen = launch(LGOMMyAdvisorsActivity.class);
		ListView advisors = (ListView) screen.findViewById(R.id.advisorsListView);
		ListView pending = (ListView) screen.findViewById(R.id.pendingadvisorsList);
		awaitRows(advisors, 2);
		assertEquals("Bob", rowText(advisors, 1, R.id.txtadvName));
		awaitRows(pending, 2);
		assertEquals("Carl", rowText(pending, 0, R.id.txtadvName));
		assertEquals("Back to Advisors", text(screen, R.id.txtpendingadvisors));

		// Switching Ann off requires a confirmation and clears the link's active flag in the
		// store.
		row(advisors, 0).findViewById(R.id.imgisadvisor).performClick();
		confirm();
		ok(string(R.string.switchoff_successfully));
		assertFalse(ann.active);
		// Deleting an advisor needs no confirmation, but the list only shrinks after the success
		// alert is answered.
		row(advisors, 1).findViewById(R.id.imgdelete).performClick();
		ok(string(R.string.advisor_removed_successfully));
		awaitRows(advisors, 1);
		assertEquals(1, store.advisorsOf(me).size());

		// Accepting Carl asks for confirmation. Rejecting Dora does not.
		row(pending, 0).findViewById(R.id.imgaccept).performClick();
		confirm();
		awaitRows(pending, 1);
		assertTrue(carl.accepted);
		row(pending, 0).findViewById(R.id.imgreject).performClick();
		awaitRows(pending, 0);
		assertEquals(0, store.pendingRequests(me).size());

		// Eve is added only in the store. Closing the drawer reloads the advisors, and idling for
		// a second lets the close animation end first.
		store.addAdvisorLink(me.id, user("Eve", "5550006").id, true);
		final SlidingDrawer drawer = (SlidingDrawer) screen.findViewById(R.id.slidingDrawer);
		drawer.animateClose();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitRows(advisors, 2);
		assertEquals("Eve", rowText(advisors, 1, R.id.txtadvName));
		// Once no requests remain, the drawer is hidden.
		assertEquals(View.GONE, drawer.getVisibility());
	}

	@Test
	public void closingTheDrawerWithoutAnswerKeepsTheListsAndARefusedSwitchShowsItsCode() throws Exception {
		Store.User me = user("Me", "5550001");
		Store.AdvisorLink ann = store.addAdvisorLink(me.id, user("Ann", "5550002").id, true);
		store.addAdvisorLink(user("Carl", "5550004").id, me.id, false);
		signIn("me@x.org", "pw");
		LGOMMyAdvisorsActivity screen = launch(LGOMMyAdvisorsActivity.class);
		ListView advisors = (ListView) screen.findViewById(R.id.advisorsListView);
		awaitRows(advisors, 1);

		// Carl's request is still unanswered. Closing the drawer then keeps the current lists, so
		// Eve does not appear, and the handle shows the pending count.
		store.addAdvisorLink(me.id, user("Eve", "5550006").id, true);
		((SlidingDrawer) screen.findViewById(R.id.slidingDrawer)).animateClose();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1 Advisor Request Pending", text(screen, R.id.txtpendingadvisors));

		// With the link deleted on the server, switching it off is answered with code404's text,
		// and the row stays in the list.
		store.deleteAdvisor(me, ann.id);
		row(advisors, 0).findViewById(R.id.imgisadvisor).performClick();
		confirm();
		ok(string(R.string.code404));
		awaitRows(advisors, 1);
		// answerWith points the app at a service that answers one call with code 503. The app
		// shows that answer with code500's text.
		answerWith("{\"code\":503,\"message\":\"Busy\"}", 1);
		row(advisors, 0).findViewById(R.id.imgisadvisor).performClick();
		confirm();
		ok(string(R.string.code500));
		// After the refused switch, the row still offers switching off, so tapping it opens the
		// confirm dialog titled switchoff_advisor.
		row(advisors, 0).findViewById(R.id.imgisadvisor).performClick();
		assertEquals(string(R.string.switchoff_advisor), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txttitle)).getText());
	}

	@Test
	public void addAdvisorsFromPhonebookSearchAndFacebookSendsTheCheckedRequests() throws Exception {
		// Only Ann's phonebook number matches a stored user, Ann with 5550002. The list therefore
		// shows Ann plus the footer: two rows.
		contacts("Ann", "+1 555-0002", "Zed", "999");
		user("Me", "5550001");
		user("Ann", "5550002");
		user("Sam", "777");
		Store.User fay = store.createFacebookUser("Fay", "fay@x.org", "fb42", "");
		Store.User flo = store.createFacebookUser("Flo", "flo@x.org", "fb43", "");
		signIn("me@x.org", "pw");
		final LGOMAddAdvisorActivity screen = launch(LGOMAddAdvisorActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.advisorsListView);
		awaitRows(list, 2);
		assertEquals("Ann", rowText(list, 0, R.id.txtadvName));

		// The search icon shows the search field. "sa" finds Sam, who is not in the phonebook.
		screen.getHeaderView().findViewById(R.id.imgSearch).performClick();
		((TextView) screen.findViewById(R.id.edtSearch)).setText("sa");
		screen.findViewById(R.id.btnSearch).performClick();
		awaitText(list, 0, R.id.txtadvName, "Sam");

		// The Facebook account lists friends fb42 and fb43, which belong to Fay and Flo. Their two
		// rows plus the footer make three.
		LoginManager.setAccount(new JSONObject().put("id", "fb1"),
				new JSONArray().put(new JSONObject().put("id", "fb42")).put(new JSONObject().put("id", "fb43")));
		screen.findViewById(R.id.btnFacebook).performClick();
		awaitRows(list, 3);
		assertEquals("Flo", rowText(list, 1, R.id.txtadvName));
		// Tapping rows 0 and 1 checks Fay and Flo. Done sends each a request, and the screen
		// closes once the alert is answered.
		row(list, 0).performClick();
		row(list, 1).performClick();
		screen.findViewById(R.id.btnDone).performClick();
		ok(string(R.string.advisor_request_sent));
		assertTrue(screen.isFinishing());
		assertEquals(1, store.pendingRequests(fay).size());
		assertEquals(1, store.pendingRequests(flo).size());
	}

	@Test
	public void inviteFriendsListsSectionsJumpsByIndexAndTextsTheCheckedNumbers() throws Exception {
		// The phonebook holds seven contacts. Eve's number 555 belongs to an advisor passed in
		// through IN_MYADVISORS, so she is left out of the list.
		contacts("Finn", "666", "bob", "222", "Carol", "333", "Eve", "555", "Alice", "111", "7-Eleven", "777", "Dan", "444");
		HashMap<String, String> advisor = new HashMap<String, String>();
		advisor.put("phone", "555");
		ArrayList<HashMap<String, String>> myAdvisors = new ArrayList<HashMap<String, String>>(Arrays.asList(advisor));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LGOMInviteFriendsActivity.class);
		LGOMInviteFriendsActivity screen = launch(LGOMInviteFriendsActivity.class, intent.putExtra("IN_MYADVISORS", myAdvisors));
		final ListView list = (ListView) screen.findViewById(R.id.friendslistView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// The name starting with a digit is grouped under "#", which comes first. The other names
		// are grouped by first letter ignoring case, so "bob" falls under B.
		String[] rows = { "#", "7-Eleven", "A", "Alice", "B", "bob", "C", "Carol", "D", "Dan", "F", "Finn" };
		for (int i = 0; i < rows.length; i++) {
			AlphabetListAdapter.Row row = (AlphabetListAdapter.Row) list.getAdapter().getItem(i);
			assertEquals(rows[i], row instanceof AlphabetListAdapter.Section ? ((AlphabetListAdapter.Section) row).text
					: ((AlphabetListAdapter.Item) row).text.get("name"));
		}
		LinearLayout index = (LinearLayout) screen.findViewById(R.id.sideIndex);
		// The side index holds one entry per section: #, A, B, C, D and F. Entry 3 is C, and
		// tapping it scrolls the C section row at position 6 to the top.
		assertEquals(6, index.getChildCount());
		assertEquals("C", ((TextView) index.getChildAt(3)).getText());
		index.getChildAt(3).performClick();
		awaitText(list, 6, R.id.txtSection, "C");
		assertEquals(6, list.getFirstVisiblePosition());

		TextView options = (TextView) screen.getHeaderView().findViewById(R.id.txtOptions);
		// Select all checks every row and turns the caption into deselect.
		options.performClick();
		assertEquals(string(R.string.deselect), options.getText());
		screen.findViewById(R.id.btnDone).performClick();
		confirm();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// After confirmation, the SMS goes to every checked number in list order, with the default
		// invite text and the share link.
		assertEquals("smsto:777;111;222;333;444;666", sms.getDataString());
		assertEquals(string(R.string.invitefriends_msg) + "\nhttp://www.app-share.example/shareapp/", sms.getStringExtra("sms_body"));

		// Deselecting and then tapping Carol's row at position 7 leaves only her checked. The
		// message dialog sends the typed text in place of the default, with the link still
		// appended.
		options.performClick();
		assertEquals(string(R.string.select_all), options.getText());
		row(list, 7).findViewById(R.id.txtRow).performClick();
		screen.findViewById(R.id.btnDone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edtMessage)).setText("Join me");
		dialog.findViewById(R.id.btnOk).performClick();
		sms = nextStarted();
		assertEquals("smsto:333", sms.getDataString());
		assertEquals("Join me\nhttp://www.app-share.example/shareapp/", sms.getStringExtra("sms_body"));

		screen.findViewById(R.id.btnFacebook).performClick();
		// The Facebook invite shows this alert because Messenger is not installed on the device.
		awaitDialog("To invite your friends via Facebook to try LGOM you need the Facebook Messenger installed on your phone.");
	}

	@Test
	public void thePhonebookTabTappedWhileTheContactsLoadAddsNoSecondCopy() throws Exception {
		contacts("Alice", "111", "bob", "222");
		// The semaphore starts with no permits, so the first phonebook load blocks. Tapping the
		// tab then starts a second load while the first is held. Two permits let both loads run.
		Contacts.reads = new Semaphore(0);
		LGOMInviteFriendsActivity screen = launch(LGOMInviteFriendsActivity.class);
		screen.findViewById(R.id.btnPhonebook).performClick();
		Contacts.reads.release(2);
		// Waits until both queries have taken their permits, then sleeps so both loads can finish
		// before the rows are counted.
		while (Contacts.reads.availablePermits() > 0) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
		// Sections A and B, one row for each contact, and the footer.
		awaitRows((ListView) screen.findViewById(R.id.friendslistView), 5);
	}

	private String png(int color) throws Exception {
		// Draws a 40 by 30 bitmap of one colour, encodes it as PNG, saves it in the store and
		// returns the saved name for use in posts.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return store.saveFile("image.png", out.toByteArray());
	}

	private static int shownColor(ListView list, int position) {
		BitmapDrawable image = (BitmapDrawable) ((ImageView) row(list, position).findViewById(R.id.imgfeed)).getDrawable();
		// Reads pixel (1, 1) of the row's feed image. It is 0 while no drawable is set, which the
		// wait below treats as not yet loaded.
		return image == null ? 0 : image.getBitmap().getPixel(1, 1);
	}

	/**
	 * Native graphics mode gives bitmaps real pixels, so the PNG round trip keeps the colour that
	 * shownColor reads.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void friendsFeedShowsAdvisorsPostsWithTheirImageAndOpensTheProfile() throws Exception {
		Store.User me = user("Me", "5550001");
		Store.User ann = user("Ann", "5550002");
		store.addAdvisorLink(me.id, ann.id, true);
		// A post by someone who is not my advisor must not show. Ann has two posts, and the
		// compare post has its first image, green, confirmed as the choice.
		store.createPost(user("Stranger", "5550009"), "not mine", 60, Arrays.asList(png(Color.BLACK)), null);
		store.createPost(ann, "one", 60, Arrays.asList(png(Color.RED)), null);
		Store.Post compare = store.createPost(ann, "two", 60, Arrays.asList(png(Color.GREEN), png(Color.BLUE)), null);
		store.confirmChoice(ann, compare.id, "1", String.valueOf(compare.images.get(0).id));
		signIn("me@x.org", "pw");
		LGOMFriendsFeedsActivity screen = launch(LGOMFriendsFeedsActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.feedsListView);
		awaitRows(list, 2);
		assertEquals("Ann", rowText(list, 0, R.id.txtuserName));
		assertEquals("0 Helps / 2 Posts", rowText(list, 0, R.id.txtpostshelps));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shownColor(list, 0) != 0 && shownColor(list, 1) != 0;
			}
		});
		// Row 0 is the later compare post, shown with its confirmed green image. Row 1 is the
		// first post, in red.
		assertEquals(Color.GREEN, shownColor(list, 0));
		assertEquals(Color.RED, shownColor(list, 1));

		row(list, 1).performClick();
		Intent profile = nextStarted();
		assertEquals(LGOMProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen receives Ann's id as a string extra.
		assertEquals(String.valueOf(ann.id), profile.getStringExtra("IN_USERID"));
	}

	private static void deviceAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Sets the last known GPS location that the screens read from the shadow LocationManager.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void friendsNearbyFromTheSideMenuListsAdvisorsNearTheDevice() throws Exception {
		Store.User me = user("Me", "5550001");
		Store.User ann = user("Ann", "5550002");
		Store.User bob = user("Bob", "5550003");
		store.addAdvisorLink(me.id, ann.id, true);
		store.addAdvisorLink(me.id, bob.id, true);
		// Ann is a short distance from the device's position below, and Bob is far from it, so
		// only Ann is listed.
		store.setPosition(ann, 48.1, 11.5);
		store.setPosition(bob, 40.4, -3.7);
		signIn("me@x.org", "pw");
		deviceAt(48.2, 11.6);
		LGOMFriendsFeedsActivity feed = launch(LGOMFriendsFeedsActivity.class);
		feed.getHeaderView().findViewById(R.id.imgSideMenu).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstSideMenu);
		// Menu row 3 is friends nearby. performItemClick accepts a null view here.
		menu.performItemClick(null, 3, 3);
		LGOMFriendsNearbyActivity screen = launch(LGOMFriendsNearbyActivity.class, awaitStarted());
		ListView list = (ListView) screen.findViewById(R.id.nearbyListView);
		awaitRows(list, 1);
		assertEquals("Ann", rowText(list, 0, R.id.txtadvName));
		// The advisor's coordinates are shown to four decimals.
		assertEquals("48.1000, 11.5000", rowText(list, 0, R.id.txtadvLocation));
		assertEquals(View.GONE, screen.findViewById(R.id.txtEmpty).getVisibility());

		row(list, 0).performClick();
		assertEquals(String.valueOf(ann.id), nextStarted().getStringExtra("IN_USERID"));
	}

	@Test
	public void friendsNearbyWithoutLocationOrAdvisorShowsTheEmptyText() throws Exception {
		Store.User me = user("Me", "5550001");
		signIn("me@x.org", "pw");
		LGOMFriendsNearbyActivity screen = launch(LGOMFriendsNearbyActivity.class);
		// With no known location, the screen shows location_unavailable and sends no position, so
		// Me's latitude stays null.
		assertEquals(string(R.string.location_unavailable), text(screen, R.id.txtEmpty));
		assertNull(me.latitude);

		deviceAt(48.2, 11.6);
		final LGOMFriendsNearbyActivity located = launch(LGOMFriendsNearbyActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return located.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(string(R.string.no_advisors_nearby), text(located, R.id.txtEmpty));
		// With a known location, the server stores the device's latitude for Me, and having no
		// advisors gives the no_advisors_nearby text.
		assertEquals(48.2, me.latitude, 1e-9);
	}

	@Test
	public void withoutASessionTheScreensShowTheirEmptyStates() throws Exception {
		// Nobody is signed in here, so each screen's server call finds no session and shows its
		// empty state.
		final LGOMMyAdvisorsActivity advisors = launch(LGOMMyAdvisorsActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return advisors.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, advisors.findViewById(R.id.advisorsListView).getVisibility());
		assertEquals(View.GONE, advisors.findViewById(R.id.slidingDrawer).getVisibility());

		contacts("Ann", "5550002");
		final LGOMAddAdvisorActivity add = launch(LGOMAddAdvisorActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Add advisor shows lnrEmpty even though the phonebook has a contact, since
				// nothing can be matched without a session.
				return add.findViewById(R.id.lnrEmpty).getVisibility() == View.VISIBLE;
			}
		});

		launch(LGOMFriendsFeedsActivity.class);
		awaitDialog(string(R.string.no_content_found));
	}
}
