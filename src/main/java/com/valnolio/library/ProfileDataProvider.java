/*
 * Fetches, updates and upgrades the user profile through the web service, and reads the locally
 * cached profile rows. These tasks call the provider's own validateResponse, getResponseCode and
 * getErrorMessage, so the code and message come from state held on this instance. That state is
 * shared by every call made through the same instance. A userId of "0" means the user's own
 * profile: cached rows are delivered first, no userID is sent, and a valid response is written to
 * the userProfile cache table.
 */
package com.valnolio.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.valnolio.caching.LGOMCaching;
import com.valnolio.common.LGOMPagingProvider;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.ProgressListener;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Data provider for Profile module 
 */

public class ProfileDataProvider extends LGOMPagingProvider {

	private final String USERS = "users";
	private final String GETPROFILE = "getUserProfile";
	private final String UPDATEPROFILE = "updateProfile";
	private final String UPGRADEPROFILE = "upgradeAccount";
	private final String PHONE = "phoneno";
	private final String COUNTRYCODE = "countryCode";
	private final String USERNAME = "userName";
	private final String PASSWORD = "password";
	private final String EMAIL = "email";
	private final String USERID =  "userID";
	private final String TABLENAMEUSERPROFILE = "userProfile";
	/**
	 * Used by the tasks to build web service and cache helpers, and by getUserProfileDB.
	 */
	private Context mContext;

	public ProfileDataProvider(Context context) {
		super(context);
		mContext = context;
	}

	public void getUserDetails(final String userId,
			final WebCallListener target) {
		// Created on the calling thread and captured by the task, which resets and fills it in
		// doInBackground.
		final LGOMWebService iw = new LGOMWebService(mContext);
		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			@Override
			protected void onPreExecute() {
				// own profile: deliver the cached copy first
				if (userId.equals("0")) {
					try {
						ArrayList<HashMap<String, String>> profileData = getUserProfileDB();
						if (profileData != null) {
							target.onCallComplete(200,
									getErrorMessage(), profileData, null);
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {
				iw.reset();
				iw.addWSParam("extName", "lgom");
				iw.addWSParam("extView", USERS);
				iw.addWSParam("extTask", GETPROFILE);
				JSONObject taskData = new JSONObject();
				try {
					// Leaving out userID is how "0" asks for the caller's own profile.
					if (!userId.equals("0")) {
						taskData.put(USERID, userId);
					}

				} catch (Exception e) {

				}
				iw.addWSParam("taskData", taskData);

				iw.WSCall(new ProgressListener() {
					@Override
					public void transferred(long num) {
						if (num >= 100)
							target.onProgressUpdate(95);
						else
							target.onProgressUpdate((int) num);
					}
				});
				try {

					if (validateResponse(iw.getJsonObject())) {

						LGOMCaching ic = new LGOMCaching(mContext);
						// For "0" the userDetail object is cached with the flag true into
						// userProfile and the cached rows are returned. Any other id is only
						// parsed, not stored. A missing userDetail key throws, which is caught
						// below, and the result becomes null.
						return (userId.equals("0")) ? ic.cacheData(
								iw.getJsonObject().getJSONObject("userDetail"),
								true, TABLENAMEUSERPROFILE) :
									ic.parseData(iw.getJsonObject().getJSONObject("userDetail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
				super.onPostExecute(result);
				target.onProgressUpdate(100);
				// Delivers the code and message left on this provider by validateResponse,
				// together with the rows or null.
				target.onCallComplete(getResponseCode(), getErrorMessage(),
						result, false);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			asynctask.execute();
	}

	// upgradeprofile

	public void upgradeprofile(final WebCallListener target) {

		// Sends an empty taskData under upgradeAccount. The Boolean passed to the listener is the
		// value returned below.
		AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				LGOMWebService iw = new LGOMWebService(mContext);
				iw.reset();
				iw.addWSParam("extName", "lgom");
				iw.addWSParam("extView", USERS);
				iw.addWSParam("extTask", UPGRADEPROFILE);
				JSONObject taskData = new JSONObject();
				iw.addWSParam("taskData", taskData);
				iw.WSCall(new ProgressListener() {

					@Override
					public void transferred(long num) {
						if (num >= 100)
							target.onProgressUpdate(95);
						else
							target.onProgressUpdate((int) num);

					}
				});

				if (validateResponse(iw.getJsonObject())) {

				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				target.onProgressUpdate(100);
				target.onCallComplete(getResponseCode(), getErrorMessage(),
						null, result);
			}

		};
		// Runs through execute() with no executor branch; on Honeycomb and later that uses
		// AsyncTask's default serial executor.
		asynctask.execute();
	}

	public void updateUserProfile(final String imagePath,
			final String username, final String useremail,
			final String countryCode, final String phonenumber,
			final String password, final WebCallListener target) {

		// Sends the profile fields and, when given, a new image; the Boolean result is the value
		// returned at the end.
		AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				LGOMWebService iw = new LGOMWebService(mContext);
				iw.reset();
				iw.addWSParam("extName", "lgom");
				iw.addWSParam("extView", USERS);
				iw.addWSParam("extTask",
						UPDATEPROFILE);

				JSONObject taskData = new JSONObject();

				try {
					taskData.put(USERNAME, username);
					taskData.put(EMAIL, useremail);
					taskData.put(PHONE, phonenumber);
					taskData.put(COUNTRYCODE, countryCode);
					taskData.put(PASSWORD, password);

				} catch (Throwable t) {

				}
				iw.addWSParam("taskData", taskData);

				// A path that is null, empty or only whitespace counts as no image, and the
				// request is sent without a file.
				if (imagePath != null && imagePath.trim().length() > 0) {
					iw.WSCall(imagePath, new ProgressListener() {

						@Override
						public void transferred(long num) {
							if (num >= 100)
								target.onProgressUpdate(95);
							else
								target.onProgressUpdate((int) num);

						}
					});
				} else {
					iw.WSCall(new ProgressListener() {

						@Override
						public void transferred(long num) {
							if (num >= 100)
								target.onProgressUpdate(95);
							else
								target.onProgressUpdate((int) num);

						}
					});
				}

				// Only records the response code and message on this provider for onPostExecute.
				if (validateResponse(iw.getJsonObject())) {

				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				target.onProgressUpdate(100);
				target.onCallComplete(getResponseCode(), getErrorMessage(),
						null, result);
			}

		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			asynctask.execute();
	}

	/**
	 * Reads every row of the userProfile cache table. Any Throwable is printed and null is
	 * returned, which is why getUserDetails checks for null before using the rows.
	 */
	public ArrayList<HashMap<String, String>> getUserProfileDB() {
		ArrayList<HashMap<String, String>> returnarry = null;
		try {
			LGOMCaching ic = new LGOMCaching(mContext);
			returnarry = ic.getDataFromCache(TABLENAMEUSERPROFILE, "SELECT * FROM "
					+ TABLENAMEUSERPROFILE);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return returnarry;
	}
}
