/*
 * Fetches one post's details on a background AsyncTask and hands them to a WebCallListener. The
 * request names the posts view and the getPostsDetail task with the postID in taskData, and the
 * posts object of a valid response is parsed by LGOMCaching into a list of string maps. The code
 * and message passed on come from methods inherited from the base provider, not from the task.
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerdictsCompareProvider extends LGOMPagingProvider {
	private Context mContext;
	private final String POSTS = "posts";
	private final String GETPOSTSDETAIL = "getPostsDetail";

	public VerdictsCompareProvider(Context context) {
		super(context);
		mContext = context;
	}

	public void getVerdictsSummery(final String postID,
			final WebCallListener webCallListener) {
		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {

				LGOMWebService webService = new LGOMWebService(mContext);
				webService.reset();
				webService.addWSParam("extName", "lgom");
				webService.addWSParam("extView", POSTS);
				webService.addWSParam("extTask", GETPOSTSDETAIL);

				JSONObject taskData = new JSONObject();

				try {
					taskData.put("postID", postID);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				webService.addWSParam("taskData", taskData);
				webService.WSCall(new ProgressListener() {

					@Override
					public void transferred(long num) {
						// hold progress below 100 until the call has completed
						if(num>= 100)
						{
							webCallListener.onProgressUpdate(95);
						}else
						{
							// A transferred value of 100 or more becomes 95 and smaller ones pass
							// through as they are, e.g. 40 gives 40, so only onPostExecute ever
							// sends 100.
							webCallListener.onProgressUpdate((int) num);
						}
					}
				});

				try {

					if (validateResponse(webService.getJsonObject())) {

						// getJSONObject throws if posts is missing or is not an object; the catch
						// logs it and the listener gets a null result.
						JSONObject jsonObject = webService.getJsonObject().getJSONObject(POSTS);
						LGOMCaching lgomCaching = new LGOMCaching(mContext);
						return lgomCaching.parseData(jsonObject);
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
				webCallListener.onCallComplete(getResponseCode(),
						getErrorMessage(), result, false);
			}

		};

		// From API 11 a plain execute() runs on one serial thread, so the pool is named to let
		// this task run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asynctask.execute();
		}

	}
}
