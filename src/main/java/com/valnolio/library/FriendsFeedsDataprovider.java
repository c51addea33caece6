/*
 * Fetches a feed of posts with one background request. The POSTS view and OUTFITSOFADVISORS task
 * are sent with an empty taskData, and transfer progress is forwarded to the listener capped at 95
 * (100 or more becomes 95). A validated response's "posts" array is parsed into rows by
 * LGOMCaching. onPostExecute then reports 100 and passes the rows, or null, with the provider's
 * response code and message.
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

public class FriendsFeedsDataprovider extends LGOMPagingProvider {

	/**
	 * POSTS serves both as the extView value and as the name of the array read from the response.
	 */
	private final String OUTFITSOFADVISORS ="outfitsOfadvisor";
	private final String POSTS ="posts";
	
	private Context mContext;

	public FriendsFeedsDataprovider(Context context) {
		super(context);

		mContext = context;
	}

	public void getFriendsFeeds(final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", POSTS);
                wsHandler.addWSParam("extTask", OUTFITSOFADVISORS);
                JSONObject taskData = new JSONObject();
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

                // Any exception, including a missing or non-array "posts" field, is swallowed
                // without logging and gives a null result.
                try {
                    if (validateResponse(wsHandler.getJsonObject())) {
                    	LGOMCaching caching = new LGOMCaching(mContext);
                    	return caching.parseData(wsHandler.getJsonObject().getJSONArray(POSTS));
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

        // The thread-pool executor is used from Honeycomb on, so this request does not wait behind
        // other AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }
}
