package com.valnolio.oauth;

import android.content.Context;
import android.os.AsyncTask;

import com.valnolio.Smart.SmartApplication;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.ProgressListener;
import com.valnolio.weservice.ResponseValidator;
import com.valnolio.weservice.WebCallListener;

import org.json.JSONObject;

/**
 * Signs the user in (password, saved login, Facebook) and asks for a forgotten password. A 200
 * sign-in keeps "userdetails", "usersettings" and "loginReqObject" in the app's preferences; the
 * outcome is read back through ResponseValidator's response code and error message.
 */
public class LGOMOauth extends ResponseValidator {
	/**
	 * The service's task names and taskData keys.
	 */
	private final String LOGIN 					= "login";
	private final String REGISTRATION			= "registration";
	private final String FORGOTPASSWORD			= "forgotPassword";
	private final String USERNAME 				= "username";
	private final String PASSWORD 				= "password";
	private final String EMAIL 					= "email";
	private final String FB 					= "fb";
	private final String FBID 					= "fbID";
	private final String AVATAR 				= "avatar";
	private final String DEVICETOKEN 			= "devicetoken";
	private final String TYPE 					= "deviceType";

	private Context mContext;

	private LGOMOauth(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * A new instance for context, so each sign-in keeps its own response code and message.
	 */
	public static LGOMOauth getInstance(Context context) {
		return new LGOMOauth(context);
	}

	/**
	 * Signs in again with the saved login taskData text.
	 */
	public void autoLogin(String loginParams, WebCallListener target) {
		// loginParams is both sent and, on a 200, saved again as loginReqObject.
		send(LOGIN, loginParams, loginParams, target);
	}

	public void authenticateUser(String user, String password, String fb, WebCallListener target) {
		JSONObject object = new JSONObject();
		try {
			object.put(USERNAME, user);
			object.put(PASSWORD, password);
			object.put(FB, fb);
			object.put(DEVICETOKEN, getDeviceUDID(mContext));
			object.put(TYPE, "android");
		} catch (Throwable t) {}
		send(LOGIN, object.toString(), object.toString(), target);
	}

	/**
	 * Signs in with the Facebook profile's id; 403 when no user has it yet.
	 */
	public void authenticateFbUser(JSONObject profile, String email, String fb, WebCallListener target) {
		JSONObject object = fbLogin(profile, email, fb);
		send(LOGIN, object.toString(), object.toString(), target);
	}

	/**
	 * Registers the Facebook profile and signs it in; the Facebook login is kept for autoLogin.
	 */
	public void authenticateUserWithFacebook(JSONObject profile, String email, String imageUrl, WebCallListener target) {
		JSONObject object = new JSONObject();
		try {
			object.put(USERNAME, profile.getString("name"));
			object.put(EMAIL, email);
			object.put(FBID, profile.getString("id"));
			object.put(AVATAR, imageUrl);
			object.put(DEVICETOKEN, getDeviceUDID(mContext));
			object.put(TYPE, "android");
		} catch (Throwable t) {}
		// The saved login is the fbLogin object with fb "1", not the registration data. A later
		// autoLogin therefore signs in by Facebook id instead of registering again.
		send(REGISTRATION, object.toString(), fbLogin(profile, email, "1").toString(), target);
	}

	/**
	 * 200 when the address is registered, else 400.
	 */
	public void forgetPassword(String email, WebCallListener target) {
		JSONObject object = new JSONObject();
		try {
			object.put(EMAIL, email);
		} catch (Throwable t) {}
		// With a null loginReqObject, nothing is written to preferences even on a 200.
		send(FORGOTPASSWORD, object.toString(), null, target);
	}

	private JSONObject fbLogin(JSONObject profile, String email, String fb) {
		JSONObject object = new JSONObject();
		try {
			object.put(EMAIL, email);
			// A profile without "id" throws here, so the keys after it (fb, devicetoken,
			// deviceType) are left out.
			object.put(FBID, profile.getString("id"));
			object.put(FB, fb);
			object.put(DEVICETOKEN, getDeviceUDID(mContext));
			object.put(TYPE, "android");
		} catch (Throwable t) {}
		return object;
	}

	/**
	 * Sends task with taskData; on a 200 that signs in (loginReqObject not null) the user's details,
	 * settings and loginReqObject are kept. Progress and results arrive on the UI thread through
	 * target.
	 */
	private void send(final String task, final String taskData, final String loginReqObject, final WebCallListener target) {
		// data passed to target is always null; the Boolean result arrives as extraData.
		new AsyncTask<Void, Integer, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				LGOMWebService ws = new LGOMWebService(mContext);
				ws.reset();
				ws.addWSParam("task", task);
				ws.addWSParam("taskData", taskData);
				ws.WSCall(new ProgressListener() {
					@Override
					public void transferred(long num) {
						// The upload is capped at 95 so that 100 is reported only by
						// onPostExecute, after the answer has been read and validated.
						if(num>=100)publishProgress(95);
						else publishProgress((int)num);
					}
				});

				// A failed answer returns before anything is stored.
				if (!validateResponse(ws.getJsonObject())) {
					return false;
				}
				if (loginReqObject != null) {
					try {
						JSONObject userDetail = ws.getJsonObject().getJSONObject("userDetail");
						SmartApplication.writeSharedPreferences("userdetails", userDetail.toString());
						// Writes happen in this order. A missing "settings" leaves userdetails
						// saved without usersettings or loginReqObject, and the call still returns
						// true.
						SmartApplication.writeSharedPreferences("usersettings", userDetail.getJSONObject("settings").toString());
						SmartApplication.writeSharedPreferences("loginReqObject", loginReqObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				target.onProgressUpdate(progress[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				target.onProgressUpdate(100);
				// Code and message are those kept by validateResponse on this instance during
				// doInBackground.
				target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
			}

		}.execute();
	}
}
