/*
 * Requests advisors near a position. getfriendsnearby puts latitude and longitude strings into
 * taskData for the ADVISOR view's GETNEARBYADVISORS task, runs the call on an AsyncTask, and
 * parses the validated response's "advisors" array into rows through LGOMCaching. Progress is
 * forwarded capped at 95 until onPostExecute reports 100 and calls onCallComplete with the rows or
 * null.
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

public class FriendsNearbyDataProvider extends LGOMPagingProvider {
	private final String GETNEARBYADVISORS ="getNearByAdvisor";

	private final String LONGITUDE = "longitude";
	private final String LATITUDE = "latitude";
	private final String ADVISOR ="advisor";
	
	private Context mContext;

	public FriendsNearbyDataProvider(Context context) {
		super(context);

		mContext = context;
	}

	/**
	 * Coordinates arrive as strings and are sent unchanged, so their format is whatever the caller
	 * supplies.
	 */
	public void getfriendsnearby(final String latitude,final String longitude,final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", ADVISOR);
                wsHandler.addWSParam("extTask", GETNEARBYADVISORS);
                JSONObject taskData = new JSONObject();
                // taskData is filled before it is passed to addWSParam. A failing put is ignored
                // and leaves that coordinate out of the request, and latitude is skipped too if
                // longitude fails first.
                try {
                	taskData.put(LONGITUDE, longitude);
                	taskData.put(LATITUDE, latitude);
                } catch(Throwable e) {}
                wsHandler.addWSParam("taskData", taskData);
                wsHandler.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100)
                            target.onProgressUpdate(95);
                        else
                            target.onProgressUpdate((int) percent);
                    }
                });

                // A missing or non-array "advisors" field makes getJSONArray throw; the exception
                // is caught silently and the task returns null.
                try {
                    if (validateResponse(wsHandler.getJsonObject())) {
                    	LGOMCaching caching = new LGOMCaching(mContext);
                    	return caching.parseData(wsHandler.getJsonObject().getJSONArray("advisors"));
                    }
                } catch (Exception e) {}
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, false);
            }
        };

        // From Honeycomb on, the thread pool lets this request run alongside other AsyncTasks
        // instead of queuing serially.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }
}
