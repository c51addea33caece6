/*
 * Runs post-related server tasks, each on its own AsyncTask. Every call builds a request with
 * extName, the posts view, a task name and a taskData object carrying the postID, and sends it. It
 * reports progress capped at 95 until onPostExecute sends 100, then calls onCallComplete. Each
 * task owns a ResponseValidator, so the code and message handed to the listener belong to that
 * call alone. The detail and vote-count calls parse a validated response through LGOMCaching into
 * a list of string maps; the others return null and report only the code and message. From API 11
 * the tasks run on AsyncTask's thread pool, so several may be in flight at once.
 */
package com.valnolio.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.valnolio.caching.LGOMCaching;
import com.valnolio.common.LGOMPagingProvider;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.ProgressListener;
import com.valnolio.weservice.ResponseValidator;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerdictsSummeryProvider extends LGOMPagingProvider {

	/**
	 * Handed to the base provider and to each web service, cache parser and validator these tasks
	 * create.
	 */
	private Context mContext;
	/**
	 * Sent as extView on every call; in getVerdictsSummery it is also the key of the object read
	 * from the response.
	 */
	private final String POSTS = "posts";
	private final String GETPOSTSDETAIL = "getPostsDetail";
	/**
	 * Used by both confirmComparePostVerdict and confirmSinglePostVerdict, which differ only in
	 * how they fill chose and imageID.
	 */
	private final String CONFIRMCHOICE = "confirmChoice";
	private final String UPDATESTARTTIME = "updateStartTime";
	private final String DELETEPOST = "deletePost";
	private final String GETPOSTVOTECOUNT = "getPostVoteCount";

	public VerdictsSummeryProvider(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Sends the same request as the compare provider's detail call, but the code and message come
	 * from this task's own validator rather than from the provider.
	 */
	public void getVerdictsSummery(final String postID,
			final WebCallListener webCallListener) {
		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			// Each call keeps its own code and message, so calls running at once do not mix them.
			private final ResponseValidator validator = new ResponseValidator(mContext);

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {

				// A fresh LGOMWebService per task keeps one call's parameters apart from
				// another's.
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
				// The listener calls onProgressUpdate directly instead of going through
				// publishProgress, so progress may reach the WebCallListener off the UI thread.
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

					// Only a response the validator accepts is parsed; a rejected one falls
					// through to return null, and the listener still gets the validator's code and
					// message.
					if (validator.validateResponse(webService.getJsonObject())) {

						JSONObject jsonObject = webService.getJsonObject()
								.getJSONObject(POSTS);
						LGOMCaching lgomCaching = new LGOMCaching(mContext);
						// parseData turns the posts object into the list of string maps that
						// onPostExecute passes to onCallComplete.
						return lgomCaching.parseData(jsonObject);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// An answer without its posts counts as no answer.
					validator.validateResponse(null);
				}

				return null;
			}

			// AsyncTask runs this on the UI thread after doInBackground, and its callback
			// synchronization makes the validator state written on the worker visible here.
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
				super.onPostExecute(result);
				// Sent whether result is a list or null, so 100 always comes just before
				// onCallComplete.
				webCallListener.onProgressUpdate(100);
				webCallListener.onCallComplete(validator.getResponseCode(),
						validator.getErrorMessage(), result, false);
			}

		};

		// From API 11 a plain execute() queues on one serial thread, so the pool is named to let
		// these calls overlap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asynctask.execute();
		}

	}

	/**
	 * imgIdParam must not be null: equalsIgnoreCase on it would throw a NullPointerException, and
	 * the catch below handles only JSONException.
	 */
	public void confirmComparePostVerdict(final String imgIdParam,
			final String postID, final WebCallListener webCallListener) {

		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			// Each call keeps its own code and message, so calls running at once do not mix them.
			private final ResponseValidator validator = new ResponseValidator(mContext);

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {

				LGOMWebService webService = new LGOMWebService(mContext);
				webService.reset();
				webService.addWSParam("extName", "lgom");
				webService.addWSParam("extView", POSTS);
				webService.addWSParam("extTask", CONFIRMCHOICE);

				JSONObject taskData = new JSONObject();

				try {
					taskData.put("postID", postID);
					// "0" sends chose "0" and imageID "0"; any other value sends chose "1" with
					// that id, e.g. "17" gives chose "1", imageID "17". "00" does not equal "0",
					// so it goes out as an id with chose "1".
					if (imgIdParam.equalsIgnoreCase("0")) {
						taskData.put("chose", "0");
						taskData.put("imageID", "0");
					} else {
						taskData.put("chose", "1");
						taskData.put("imageID", imgIdParam);
					}

				} catch (JSONException e1) {
					// This only logs; the request is still sent with whatever keys were put before
					// the failure.
					e1.printStackTrace();
				}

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

				// validation records the response code and error message
				if (validator.validateResponse(webService.getJsonObject())) {
				}

				// Always null: this call reports only the validator's code and message, so
				// listeners see a null result even on success.
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
				super.onPostExecute(result);
				webCallListener.onProgressUpdate(100);
				webCallListener.onCallComplete(validator.getResponseCode(),
						validator.getErrorMessage(), result, false);
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asynctask.execute();
		}

	}

	/**
	 * Unlike the compare variant, chose and imageID are sent exactly as given, with no special
	 * case for a "0" id.
	 */
	public void confirmSinglePostVerdict(final String chose,
			final String imgIdParam, final String postID,
			final WebCallListener webCallListener) {

		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			// Each call keeps its own code and message, so calls running at once do not mix them.
			private final ResponseValidator validator = new ResponseValidator(mContext);

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {

				LGOMWebService webService = new LGOMWebService(mContext);
				webService.reset();
				webService.addWSParam("extName", "lgom");
				webService.addWSParam("extView", POSTS);
				webService.addWSParam("extTask", CONFIRMCHOICE);

				JSONObject taskData = new JSONObject();

				try {
					taskData.put("postID", postID);
					taskData.put("chose", chose);
					taskData.put("imageID", imgIdParam);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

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

				// validation records the response code and error message
				if (validator.validateResponse(webService.getJsonObject())) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
				super.onPostExecute(result);
				webCallListener.onProgressUpdate(100);
				webCallListener.onCallComplete(validator.getResponseCode(),
						validator.getErrorMessage(), result, false);
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asynctask.execute();
		}

	}

	/**
	 * votingTime is sent unchanged as a string under the updateStartTime task; its format is not
	 * checked here.
	 */
	public void resendVerdictPost(final String postID, final String votingTime,
			final WebCallListener webCallListener) {

		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			// Each call keeps its own code and message, so calls running at once do not mix them.
			private final ResponseValidator validator = new ResponseValidator(mContext);

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {

				LGOMWebService webService = new LGOMWebService(mContext);
				webService.reset();
				webService.addWSParam("extName", "lgom");
				webService.addWSParam("extView", POSTS);
				webService.addWSParam("extTask", UPDATESTARTTIME);

				JSONObject taskData = new JSONObject();

				try {
					taskData.put("postID", postID);
					taskData.put("votingTime", votingTime);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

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

				// validation records the response code and error message
				if (validator.validateResponse(webService.getJsonObject())) {
				}

				// Null here as well, so success or failure shows only through the code and
				// message.
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
				super.onPostExecute(result);
				webCallListener.onProgressUpdate(100);
				webCallListener.onCallComplete(validator.getResponseCode(),
						validator.getErrorMessage(), result, false);
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asynctask.execute();
		}

	}

	/**
	 * Sends only the postID under the deletePost task; the listener learns the outcome from the
	 * code and message, never from a result list.
	 */
	public void deletePost(final String postID,
			final WebCallListener webCallListener) {

		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			// Each call keeps its own code and message, so calls running at once do not mix them.
			private final ResponseValidator validator = new ResponseValidator(mContext);

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {

				LGOMWebService webService = new LGOMWebService(mContext);
				webService.reset();
				webService.addWSParam("extName", "lgom");
				webService.addWSParam("extView", POSTS);
				webService.addWSParam("extTask", DELETEPOST);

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
						if (num >= 100) {
							webCallListener.onProgressUpdate(95);
						} else {
							webCallListener.onProgressUpdate((int) num);
						}
					}
				});

				// validation records the response code and error message
				if (validator.validateResponse(webService.getJsonObject())) {
				}

				// No result list is built for a delete, whatever the server answers.
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
				super.onPostExecute(result);
				webCallListener.onProgressUpdate(100);
				webCallListener.onCallComplete(validator.getResponseCode(),
						validator.getErrorMessage(), result, false);
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asynctask.execute();
		}

	}

	/**
	 * Asks for one post's vote count and, unlike getVerdictsSummery, parses the whole response
	 * object instead of its posts entry.
	 */
	public void collectVoteing(final String postID,
			final WebCallListener webCallListener) {

		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			// Each call keeps its own code and message, so calls running at once do not mix them.
			private final ResponseValidator validator = new ResponseValidator(mContext);

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {

				LGOMWebService webService = new LGOMWebService(mContext);
				webService.reset();
				webService.addWSParam("extName", "lgom");
				webService.addWSParam("extView", POSTS);
				webService.addWSParam("extTask", GETPOSTVOTECOUNT);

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
						if (num >= 100) {
							webCallListener.onProgressUpdate(95);
						} else {
							webCallListener.onProgressUpdate((int) num);
						}
					}
				});

				try {
					if (validator.validateResponse(webService.getJsonObject())) {
						// The top-level object itself goes to parseData, so no posts key is needed
						// in this response.
						JSONObject jsonObject = webService.getJsonObject();
						LGOMCaching lgomCaching = new LGOMCaching(mContext);
						return lgomCaching.parseData(jsonObject);

					}

				} catch (Exception e) {
					e.printStackTrace();
					// An answer that cannot be read counts as no answer.
					validator.validateResponse(null);
				}

				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
				super.onPostExecute(result);
				webCallListener.onProgressUpdate(100);
				// The code and message come from this task's validator, even when the catch above
				// replaced them by validating null.
				webCallListener.onCallComplete(validator.getResponseCode(),
						validator.getErrorMessage(), result, false);
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asynctask.execute();
		}

	}
}
