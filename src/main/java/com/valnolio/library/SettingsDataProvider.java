/*
 * Saves the user's profile ID, privacy, notification and social-network settings on the server.
 * When the response is valid, the settings object it returns is stored in shared preferences under
 * "usersettings". The request runs on an AsyncTask with the same progress handling as the other
 * providers. The code and message reported come from this provider's own validateResponse state.
 */
package com.valnolio.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMPagingProvider;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.ProgressListener;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingsDataProvider extends LGOMPagingProvider {
	private final String UPDATESETTINGS = "updateSettings";
	private final String USER ="users";
	private Context mContext;
	public SettingsDataProvider(Context context) {
		super(context);
		mContext=context;
		
	}
	
	/**
	 * All values are sent as the strings given; the listener always receives a null list.
	 */
	public void updatesettings(final String profileID,final String showProfileInPublicSearch,final String showMyLiveLocation,final String sentAdviceAlert,final String votesColletedTimeUp,
			final String friendsUploadNewPost,final String facebook,final String twitter,final String pinterest,final String instagram,final WebCallListener target){
		
	AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {	

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			LGOMWebService iw = new LGOMWebService(mContext);
			iw.reset();

			iw.addWSParam("extName", "lgom");		
			iw.addWSParam("extView", USER);
			iw.addWSParam("extTask", UPDATESETTINGS);

			JSONObject taskData = new JSONObject();
			// If any put throws, the exception is swallowed and the request goes out with the keys
			// added so far.
			try {
				taskData.put("profileID", profileID);
				
				taskData.put("showProfileInPublicSearch", showProfileInPublicSearch);
				taskData.put("showMyLiveLocation", showMyLiveLocation);
				taskData.put("sentAdviceAlert", sentAdviceAlert);
				taskData.put("votesColletedTimeUp",votesColletedTimeUp);
				taskData.put("friendsUploadNewPost", friendsUploadNewPost);
				taskData.put("facebook", facebook);
				taskData.put("twitter", twitter);
				taskData.put("pinterest", pinterest);
				taskData.put("instagram", instagram);
				
			} catch (Throwable t) {

			}
			iw.addWSParam("taskData", taskData);

			iw.WSCall(new ProgressListener() {

				@Override
				public void transferred(long num) {
					// Reports 95 for transfer values of 100 or more, leaving 100 to onPostExecute.
					if (num >= 100)
						target.onProgressUpdate(95);
					else
						target.onProgressUpdate((int) num);

				}
			});
			try {
				// The settings are read from userDetail.settings in the response. If either key is
				// missing, getJSONObject throws, the exception is swallowed, and the saved
				// preference stays as it was.
				if (validateResponse(iw.getJsonObject())) {
					SmartApplication.writeSharedPreferences("usersettings", iw.getJsonObject()
			                   .getJSONObject("userDetail").getJSONObject("settings").toString());

				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			target.onProgressUpdate(100);
			// Runs on the UI thread with the code and message stored by validateResponse above.
			target.onCallComplete(getResponseCode(), getErrorMessage(), result,
					false);
		}

	};
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	else
		asynctask.execute();
		
	}
	

}
