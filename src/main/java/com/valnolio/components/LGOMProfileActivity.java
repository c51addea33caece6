/*
 * Shows a user's profile, fetched through ProfileDataProvider for the id in the "IN_USERID" extra,
 * and offers a premium upgrade through Google Play billing. initComponents reads the intent, binds
 * views, creates the BillingProcessor and starts the profile fetch. The fetch callback stores the
 * result in USERDETAILS, which the call, SMS and edit handlers read later. A purchase runs from
 * showupgradedialog through bp and onActivityResult to onProductPurchased. That callback calls
 * upgradeAcount, which sets isPremiumUser in the cached "userdetails" preference that updateUI
 * reads. onResume refetches the profile when the "profileupdated" preference flag is set.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.customviews.RoundedImageView;
import com.valnolio.library.ProfileDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <h1>LGOMProfileActivity</h1>
 * 
 * <p>User can view his profile details and others profile details .</p>
 * <p>User can update his profile</p>
 * <p>User can perform following action</p>
 * <ul>
 * <li>Send sms to user if action bar contains call and sms icon</li>
 * <li>Call user from action bar</li>
 * <li>Show value of his previous activities (Eg: helps, posts, bought etc)</li>
 * </ul>
 * 
 */
public class LGOMProfileActivity extends LGOMMasterActivity{
	private LGOMTextView btnEdit;
	private RoundedImageView imgUser;
	private ImageView btnSms,btnCall;
	private LGOMTextView txtusername,txtuserLocation,txthelpscount,txtpostscount,txtboughtscount,txtnoboughtscount;
	private SeekBar skProgress;
	private AQuery aQuery;
	private ProfileDataProvider profileDataProvider;
	/**
	 * "0" means no id was passed. It selects the edit-versus-call/SMS layout and is sent as-is to
	 * getUserDetails.
	 */
	private String IN_USERID = "0";
	/**
	 * Stays null until a profile call returns 200. A tap on call, SMS or edit before then throws
	 * inside the handler's try and is only printed.
	 */
	private HashMap<String,String> USERDETAILS = null;
	private ImageButton btnupgrade,btnnoupgrade;
	private LGOMTextView txtadvicingpeoplecount;
	private GridView advisorsCountLayout;
	/**
	 * Row count for AdvisorsGridAdapter, taken from "advisingPeople" before a new adapter is
	 * attached.
	 */
	private int advisorsCount = 0;
	/**
	 * Created in initComponents and released in onDestroy. onActivityResult uses it unchecked, so
	 * it must exist before any result is delivered.
	 */
	private BillingProcessor bp;
	
	
	/* (non-Javadoc)
	 * @see com.valnolio.components.LGOMMasterActivity#setLayoutId()
	 */
	@Override
	public int setLayoutId() {
		return R.layout.lgom_profile;
	}

	/* (non-Javadoc)
	 * @see com.valnolio.components.LGOMMasterActivity#initComponents()
	 */
	@Override
	public void initComponents() {
		// Must run first, because both the visibility branch and getUserProfile read IN_USERID.
		getIntentData();
		profileDataProvider = new ProfileDataProvider(this);
		aQuery = new AQuery(this);
		// The edit control lives in the header view supplied by the master activity, not in this
		// layout.
		btnEdit = (LGOMTextView)getHeaderView().findViewById(R.id.txtOptions);
		btnEdit.setText(getString(R.string.edit));
		imgUser = (RoundedImageView)findViewById(R.id.imgUser);
		btnSms = (ImageView)findViewById(R.id.btnSms);
		btnCall = (ImageView)findViewById(R.id.btnCall);
		txtusername = (LGOMTextView)findViewById(R.id.txtusername);
		txtuserLocation = (LGOMTextView)findViewById(R.id.txtuserLocation);
		txthelpscount = (LGOMTextView)findViewById(R.id.txthelpscount);
		txtpostscount = (LGOMTextView)findViewById(R.id.txtpostscount);
		skProgress = (SeekBar)findViewById(R.id.skProgress);
		txtboughtscount  = (LGOMTextView)findViewById(R.id.txtboughtscount);
		txtnoboughtscount  = (LGOMTextView)findViewById(R.id.txtnoboughtscount);
		btnupgrade = (ImageButton)findViewById(R.id.btnupgrade);
		btnnoupgrade = (ImageButton)findViewById(R.id.btnnoupgrade);
		advisorsCountLayout = (GridView)findViewById(R.id.advisorsCountLayout);
		txtadvicingpeoplecount = (LGOMTextView)findViewById(R.id.txtadvicingpeoplecount);
		// Example: opened without the extra, the id is "0", so edit is shown and call/SMS are
		// hidden; any other id reverses this.
		if(IN_USERID.equals("0"))
		{
			btnEdit.setVisibility(View.VISIBLE);
			btnSms.setVisibility(View.GONE);
			btnCall.setVisibility(View.GONE);
		}else{
			btnEdit.setVisibility(View.GONE);
			btnSms.setVisibility(View.VISIBLE);
			btnCall.setVisibility(View.VISIBLE);
		}
		
		// Only onProductPurchased acts, by starting the server-side upgrade. Errors and restored
		// purchase history fall into empty callbacks and change nothing.
		bp = new BillingProcessor(this, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
			
			@Override
			public void onProductPurchased(String productId, TransactionDetails details) {
				Log.v("PRODUCT_ID", productId);
				upgradeAcount();
			}
			
			@Override
			public void onPurchaseHistoryRestored() {
				
			}
			
			@Override
			public void onBillingInitialized() {
				
			}
			
			@Override
			public void onBillingError(int errorCode, Throwable error) {
			}
		});
		
