/*
 * Drives the profile screen against the test server's store. seed builds a fixed set of users,
 * posts, choices, advisor links and a vote, then signs Ann in. Each test launches the screen and
 * waits until the server's figures appear before checking them. The tests cover Ann's own profile
 * (cached figures first, then fresh ones, and Edit), Bob's profile (his figures, call and SMS),
 * and the upgrade. The upgrade is paid only once a purchase result under the billing request code
 * reaches the activity.
 */
package com.valnolio.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.valnolio.AppTestBase;
import com.valnolio.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Own and other profiles with their figures, call and SMS, and the upgrade through billing. */
public class ProfileTest extends AppTestBase {

	/**
	 * me is Ann, who is signed in. bob is the profile that the second test opens.
	 */
	private Store.User me, bob;

	private void seed() throws Exception {
		me = store.createUser("Ann", "ann@example.com", "+44", "7700900111", "secret", "");
		bob = store.createUser("Bob", "bob@example.com", "+1", "5550100", "secret", "");
		Store.User cy = store.createUser("Cy", "cy@example.com", "+1", "5550101", "secret", "");
		String file = store.saveFile("p.jpg", new byte[] { 1 });
		// Bob's three posts get the choices "1", "1" and "0". This matches the 3 posts, 2 bought
		// and 1 not bought that his profile shows later.
		for (String chose : new String[] { "1", "1", "0" }) {
			Store.Post p = store.createPost(bob, "shirt", 60, Arrays.asList(file), null);
			store.confirmChoice(bob, p.id, chose, "0");
		}
		// Both links have Bob as the second id, matching the "advising 2 people" and the two-entry
		// grid on his profile. Ann's own profile shows 0.
		store.addAdvisorLink(me.id, bob.id, true);
		store.addAdvisorLink(cy.id, bob.id, true);
		Store.Post own = store.createPost(me, "hat", 60, Arrays.asList(file), null);
		// Bob's vote on Ann's only post gives him the 1 help his profile shows. Ann has 1 post and
		// 0 helps.
		store.vote(bob, "1", String.valueOf(own.images.get(0).id), "yes");
		// Signing in comes last, so the store is complete before any screen asks the server.
		signIn("ann@example.com", "secret");
	}

