/*
 * Requests the getMyposts task of the posts view with an empty taskData object on a background
 * AsyncTask. The posts array of a valid response is parsed by LGOMCaching into a list of string
 * maps, which goes to the WebCallListener with the inherited response code and error message.
 */
package com.valnolio.library;

import android.content.Context;
import android.os.AsyncTask;

import com.valnolio.caching.LGOMCaching;
import com.valnolio.common.LGOMPagingProvider;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.ProgressListener;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerdictsDataProvider extends LGOMPagingProvider {
	private Context mContext;
	private final String POSTS = "posts";
	private final String GETMYPOSTS = "getMyposts";

	public VerdictsDataProvider(Context context) {
		super(context);
		mContext = context;
	}

	public void getVerdictsList(final WebCallListener webCallListener) {
		// Started with plain execute(), which from API 11 runs on AsyncTask's serial executor,
		// behind any other task started that way.
		new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {

				LGOMWebService webService = new LGOMWebService(mContext);
				webService.reset();
				webService.addWSParam("extName", "lgom");
				webService.addWSParam("extView", POSTS);
				webService.addWSParam("extTask", GETMYPOSTS);

				JSONObject taskData = new JSONObject();

				// The task takes no inputs, yet an empty taskData object is still sent.
				webService.addWSParam("taskData", taskData);
				webService.WSCall(new ProgressListener() {

					@Override
					public void transferred(long num) {
						// hold progress below 100 until the call has completed
						if (num >= 100) {
							webCallListener.onProgressUpdate(95);
						} else {
							webCallListener.onProgressUpdate((int) num);
						}
					}
				});

				try {
					if (validateResponse(webService.getJsonObject())) {
						// getJSONArray throws if posts is missing or is not an array; the catch
						// logs it and the listener gets null.
						JSONArray jsonArray = webService.getJsonObject()
								.getJSONArray(POSTS);
						LGOMCaching lgomCaching = new LGOMCaching(mContext);
						return lgomCaching.parseData(jsonArray);

					} else {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
				super.onPostExecute(result);
				webCallListener.onProgressUpdate(100);
				// The code and message are read from this provider instance rather than from the
				// task.
				webCallListener.onCallComplete(getResponseCode(),
						getErrorMessage(), result, false);
			}
		}.execute();

	}
}