		// Called last, so every view is bound before the callback fills them.
		getUserProfile();
	}
	@Override
    protected void onResume() {
		super.onResume();
		// The flag is cleared before refetching, so later resumes do not refetch until the flag is
		// set to true again.
		if(SmartApplication.readSharedPreferences().getBoolean("profileupdated", false))
		{
			SmartApplication.writeSharedPreferences("profileupdated",false);
			getUserProfile();
		}
    }
	@Override
	 protected void onDestroy() {
	    if(bp != null){
	      // Releases the billing service connection before the activity is torn down.
	      bp.release();
	    }
	    super.onDestroy();
	  }
	

	/* (non-Javadoc)
	 * @see com.valnolio.components.LGOMMasterActivity#prepareViews()
	 */
	@Override
	public void prepareViews() {
		((LGOMTextView)getHeaderView().findViewById(R.id.txtHeader))
		.setText(getString(R.string.profile_header));
		// Upgrade button state comes from the cached user details in shared preferences, not from
		// the fetched profile.
		updateUI();
	}

	/* (non-Javadoc)
	 * @see com.valnolio.components.LGOMMasterActivity#setActionListeners()
	 */
	@Override
	public void setActionListeners() {
		// the progress bar is display-only, so swallow all touches
		skProgress.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// The number is countryCode followed directly by phone, e.g. "+1" and
					// "5550100" give "tel:+15550100".
					String phoneNumber = USERDETAILS.get("countryCode")+USERDETAILS.get("phone");
					// ACTION_CALL dials immediately and needs the CALL_PHONE permission; a
					// SecurityException without it ends in the catch.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber)));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		
        btnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					String phoneNumber = USERDETAILS.get("countryCode")+USERDETAILS.get("phone");
					// ACTION_VIEW with an sms: URI opens a messaging app with the number filled
					// in; nothing is sent automatically.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phoneNumber)));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
        
        btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Hands the whole current USERDETAILS map to the update screen under
					// "IN_USERDETAILS".
					loadNew(LGOMUpdateProfileActivity.class,LGOMProfileActivity.this,false,"IN_USERDETAILS",USERDETAILS);	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});  
        
        btnupgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// The dialog opens only for "0". Any other value does nothing, and a missing
					// key throws JSONException, which is printed.
					if(getUserDetails().getString("isPremiumUser").equals("0"))
						showupgradedialog();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});    
	}
	
	private void getIntentData() {
		// A missing extra falls back to "0".
		IN_USERID = getIntent().getStringExtra("IN_USERID")!=null?getIntent().getStringExtra("IN_USERID"):"0";
	}
	
	/**
	 * call get userprofile API and it will return userdetails
	 * after that prepareUserProfile method will be called
	 */
	private void getUserProfile(){
		// The loading indicator's progress is driven by the listener's onProgressUpdate.
		final SeekBar proSeekBar = LGOMUtilities.getLoadingDialog();
		profileDataProvider.getUserDetails(IN_USERID,new WebCallListener(){

			@Override
			public void onProgressUpdate(int progressCount) {
				proSeekBar.setProgress(progressCount);
			}
			@Override
			public void onCallComplete(int responseCode, String errorMessage,ArrayList<HashMap<String, String>> data, Object extraData) {
				// Non-200 responses leave USERDETAILS and the views unchanged, and only the first
				// map in data is used.
				if(responseCode == 200){
					USERDETAILS = data.get(0);
					prepareUserProfile(data.get(0));
				}
			}});
	}
	
	/**
	 * Show users details on screen 
	 * @param data user details returned by the profile API
	 */
	private void prepareUserProfile(HashMap<String, String> data) {
		aQuery.id(imgUser).image(data.get("avatar"),true,true,getDeviceWidth(),0);
		txtusername.setText(data.get("name"));
		txtuserLocation.setText(data.get("location"));
		txthelpscount.setText(data.get("helpCount"));
		txtpostscount.setText(data.get("totalPost"));
		// With no decisions the ratio yes/(yes+no) is undefined, so the thumb is centred at 50 of
		// 100. Otherwise, e.g. yes 3 and no 1 give max 4 and progress 3, which is 75%. Non-numeric
		// values throw NumberFormatException.
		if(data.get("yesDecision").equals("0") && data.get("noDecision").equals("0"))
		{
			skProgress.setMax(100);
			skProgress.setProgress(50);
		}
		else
		{
			int yes = Integer.parseInt(data.get("yesDecision"));
			int no = Integer.parseInt(data.get("noDecision"));
			int total = yes + no;
			skProgress.setMax(total);
			skProgress.setProgress(yes);
		}
		txtboughtscount.setText(data.get("yesDecision"));
		txtnoboughtscount.setText(data.get("noDecision"));
		// The grid then shows one placeholder icon per advisor, e.g. "4" gives four icons.
		advisorsCount = Integer.parseInt(data.get("advisingPeople"));
		advisorsCountLayout.setAdapter(new AdvisorsGridAdapter());
		txtadvicingpeoplecount.setText("advising "+data.get("advisingPeople")+" people");
	}
	
	public void showupgradedialog()
	{  
		// The translucent no-title theme makes the dialog cover the screen. Tapping the outer
		// lnrDialog dismisses it the same way Cancel does.
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.lgom_upgrade_dialog);
		LinearLayout lnrDialog = (LinearLayout)dialog.findViewById(R.id.lnrDialog);
		lnrDialog.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LGOMButton btnCancel = (LGOMButton)dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LGOMButton btnOk = (LGOMButton)dialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Starts the Play purchase flow. The dialog closes at once, and the outcome
				// returns through onActivityResult to bp and then onProductPurchased.
				bp.purchase(LGOMProfileActivity.this, getString(R.string.product_id));
				dialog.dismiss();
				
			}
		});
		dialog.show();
	}
	
	/**
	 * Runs after a purchase. On 200 it marks the cached user as premium, and updateUI runs only
	 * when the user presses OK on the confirmation. Non-200 responses show nothing.
	 */
	private void upgradeAcount(){
		final SeekBar proSeekBar = LGOMUtilities.getLoadingDialog();
		profileDataProvider.upgradeprofile(new WebCallListener(){

			@Override
			public void onCallComplete(int responseCode, String errorMessage,
					ArrayList<HashMap<String, String>> data, Object extraData) {
				if(responseCode == 200){
					try{
					JSONObject jsobject = getUserDetails();
					// Writing the modified JSON back under "userdetails" is what persists the
					// premium flag for updateUI and the upgrade button check.
					jsobject.put("isPremiumUser","1");
					SmartApplication.writeSharedPreferences("userdetails", jsobject.toString());
					Log.v("USERDETAILS",getUserDetails().toString());
					}catch (Exception e) {
						e.printStackTrace();
					}
					LGOMUtilities.getOKDialog(getString(R.string.give_verdict_header),
							getString(R.string.upgrade_successfully),
							getString(R.string.ok),false,new AlertNeutral(){
						@Override
						public void NeutralMathod(DialogInterface dialog, int id) {
							updateUI();
						}});
				}
			}

			@Override
			public void onProgressUpdate(int progressCount) {
				proSeekBar.setProgress(progressCount);
			}});
	
	}
	
	/**
	 * A grid with advisorsCount cells, each a fresh ImageView with the generic user icon.
	 * Positions carry no per-advisor data, and convertView is not reused.
	 */
	private class AdvisorsGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return advisorsCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView advisor = new ImageView(LGOMProfileActivity.this);
			advisor.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			advisor.setAdjustViewBounds(true);
			advisor.setBackgroundResource(R.drawable.user_icon);
			return advisor;
		}
		
	}
	/**
	 * A value of "1" shows btnnoupgrade and any other value shows btnupgrade. If reading the field
	 * throws, both buttons keep their previous visibility.
	 */
	private void updateUI() {
		try{
			Log.v("isPremiumUser", getUserDetails().getString("isPremiumUser"));
			if(getUserDetails().getString("isPremiumUser").equals("1"))
			{
				btnnoupgrade.setVisibility(View.VISIBLE);
				btnupgrade.setVisibility(View.GONE);
			}
			else
			{
				btnupgrade.setVisibility(View.VISIBLE);
				btnnoupgrade.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // bp gets the first chance to consume the result from its purchase flow; unhandled results
	    // go to the superclass.
	    if (!bp.handleActivityResult(requestCode, resultCode, data)) {
	      super.onActivityResult(requestCode, resultCode, data);
	    } 
	  }
	
}
