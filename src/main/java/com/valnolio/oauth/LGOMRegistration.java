package com.valnolio.oauth;

import android.content.Context;
import android.os.AsyncTask;

import com.valnolio.weservice.LGOMWebService;
import com.valnolio.weservice.ProgressListener;
import com.valnolio.weservice.ResponseValidator;
import com.valnolio.weservice.WebCallListener;

import org.json.JSONObject;

/**
 * Builds and sends the sign-up request; the outcome is read back through ResponseValidator's
 * response code and error message.
 */
public class LGOMRegistration extends ResponseValidator{
	private final String REGISTRATION			= "registration";
	private final String PHONE 					= "phone";
	private final String COUNTRYCODE 			= "countryCode";
	private final String USERNAME 				= "username";
	private final String PASSWORD 				= "password";
	private final String EMAIL 					= "email";
	private final String DEVICETOKEN 			= "devicetoken";
	private final String TYPE 					= "deviceType";

	private Context mContext;
	
		public LGOMRegistration(Context context){
			super(context);
			mContext				= context;
		}
		
		/**
		 * An empty or null imagePath sends the request without an upload. Progress and results
		 * arrive on the UI thread through target.
		 */
		public void signUpNewUser(final String imagePath, final String username,final String useremail, final String countryCode, final String phonenumber, final String password, final WebCallListener target){
			new AsyncTask<Void, Integer, Boolean>(){
				@Override
				protected Boolean doInBackground(Void... params) {

					LGOMWebService ws = new LGOMWebService(mContext);
					ws.reset();
					ws.addWSParam("task", REGISTRATION);
					JSONObject object = new JSONObject();
					try{
						object.put(USERNAME, username);
						object.put(EMAIL, useremail);
						object.put(COUNTRYCODE, countryCode);
						object.put(PHONE, phonenumber);
						object.put(PASSWORD, password);

						object.put(DEVICETOKEN, getDeviceUDID(mContext));
						object.put(TYPE, "android");
					}catch(Throwable t){}
					ws.addWSParam("taskData", object);

					if (imagePath != null && imagePath.length() > 0){
						ws.WSCall(imagePath, new ProgressListener() {
							@Override
							public void transferred(long num) {
								// Transfer progress is capped at 95 so that 100 is only reported
								// once the call has finished, in onPostExecute. It reaches target
								// on the UI thread, through onProgressUpdate.
								if(num>=100)publishProgress(95);
								else publishProgress((int)num);
							}
						});
					}
					else{
						ws.WSCall(new ProgressListener() {
							@Override
							public void transferred(long num) {
								if(num>=100)publishProgress(95);
								else publishProgress((int)num);
							}
						});
					}
					
					// sets the response code and error message reported in onPostExecute
					validateResponse(ws.getJsonObject());
					// Always false, so onCallComplete receives false as its object regardless of
					// outcome; success must be judged from the response code.
					return false;
				}
				
				@Override
				protected void onProgressUpdate(Integer... progress) {
					target.onProgressUpdate(progress[0]);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Runs after doInBackground, so the final 100 always follows every transfer
					// update.
					target.onProgressUpdate(100);
					target.onCallComplete(getResponseCode(), getErrorMessage(), null, result);
				}
				
			}.execute();
		}
	}
