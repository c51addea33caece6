/*
 * Wraps each advisor and contact web-service task in its own AsyncTask. In doInBackground, a fresh
 * LGOMWebService gets extName "lgom", an extView and an extTask that pick the server task, and a
 * taskData JSON object holding the call's arguments. WSCall then runs while transfer progress is
 * forwarded to the WebCallListener. validateResponse, inherited from LGOMPagingProvider, decides
 * whether the response is used, and list-returning tasks turn a JSON array into rows of string
 * maps through LGOMCaching. onPostExecute then reports 100% progress and hands getResponseCode,
 * getErrorMessage and the result to the listener on the main thread.
 */
package com.valnolio.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.valnolio.caching.LGOMCaching;
import com.valnolio.common.LGOMPagingProvider;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.ProgressListener;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdvisorsDataProvider extends LGOMPagingProvider {
	/**
	 * Task names sent as extTask. GETUSERSBYPHONENO is paired with the CONTACT view; every other
	 * task is paired with ADVISOR.
	 */
	private final String GETUSERSBYPHONENO = "getUsersByPhoneNo";
	private final String SEARCHADVISOR = "searchAdvisor";
	
	/**
	 * CONTACT and ADVISOR are extView values; PHONENO, ADVISORID, STATUS, USERID, FBIDS, ACTION
	 * and FB are key names inside taskData.
	 */
	private final String CONTACT ="contact";
	private final String PHONENO ="phoneno";
	private final String ADVISOR ="advisor";
	private final String ADVISORID ="advisorID";
    private final String STATUS = "status";
    private final String GETMYADVISOR = "getMyAdvisor";
    private final String CHANGEADVISORSTATUS = "changeAdvisorStatus";
    private final String RESPONSETOADVISORREQUEST = "responseToAdvisorRequest";
    private final String DELETEADVISOR = "deleteAdvisor";
    private final String ADDADVISOR = "addAdvisor";
    private final String USERID = "userID";
    private final String FBIDS = "fbIDS";
    private final String ACTION = "action";
    
    private final String FB = "fb";
	
	
    
	/**
	 * Used to build each LGOMWebService and LGOMCaching inside the background tasks, which keep
	 * running after the public method has returned.
	 */
	private Context mContext;

	public AdvisorsDataProvider(Context context) {
		super(context);

		mContext = context;
	}

	/**
	 * Runs the GETMYADVISOR task and, unlike the other methods, passes the whole validated
	 * response JSONObject to the listener instead of parsed rows.
	 */
	public void getmyadvisors(final WebCallListener target) {
        AsyncTask<Void, Void, JSONObject> asynctask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                
                // extName, extView and extTask together select the server task; every method in
                // this class uses extName "lgom".
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", ADVISOR);
                wsHandler.addWSParam("extTask", GETMYADVISOR);
                
                // GETMYADVISOR is given no arguments, so an empty object is sent as taskData.
                JSONObject taskData = new JSONObject();
                
                wsHandler.addWSParam("taskData", taskData);
                
                
                // Transfer progress is capped at 95: a report of 100 or more becomes 95, while 40
                // stays 40. The listener therefore sees 100 only from onPostExecute, once the
                // result is ready.
                wsHandler.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100)
                            target.onProgressUpdate(95);
                        else
                            target.onProgressUpdate((int) percent);
                    }
                });

                // Only a response that validateResponse accepts is handed on; otherwise null
                // reaches onCallComplete, and the listener has only the response code and message
                // to go by.
                if (validateResponse(wsHandler.getJsonObject()))
                    return wsHandler.getJsonObject();
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jObject) {
                super.onPostExecute(jObject);
                // This is the only place progress reaches 100, and it is sent before
                // onCallComplete.
                target.onProgressUpdate(100);
                // Runs on the main thread after doInBackground, so the code and message are read
                // after validateResponse has run. Here the list argument is null and the JSON
                // object goes in the fourth position, a different onCallComplete form from the
                // other methods.
                target.onCallComplete(getResponseCode(), getErrorMessage(), null, jObject);
            }
        };

        // From Honeycomb on, plain execute() queues tasks on one serial executor, so
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks. Earlier releases
        // have no executeOnExecutor and use execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }	
	
	/**
	 * Sends the keyword to SEARCHADVISOR and returns the "users" array of the response as parsed
	 * rows.
	 */
	public void getsearchadvisors(final String keyword,final  WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", ADVISOR);
                wsHandler.addWSParam("extTask", SEARCHADVISOR);
                
                JSONObject taskData = new JSONObject();
                
                wsHandler.addWSParam("taskData", taskData);
                // If put fails, the stack trace is printed and the request still goes out without
                // a keyword.
                try {
                	taskData.put("keyword", keyword);
                } catch(Throwable e) {
                	e.printStackTrace();
                }
                wsHandler.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100)
                            target.onProgressUpdate(95);
                        else
                            target.onProgressUpdate((int) percent);
                    }
                });

                // getJSONArray throws when "users" is missing or is not an array. That, like any
                // other exception here, is caught and logged, and the listener gets a null list
                // instead of the background thread failing.
                try {
                    if (validateResponse(wsHandler.getJsonObject())) {
                    	LGOMCaching caching = new LGOMCaching(mContext);
                    	// The array goes to LGOMCaching.parseData, and the row list it returns
                    	// becomes the task result.
                    	return caching.parseData(wsHandler.getJsonObject().getJSONArray("users"));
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
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, false);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }

	/**
	 * Sends userID, advisorID and status to CHANGEADVISORSTATUS. The result handed on is always
	 * null, so the listener learns the outcome only from the response code and message.
	 */
	public void changeadvisorsstatus(final String userID,final String advisorID,final String status,final  WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", ADVISOR);
                wsHandler.addWSParam("extTask", CHANGEADVISORSTATUS);
                
                JSONObject taskData = new JSONObject();
                
                wsHandler.addWSParam("taskData", taskData);
                // A failing put is dropped silently; the request is sent with whatever keys were
                // added before it.
                try {
                	taskData.put(USERID, userID);
                	taskData.put(ADVISORID, advisorID);
                	taskData.put(STATUS, status);
                } catch(Throwable e) {
                }
                wsHandler.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100)
                            target.onProgressUpdate(95);
                        else
                            target.onProgressUpdate((int) percent);
                    }
                });

                if (validateResponse(wsHandler.getJsonObject())) { 
                	
                }
                // null in every case, so onPostExecute passes a null list.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, false);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }
	
	/**
	 * Same flow as changeadvisorsstatus but for the RESPONSETOADVISORREQUEST task, and the status
	 * argument travels under the "action" key rather than "status".
	 */
	public void acceptrejectadvisor(final String userID,final String advisorID,final String status,final  WebCallListener target) {
	        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
	            @Override
	            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

	                LGOMWebService wsHandler = new LGOMWebService(mContext);
	                wsHandler.reset();
	                wsHandler.addWSParam("extName", "lgom");
	                wsHandler.addWSParam("extView", ADVISOR);
	                wsHandler.addWSParam("extTask", RESPONSETOADVISORREQUEST);
	                
	                JSONObject taskData = new JSONObject();
	                
	                wsHandler.addWSParam("taskData", taskData);
	                try {
	                	taskData.put(USERID, userID);
	                	taskData.put(ADVISORID, advisorID);
	                	// The server sees this value as "action", so callers pass the status
	                	// argument in the form that key expects.
	                	taskData.put(ACTION,status);
	                	
	                } catch(Throwable e) {
	                }
	                wsHandler.WSCall(new ProgressListener() {
	                    @Override
	                    public void transferred(long percent) {
	                        if (percent >= 100)
	                            target.onProgressUpdate(95);
	                        else
	                            target.onProgressUpdate((int) percent);
	                    }
	                });

	                if (validateResponse(wsHandler.getJsonObject())) { 
	                	
	                }
	                return null;
	            }

	            @Override
	            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
	                super.onPostExecute(result);
	                target.onProgressUpdate(100);
	                target.onCallComplete(getResponseCode(), getErrorMessage(), result, false);
	            }
	        };

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	            asynctask.execute();
	    }
	
	/**
	 * Sends userID and advisorID to DELETEADVISOR. Like the other update calls it passes a null
	 * list, so success is judged from the response code.
	 */
	public void deleteadvisor(final String userID,final String advisorID,final  WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", ADVISOR);
                wsHandler.addWSParam("extTask", DELETEADVISOR);
                
                JSONObject taskData = new JSONObject();
                
                wsHandler.addWSParam("taskData", taskData);
                try {
                	taskData.put(USERID, userID);
                	taskData.put(ADVISORID, advisorID);
                } catch(Throwable e) {
                }
                wsHandler.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100)
                            target.onProgressUpdate(95);
                        else
                            target.onProgressUpdate((int) percent);
                    }
                });

                if (validateResponse(wsHandler.getJsonObject())) { 
                	
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, false);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }
	
	/**
	 * Sends the value of LGOMUtilities.getContactsList() as phoneno with fb set to "0". That flag
	 * is what separates this request from getadvisorsbyfacebook, which uses the same extView and
	 * task.
	 */
	public void getadvisorsbyphonebook(final  WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", CONTACT);
                wsHandler.addWSParam("extTask", GETUSERSBYPHONENO);
                
                JSONObject taskData = new JSONObject();
                
                wsHandler.addWSParam("taskData", taskData);
                try {
                	// getContactsList is called inside doInBackground, so its work happens off the
                	// main thread. If it throws, the trace is printed and neither phoneno nor fb
                	// is put, because fb comes second.
                	taskData.put(PHONENO, LGOMUtilities.getContactsList() );
                	taskData.put(FB, "0");
                } catch(Throwable e) {
                	e.printStackTrace();
                }
                wsHandler.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100)
                            target.onProgressUpdate(95);
                        else
                            target.onProgressUpdate((int) percent);
                    }
                });

                try {
                    if (validateResponse(wsHandler.getJsonObject())) {
                    	LGOMCaching caching = new LGOMCaching(mContext);
                    	return caching.parseData(wsHandler.getJsonObject().getJSONArray("users"));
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
                // result holds the rows from "users", or null if validation rejected the response
                // or parsing threw.
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, false);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }
	
	/**
	 * Same CONTACT task as getadvisorsbyphonebook, but facebookids goes under fbIDS as one string
	 * and fb is "1". The "users" array of the response is parsed the same way.
	 */
	public void getadvisorsbyfacebook(final String facebookids,final  WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", CONTACT);
                wsHandler.addWSParam("extTask", GETUSERSBYPHONENO);
                
                JSONObject taskData = new JSONObject();
                wsHandler.addWSParam("taskData", taskData);
                try {
                	// facebookids is sent unchanged; any splitting or formatting is left to the
                	// caller and the server.
                	taskData.put(FBIDS, facebookids );
                	taskData.put(FB, "1" );
                } catch(Throwable e) {
                }
                wsHandler.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100)
                            target.onProgressUpdate(95);
                        else
                            target.onProgressUpdate((int) percent);
                    }
                });

                try {
                    if (validateResponse(wsHandler.getJsonObject())) {
                    	LGOMCaching caching = new LGOMCaching(mContext);
                    	return caching.parseData(wsHandler.getJsonObject().getJSONArray("users"));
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
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, false);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }
	
	/**
	 * Sends the whole userIDs string under the single userID key to ADDADVISOR, with no splitting
	 * or joining here.
	 */
	public void postadvisors(final String userIDs,final  WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynctask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

                LGOMWebService wsHandler = new LGOMWebService(mContext);
                wsHandler.reset();
                wsHandler.addWSParam("extName", "lgom");
                wsHandler.addWSParam("extView", ADVISOR);
                wsHandler.addWSParam("extTask", ADDADVISOR);
                
                JSONObject taskData = new JSONObject();
                
                wsHandler.addWSParam("taskData", taskData);
                try {
                	taskData.put(USERID, userIDs);
                } catch(Throwable e) {
                }
                wsHandler.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long percent) {
                        if (percent >= 100)
                            target.onProgressUpdate(95);
                        else
                            target.onProgressUpdate((int) percent);
                    }
                });

                if (validateResponse(wsHandler.getJsonObject())) { 
                	
                }
                // The listener always receives a null list, so only the response code and message
                // report whether the add succeeded.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), result, false);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynctask.execute();
    }
}
