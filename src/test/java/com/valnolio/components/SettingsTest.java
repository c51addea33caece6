/*
 * Stores two settings for Ann, signs her in, and reads the settings screen's eight toggles as a
 * string of 1s and 0s. Clicking twitter, pinterest and instagram shows that at most one network is
 * on at a time, and clicking the one that is on turns it off. Save in the header sends the
 * settings to the server's store and keeps a JSON copy in shared preferences, and a freshly opened
 * screen shows them again.
 */
package com.valnolio.components;

import static org.junit.Assert.assertEquals;

import android.widget.ToggleButton;

import com.valnolio.AppTestBase;
import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.Store;

/** The switches from the stored settings, the three networks excluding each other, and Save. */
public class SettingsTest extends AppTestBase {

	@Test
	public void switchesShowTheStoredSettingsNetworksExcludeEachOtherAndSaveStoresThem() throws Exception {
		Store.User me = store.createUser("Ann", "ann@example.com", "+44", "7700900111", "secret", "");
		Map<String, String> stored = new HashMap<String, String>();
		stored.put("showMyLiveLocation", "0");
		stored.put("instagram", "1");
		store.updateSettings(me, stored);
		signIn("ann@example.com", "secret");

		LGOMSettingsActivity settings = launch(LGOMSettingsActivity.class);
		// The live-location 0 and instagram 1 come from the stored settings. The other switches
		// are on except twitter and pinterest.
		assertEquals("10111001", switches(settings));

		// Turning twitter on turns instagram off.
		settings.findViewById(R.id.chktwitter).performClick();
		assertEquals("10111100", switches(settings));
		settings.findViewById(R.id.chkpinterest).performClick();
		assertEquals("10111010", switches(settings));
		// A second click on pinterest turns it off, leaving no network on.
		settings.findViewById(R.id.chkpinterest).performClick();
		assertEquals("10111000", switches(settings));
		settings.findViewById(R.id.chkinstagram).performClick();
		settings.findViewById(R.id.chkshowProfileInPublicSearch).performClick();
		// Instagram is back on and public search is off.
		assertEquals("00111001", switches(settings));

		settings.getHeaderView().findViewById(R.id.txtOptions).performClick();
		awaitDialog(string(R.string.settings_updated_successfully));
		// The store holds nine settings, including facebook=0, which has no switch on this screen.
		assertEquals("{showProfileInPublicSearch=0, showMyLiveLocation=0, sentAdviceAlert=1, votesColletedTimeUp=1, "
				+ "friendsUploadNewPost=1, facebook=0, twitter=0, pinterest=0, instagram=1}", store.user(me.id).settings.toString());
		// The app keeps the saved settings as JSON under "usersettings".
		JSONObject kept = new JSONObject(SmartApplication.readSharedPreferences().getString("usersettings", ""));
		assertEquals("0", kept.getString("showProfileInPublicSearch"));
		assertEquals("1", kept.getString("instagram"));
		assertEquals("00111001", switches(launch(LGOMSettingsActivity.class)));
	}

	/** The eight switches, top to bottom, as 1 (on) or 0 (off). */
	private static String switches(LGOMSettingsActivity settings) {
		// The order of the ids sets the order of the characters in the string.
		int[] ids = { R.id.chkshowProfileInPublicSearch, R.id.chkshowMyLiveLocation, R.id.chksentAdviceAlert,
				R.id.chkvotesColletedTimeUp, R.id.chkfriendsUploadNewPost, R.id.chktwitter, R.id.chkpinterest,
				R.id.chkinstagram };
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((ToggleButton) settings.findViewById(id)).isChecked() ? '1' : '0');
		}
		return s.toString();
	}
}
