/*
 * Signs a stored user in, marks the preferences as logged in and opens the home screen. It then
 * taps each header side-menu row in turn and checks which screen, if any, was started. Next it
 * checks Logout: login is started, home finishes, isLoggedOut is set and the session cookie is
 * cleared. Finally it checks that a fresh splash screen goes straight to login without signing in
 * again.
 */
package com.valnolio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.components.LGOMFriendsFeedsActivity;
import com.valnolio.components.LGOMFriendsNearbyActivity;
import com.valnolio.components.LGOMHelpActivity;
import com.valnolio.components.LGOMHomeActivity;
import com.valnolio.components.LGOMInviteFriendsActivity;
import com.valnolio.components.LGOMLoginActivity;
import com.valnolio.components.LGOMProfileActivity;
import com.valnolio.components.LGOMSettingsActivity;
import com.valnolio.components.LGOMSplashActivity;
import com.valnolio.components.LGOMVerdictsListActivity;
import com.valnolio.weservice.LGOMWebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The header's side menu opens each screen; Logout returns to login and ends auto login. */
public class SideMenuTest extends AppTestBase {

	@Test
	public void eachEntryOpensItsScreenAndLogoutEndsTheSession() throws Exception {
		store.createUser("Gil", "gil@example.com", "+1", "5551234", "secret", null);
		signIn("gil@example.com", "secret");
		SmartApplication.writeSharedPreferences("isLoggedOut", false);
		SmartApplication.writeSharedPreferences("homefirstvisit", true);
		LGOMHomeActivity home = launch(LGOMHomeActivity.class);

		// Index i is the menu row position. Row 0 is Home, which starts nothing while on the home
		// screen, hence null. Rows 1 to 7 follow the menu order.
		Class<?>[] screens = { null, LGOMFriendsFeedsActivity.class, LGOMVerdictsListActivity.class,
				LGOMFriendsNearbyActivity.class, LGOMProfileActivity.class, LGOMSettingsActivity.class,
				LGOMInviteFriendsActivity.class, LGOMHelpActivity.class };
		for (int i = 0; i < screens.length; i++) {
			choose(home, i);
			Intent started = nextStarted();
			// nextStarted takes one started intent off the queue per call, so each check sees only
			// the launch made by that row's tap.
			assertEquals(screens[i] == null ? null : screens[i].getName(), started == null ? null : started.getComponent().getClassName());
		}
		// From any other screen, row 0 is captioned Home and does start the home screen.
		assertEquals("Home", choose(launch(LGOMHelpActivity.class), 0));
		assertEquals(LGOMHomeActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Row 8 is Logout, one past the rows covered by the loop.
		choose(home, 8);
		assertEquals(LGOMLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertTrue(SmartApplication.readSharedPreferences().getBoolean("isLoggedOut", false));
		assertNull(LGOMWebService.cookies);

		launch(LGOMSplashActivity.class);
		assertEquals(LGOMLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Idling the main looper and then finding nothing more started shows that the splash did
		// not run a saved-login sign-in after logout.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		assertNull(LGOMWebService.cookies);
	}

	/** Opens the side menu from the header, taps the row at position and answers its caption. */
	private static String choose(LGOMSuperMaster screen, int position) {
		// The header's imgSideMenu button opens the menu as a dialog, so getLatestDialog returns
		// it.
		screen.getHeaderView().findViewById(R.id.imgSideMenu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView list = (ListView) menu.findViewById(R.id.lstSideMenu);
		// The caption is read before the click, while the adapter is still reachable through the
		// open dialog.
		String caption = (String) list.getAdapter().getItem(position);
		// performItemClick needs a row view, so one is built from the adapter. The position is
		// also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idling runs the work the click posted, including dismissing the menu, before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!menu.isShowing());
		return caption;
	}
}