	/**
	 * Builds a condition for waitFor that is true once the view's text equals value.
	 */
	private static Callable<Boolean> shows(final Activity a, final int id, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(text(a, id));
			}
		};
	}

	@Test
	public void ownProfileShowsTheCachedCopyThenTheServersFiguresAndEditOpensTheEditor() throws Exception {
		seed();
		LGOMProfileActivity first = launch(LGOMProfileActivity.class);
		waitFor(shows(first, R.id.txtpostscount, "1"));
		SeekBar bar = (SeekBar) first.findViewById(R.id.skProgress);
		// Ann has confirmed no choice of her own, and her bar reads 50 of 100. Bob's, with three
		// posts and two "1" choices, reads 2 of 3.
		assertEquals(100, bar.getMax());
		assertEquals(50, bar.getProgress());
		assertEquals("advising 0 people", text(first, R.id.txtadvicingpeoplecount));
		// Call and SMS are hidden on one's own profile.
		assertEquals(View.GONE, first.findViewById(R.id.btnCall).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.btnSms).getVisibility());

		// After the first screen has shown 1 post, the server now holds 2, so a stale value and a
		// fresh one can be told apart.
		store.createPost(me, "scarf", 60, Arrays.asList(store.saveFile("q.jpg", new byte[] { 1 })), null);
		LGOMProfileActivity second;
		synchronized (store) {
			// the server waits for the store, so the screen shows what it had before the answer
			second = launch(LGOMProfileActivity.class);
			// The server can't answer until this block releases the store's lock, so this "1" can
			// only be the copy kept from the first screen.
			assertEquals("1", text(second, R.id.txtpostscount));
		}
		// Once the lock is released, the server's answer replaces the cached count with 2.
		waitFor(shows(second, R.id.txtpostscount, "2"));
		assertEquals("Ann", text(second, R.id.txtusername));
		assertEquals("0", text(second, R.id.txthelpscount));

		// The edit control sits in the header. It is visible here but GONE on Bob's profile.
		View edit = second.getHeaderView().findViewById(R.id.txtOptions);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		Intent editor = nextStartedOf(LGOMUpdateProfileActivity.class);
		// The editor gets the user's details as a serializable map under IN_USERDETAILS.
		HashMap<?, ?> details = (HashMap<?, ?>) editor.getSerializableExtra("IN_USERDETAILS");
		assertEquals("ann@example.com", details.get("email"));
		assertEquals("+44", details.get("countryCode"));
	}

	@Test
	public void anotherUsersProfileShowsTheirFiguresAndCallsOrTextsTheirNumber() throws Exception {
		seed();
		LGOMProfileActivity own = launch(LGOMProfileActivity.class);
		own.gotoProfile(String.valueOf(bob.id));
		// gotoProfile only records a started intent. The test checks its target and launches it as
		// a new screen.
		LGOMProfileActivity profile = launch(LGOMProfileActivity.class, nextStartedOf(LGOMProfileActivity.class));
		waitFor(shows(profile, R.id.txtusername, "Bob"));
		assertEquals("1", text(profile, R.id.txthelpscount));
		assertEquals("3", text(profile, R.id.txtpostscount));
		assertEquals("2", text(profile, R.id.txtboughtscount));
		assertEquals("1", text(profile, R.id.txtnoboughtscount));
		SeekBar bar = (SeekBar) profile.findViewById(R.id.skProgress);
		// The maximum is Bob's 3 posts and the progress his 2 "1" choices.
		assertEquals(3, bar.getMax());
		assertEquals(2, bar.getProgress());
		assertEquals("advising 2 people", text(profile, R.id.txtadvicingpeoplecount));
		assertEquals(2, ((GridView) profile.findViewById(R.id.advisorsCountLayout)).getAdapter().getCount());
		assertEquals(View.GONE, profile.getHeaderView().findViewById(R.id.txtOptions).getVisibility());

		profile.findViewById(R.id.btnCall).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is the country code "+1" followed directly by the phone "5550100".
		assertEquals("tel:+15550100", call.getDataString());
		profile.findViewById(R.id.btnSms).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:+15550100", sms.getDataString());
	}

	@Test
	public void upgradeStaysUnpaidUntilAPurchaseCompletesThenTheAccountIsPremium() throws Exception {
		seed();
		LGOMProfileActivity profile = launch(LGOMProfileActivity.class);
		waitFor(shows(profile, R.id.txtusername, "Ann"));
		// The dialog's OK calls BillingProcessor.purchase, which reports BILLING_UNAVAILABLE and
		// buys nothing.
		profile.findViewById(R.id.btnupgrade).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		// Runs the work posted to the main looper, so the checks below see its effects.
		shadowOf(getMainLooper()).idle();
		assertFalse(store.user(me.id).premium);
		assertEquals("0", profile.getUserDetails().getString("isPremiumUser"));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnupgrade).getVisibility());

		// handleActivityResult completes a purchase only for RESULT_OK under PURCHASE_REQUEST_CODE
		// with EXTRA_PRODUCT_ID set. Here that extra is the app's own product id.
		Intent result = new Intent().putExtra(BillingProcessor.EXTRA_PRODUCT_ID, profile.getString(R.string.product_id));
		shadowOf(profile).callOnActivityResult(BillingProcessor.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, result);
		// The neutral button of the success dialog has to be pressed before the account update is
		// checked.
		awaitDialog(string(R.string.upgrade_successfully)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		// The server's store, the screen's cached details ("1") and the buttons all change
		// together.
		assertTrue(store.user(me.id).premium);
		assertEquals("1", profile.getUserDetails().getString("isPremiumUser"));
		assertEquals(View.GONE, profile.findViewById(R.id.btnupgrade).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnnoupgrade).getVisibility());
	}

	/** The next started screen, which must be cls. */
	private static Intent nextStartedOf(Class<?> cls) {
		// Each call takes the next recorded start, so calls must follow the order in which screens
		// were started.
		Intent intent = nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
