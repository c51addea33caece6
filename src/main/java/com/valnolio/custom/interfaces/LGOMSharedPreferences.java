/*
 * String constants grouped under one interface. Two name user details and user settings. The rest
 * name single entries: first-visit and pending flags, logout state, a login request object, GCM
 * registration id, error-dialog and app-version values, client domain, username, password, and
 * normal and compare media paths and modes.
 */
package com.valnolio.custom.interfaces;

public interface LGOMSharedPreferences {

	static public final String SP_USER_DETAILS = "userdetails";
	static public final String SP_USER_SETTINGS = "usersettings";
	static public final String SP_ISAPPFIRSTVISIT = "appfirstvisit";
	static public final String SP_ISHOMEFIRSTVISIT = "homefirstvisit";
	static public final String SP_ISPROFILEUPDATED = "profileupdated";
	static public final String SP_ISPENDINGVERDICTS = "ispendingverdicts";
	static public final String SP_ISPENDINGREQESTS = "ispendingrequest";
	static public final String SP_ISLOGOUT = "isLoggedOut";
	static public final String SP_LOGIN_REQ_OBJECT = "loginReqObject";
	static public final String SP_GCM_REGID = "gcmRegId";
	static public final String SP_GCM_ERROR_DIALOG = "gcmErrorDialog";
	static public final String SP_GCM_APP_VERSION = "gcmAppVersion";
	static public final String SP_CLIENT_DOMAIN = "clientDomain";
	static public final String SP_USERNAME = "userName";
	static public final String SP_PASSWORD = "password";
	static public final String SP_NORMALVIDEOPATH = "normalvideopath";
	static public final String SP_NORMALIMAGEPATH = "normalimagepath";
	static public final String SP_INNORMALMODE = "innormalmode";
	static public final String SP_INCOMPAREMODE = "incomparemode";
	static public final String SP_COMPAREIMAGEPATH = "compareimagepath";

}
