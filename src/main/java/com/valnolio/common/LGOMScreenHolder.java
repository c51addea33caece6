/*
 * Maps menu captions to fully qualified activity class names in one shared static map, filled by
 * an instance initializer when the class loads.
 */
package com.valnolio.common;

import java.util.HashMap;

public class LGOMScreenHolder {
	public static HashMap<String, String> originalScreens = new HashMap<String, String>() {
		{
			put("Home", "com.valnolio.components.LGOMHomeActivity");
			put("Friends Feed", "com.valnolio.components.LGOMFriendsFeedsActivity");
			put("Verdicts", "com.valnolio.components.LGOMVerdictsListActivity");
			put("Friends Nearby", "com.valnolio.components.LGOMFriendsNearbyActivity");
			put("Profile", "com.valnolio.components.LGOMProfileActivity");
			put("Settings", "com.valnolio.components.LGOMSettingsActivity");
			put("Invite Friends", "com.valnolio.components.LGOMInviteFriendsActivity");
			put("Help", "com.valnolio.components.LGOMHelpActivity");
			// Logout maps to null, so get returns null for it and for an unknown caption alike;
			// only containsKey tells them apart. HashMap iteration does not follow this put order.
			put("Logout", null);
		}
	};
}
