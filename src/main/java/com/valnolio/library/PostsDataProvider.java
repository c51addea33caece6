/*
 * Sends post-related requests to the web service: creating an image post, creating a video post,
 * fetching posts, voting, reporting a user and sending an alert. Each method builds a request from
 * the fixed extName "lgom", an extView/extTask pair and a taskData JSON object, then runs the
 * blocking call inside its own AsyncTask. Each task checks the response with its own
 * LGOMPagingProvider and reports back to the WebCallListener on the UI thread. Transfer progress
 * is held at 95 at most, and 100 is sent only from onPostExecute, just before onCallComplete.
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

public class PostsDataProvider extends LGOMPagingProvider {
	/**
	 * Of these constants, GETPOSTS, CREATEPOST, SENDALERT, VOTE and REPORTUSER are sent as extTask
	 * values, POSTS and USERS as extView values, and the rest as keys inside taskData.
	 */
	private final String GETPOSTS = "getPosts";
	private final String POSTS = "posts";
	private final String CREATEPOST = "createPost";
	private final String SENDALERT = "sendPushNotificationToAdvisor";
	private final String CAPTION = "caption";
	private final String VOTINGTIME="votingTime";
	private final String VOTE="vote";
	private final String VOTETYPE="voteType";
	private final String IMAGEID="imageID";
	private final String MESSAGE="message";
	private final String USERID="userID";
	private final String USERS="users";
	private final String REPORTUSER="reportUser";
	private final String POSTID="postID";
	
	
	/**
	 * Kept so the anonymous tasks can build the web service, validator and cache helpers; the
	 * superclass also gets the same context.
	 */
	private Context mContext;
	public PostsDataProvider(Context context) {
		super(context);
		mContext=context;
		
	}
	
	//add a post
	
	public void addpost(final ArrayList<String> imagepaths,final String caption,final String votingtime,final WebCallListener target){
		
		// The task result is the list parsed from the create response. It starts as an empty list
		// and stays empty when validation fails or parsing throws, so the listener never receives
		// null from this method.
		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			// Each call keeps its own code and message, so calls running at once do not mix them.
			private final LGOMPagingProvider validator = new LGOMPagingProvider(mContext);
			
			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(
					Void... params) {
				
				// A new LGOMWebService for each run means parameters from another request cannot
				// be mixed into this one.
				LGOMWebService iw = new LGOMWebService(mContext);
				ArrayList<HashMap<String, String>> arrypost = new ArrayList<HashMap<String, String>>();
				iw.reset();
				iw.addWSParam("extName", "lgom");
				iw.addWSParam("extView", POSTS);
				iw.addWSParam("extTask", CREATEPOST);
				JSONObject taskData = new JSONObject();
				// Any exception from put is swallowed and the request goes out with whatever keys
				// were added. With org.json, a null caption or votingtime removes that key rather
				// than sending it.
				try{
					taskData.put(CAPTION, caption);
					taskData.put(VOTINGTIME,votingtime);
				}catch(Throwable t){}
				iw.addWSParam("taskData", taskData);
				
				// Uploads the listed image files along with the request parameters; the response
				// is read from iw right after this call returns.
				iw.WSCallPost(imagepaths, new ProgressListener() {
					
					@Override
					public void transferred(long num) {
						// Transfer values of 100 or more are reported as 95, so the bar never
						// reads complete before the response is handled. For example, 40 is
						// reported as 40, while 100 and 150 both become 95.
						if(num>=100)
						target.onProgressUpdate(95);
						else
							target.onProgressUpdate((int)num);
						
					}
				});
				try {
					// validateResponse stores the response code and message on this task's
					// validator, and onPostExecute passes them on. Only a response that passes is
					// parsed into rows.
					if (validator.validateResponse(iw.getJsonObject())) {
						JSONObject jsonObject = iw.getJsonObject();
						LGOMCaching lgomCaching = new LGOMCaching(mContext);
						arrypost = lgomCaching.parseData(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty list here means validation failed or parsing threw; the code and
				// message on the validator tell which.
				return arrypost;
			}
			
			@Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                // Runs on the UI thread after doInBackground, so the final 100 always arrives
                // after every capped transfer update and right before the result.
                target.onProgressUpdate(100);
                target.onCallComplete(validator.getResponseCode(), validator.getErrorMessage(), result, false);
            }
			
		};
		// On Honeycomb and later the task runs on the thread-pool executor, so several uploads can
		// run at the same time. Older levels use plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }
	
	//add a video post
	
		public void addpostvideo(final String videopath,final String videoimage,final String caption,final String votingtime,final WebCallListener target){
			
			// Follows the same flow as addpost, except that one video file and one image file are
			// uploaded instead of a list of images.
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
				// Each call keeps its own code and message, so calls running at once do not mix them.
				private final LGOMPagingProvider validator = new LGOMPagingProvider(mContext);
				
				@Override
				protected ArrayList<HashMap<String, String>> doInBackground(
						Void... params) {
					
					LGOMWebService iw = new LGOMWebService(mContext);
					ArrayList<HashMap<String, String>> arrypost = new ArrayList<HashMap<String, String>>();
					iw.reset();
					iw.addWSParam("extName", "lgom");
					iw.addWSParam("extView", POSTS);
					iw.addWSParam("extTask", CREATEPOST);
					JSONObject taskData = new JSONObject();
					try{
						taskData.put(CAPTION, caption);
						taskData.put(VOTINGTIME,votingtime);
					}catch(Throwable t){}
					iw.addWSParam("taskData", taskData);
					
					// Sends the video and image paths together with the caption and voting time in
					// taskData; progress is capped at 95 as in addpost.
					iw.WSCallPostVideo(videopath,videoimage, new ProgressListener() {
						
						@Override
						public void transferred(long num) {
							if(num>=100)
							target.onProgressUpdate(95);
							else
								target.onProgressUpdate((int)num);
							
						}
					});
					try {
						if (validator.validateResponse(iw.getJsonObject())) {
							JSONObject jsonObject = iw.getJsonObject();
							LGOMCaching lgomCaching = new LGOMCaching(mContext);
							arrypost = lgomCaching.parseData(jsonObject);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return arrypost;
				}
				
				@Override
	            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
	                super.onPostExecute(result);
	                target.onProgressUpdate(100);
	                target.onCallComplete(validator.getResponseCode(), validator.getErrorMessage(), result, false);
	            }
				
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	            asynctask.execute();
	    }
	//get posts
		
		public void getposts(final WebCallListener target) {
			
	        // The task result is the raw response JSON, not parsed rows. It is null when
	        // validation fails or an exception is thrown.
	        AsyncTask<Void, Void, JSONObject> asynctask = new AsyncTask<Void, Void, JSONObject>() {
	            // Each call keeps its own code and message, so calls running at once do not mix them.
	            private final LGOMPagingProvider validator = new LGOMPagingProvider(mContext);

	            @Override
	            protected JSONObject doInBackground(Void... params) {
	            	
	            	LGOMWebService iw = new LGOMWebService(mContext);
	        		
	        		iw.reset();
	        	
	        		iw.addWSParam("extName", "lgom");
	        		iw.addWSParam("extView", POSTS);
	        		iw.addWSParam("extTask", GETPOSTS);
	        		// No filters are sent, but an empty taskData object is still added to the
	        		// request.
	        		JSONObject taskData = new JSONObject();
	        		
	        		iw.addWSParam("taskData", taskData);
	        		
	        		iw.WSCall(new ProgressListener() {
						
						@Override
						public void transferred(long num) {
							if(num>=100)
							target.onProgressUpdate(95);
							else
								target.onProgressUpdate((int)num);
							
						}
					});
	        		
	                try {
	                    // Uses validatePostsResponse, a posts-specific check, instead of the
	                    // validateResponse used by the other requests here.
	                    if (validator.validatePostsResponse(iw.getJsonObject())) {
	                        return iw.getJsonObject();
	                    }
	                    
	                    
	                } catch (Exception e) {
	                	e.printStackTrace();
	                }
	                return null;
	            }
	            
	            @Override
	            protected void onPostExecute(JSONObject result) {
	                super.onPostExecute(result);
	                target.onProgressUpdate(100);
	                // The list argument is null and the JSON goes in the last slot, so listeners
	                // for this call must read the fourth argument.
	                target.onCallComplete(validator.getResponseCode(), validator.getErrorMessage(), null, result);
	            }
	        };
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	            asynctask.execute();
	    }
		
		
		//vote
		
		public void postvote(final String votetype,final String imageID,final String message,final WebCallListener target){
			
			// Sends a vote on an image; the task result is always null, so the listener learns the
			// outcome only from the code and message.
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
				// Each call keeps its own code and message, so calls running at once do not mix them.
				private final LGOMPagingProvider validator = new LGOMPagingProvider(mContext);
				
				@Override
				protected ArrayList<HashMap<String, String>> doInBackground(
						Void... params) {
					
					LGOMWebService iw = new LGOMWebService(mContext);
						iw.reset();
						iw.addWSParam("extName", "lgom");
						iw.addWSParam("extView", POSTS);
						iw.addWSParam("extTask", VOTE);
				        // taskData carries voteType, imageID and message; a null value is left out
				        // of the object.
				        JSONObject taskData = new JSONObject();
					try {
				        taskData.put(VOTETYPE, votetype);
					    taskData.put(IMAGEID, imageID);
					    taskData.put(MESSAGE,message);
					} catch (Throwable t) {

					}
					iw.addWSParam("taskData", taskData);
					iw.WSCall(new ProgressListener() {
						
						@Override
						public void transferred(long num) {
							if(num>=100)
							target.onProgressUpdate(95);
							else
								target.onProgressUpdate((int)num);
							
						}
					});
					// Called only so the validator records the code and message that onPostExecute
					// delivers.
					if (validator.validateResponse(iw.getJsonObject())) {

					}
					return null;
				}
				
				@Override
	            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
	                super.onPostExecute(result);
	                target.onProgressUpdate(100);
	                target.onCallComplete(validator.getResponseCode(), validator.getErrorMessage(), result, false);
	            }
				
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	            asynctask.execute();
	    }
		
		//reportuser
		
		public void reportuser(final String userID,final String postID,final String message,final WebCallListener target){
			
			// Unlike the other requests here, this one is sent under the "users" extView, with the
			// reported user, the post and a message.
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
				// Each call keeps its own code and message, so calls running at once do not mix them.
				private final LGOMPagingProvider validator = new LGOMPagingProvider(mContext);
				
				@Override
				protected ArrayList<HashMap<String, String>> doInBackground(
						Void... params) {
					
					LGOMWebService iw = new LGOMWebService(mContext);
						iw.reset();
						iw.addWSParam("extName", "lgom");
						iw.addWSParam("extView", USERS);
						iw.addWSParam("extTask", REPORTUSER);
				        JSONObject taskData = new JSONObject();
					try {
						taskData.put(USERID, userID);
				        taskData.put(MESSAGE,message);
					    taskData.put(POSTID, postID);
					} catch (Throwable t) {

					}
					iw.addWSParam("taskData", taskData);
					iw.WSCall(new ProgressListener() {
						
						@Override
						public void transferred(long num) {
							if(num>=100)
							target.onProgressUpdate(95);
							else
								target.onProgressUpdate((int)num);
							
						}
					});
					// Validation is done only to record the code and message; any exception it
					// throws is printed and the listener still gets called.
					try {
						if (validator.validateResponse(iw.getJsonObject())) {

						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
	            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
	                super.onPostExecute(result);
	                target.onProgressUpdate(100);
	                target.onCallComplete(validator.getResponseCode(), validator.getErrorMessage(), result, false);
	            }
				
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	            asynctask.execute();
	    }
		
		//sendalert
		
		public void sendalert(final String message,final WebCallListener target){
			
			// Asks the server to send a push notification carrying the message. As with voting,
			// the result is always null.
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
				// Each call keeps its own code and message, so calls running at once do not mix them.
				private final LGOMPagingProvider validator = new LGOMPagingProvider(mContext);
				
				@Override
				protected ArrayList<HashMap<String, String>> doInBackground(
						Void... params) {
					
					LGOMWebService iw = new LGOMWebService(mContext);
						iw.reset();
						iw.addWSParam("extName", "lgom");
						iw.addWSParam("extView", POSTS);
						iw.addWSParam("extTask", SENDALERT);
				        JSONObject taskData = new JSONObject();
					    // The taskData object is added to the request before its message key is
					    // filled in.
					    iw.addWSParam("taskData", taskData);
							try {
								taskData.put(MESSAGE, message);
								
							} catch (Throwable t) {
								
							}
					
					iw.WSCall(new ProgressListener() {
						
						@Override
						public void transferred(long num) {
							if(num>=100)
							target.onProgressUpdate(95);
							else
								target.onProgressUpdate((int)num);
							
						}
					});
					
					// Sets the validator's code and message for onPostExecute; nothing else
					// depends on the outcome.
					if (validator.validateResponse(iw.getJsonObject())) {

					}
					return null;
				}
				
				@Override
	            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
	                super.onPostExecute(result);
	                target.onProgressUpdate(100);
	                target.onCallComplete(validator.getResponseCode(), validator.getErrorMessage(), result, false);
	            }
				
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	            asynctask.execute();
	    }
	
	
}
