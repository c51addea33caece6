/*
 * Shows the user's verdict posts in a grid and, on a tap, opens the vote-collecting, resend,
 * compare or summary screen, chosen from each post's fields. The list is fetched again each time
 * the activity resumes. The premium upgrade runs in this order: the upgrade button opens a dialog,
 * OK starts a purchase through the BillingProcessor, and the purchase result comes back through
 * onActivityResult. When the purchase succeeds, the server is told, the stored user details are
 * marked premium, and updateUI hides the button. The billing processor is created in
 * initComponents and released in onDestroy.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.ProfileDataProvider;
import com.valnolio.library.VerdictsDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LGOMVerdictsListActivity extends LGOMMasterActivity {

	private LGOMTextView		btnVerdict;
	private GridView			gridVerdicts;
	private VerdictsListAdapter	verdictsAdapter;
	private VerdictsDataProvider	verdictsDataProvider;
	/**
	 * Created in initComponents and used by the upgrade dialog and onActivityResult, so those
	 * paths need initComponents to have run first.
	 */
	private BillingProcessor 		bp;
	private ProfileDataProvider		profileDataProvider;
	@Override
	public int setLayoutId() {
		return R.layout.lgom_verdicts;
	}

	@Override
	public void initComponents() {
		profileDataProvider=new ProfileDataProvider(this);
		verdictsDataProvider = new VerdictsDataProvider(this);
		gridVerdicts = (GridView) findViewById(R.id.lgom_verdicts_grid);
		btnVerdict = (LGOMTextView) findViewById(R.id.btnVerdict);
		// Only onProductPurchased acts, by starting the server-side upgrade. Billing errors,
		// history restores and initialization are ignored.
		bp = new BillingProcessor(this,getString(R.string.license_key), new BillingProcessor.IBillingHandler() {

			@Override
			public void onProductPurchased(String productId, TransactionDetails details) {
				Log.v("PRODUCT_ID", productId);
				upgradeAcount();
			}
			@Override
			public void onPurchaseHistoryRestored() {
			}
			@Override
			public void onBillingError(int errorCode, Throwable error) {

			}
			@Override
			public void onBillingInitialized() {

			}
		});
	}

	@Override
	public void prepareViews() {
		// Resets the stored "ispendingverdicts" flag to false each time the views are prepared.
		SmartApplication.writeSharedPreferences("ispendingverdicts", false);
		((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.screen_name_verdicts));
		updateUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than once means the grid refreshes when the user comes back from a
		// detail, resend or summary screen.
		getVerdicts();
	}
	
	@Override
	protected void onDestroy() {
		if (bp != null) {
			bp.release();
		}
		super.onDestroy();
	}

	@Override
	public void setActionListeners() {
		btnVerdict.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showupgradedialog();
			}
		});

	}
	
	private void getVerdicts() {
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		verdictsDataProvider.getVerdictsList(new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				// Only a 200 response builds a new adapter over the returned list. Any other code
				// empties the grid and shows a no-content dialog whose OK does nothing more.
				if (responseCode == 200) {
					verdictsAdapter = new VerdictsListAdapter(LGOMVerdictsListActivity.this, data);
					gridVerdicts.setAdapter(verdictsAdapter);
				} else {
					// A null adapter clears posts left from an earlier load, so they are not shown
					// as current.
					gridVerdicts.setAdapter(null);
					LGOMUtilities.getOKDialog(getString(R.string.give_verdict_header), getString(R.string.no_content_found), getString(R.string.ok),false, new AlertNeutral() {

						@Override
						public void NeutralMathod(DialogInterface dialog, int id) {

						}
					});
				}
			}
		});
	}

	/**
	 * Each map is one post with string fields such as "images", "timeStamp", "votingTime",
	 * "totalVotes", "isConfirm", "remainingTime", "compare" and "postID". The list is used as
	 * passed in.
	 */
	private class VerdictsListAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, String>>	arryVerdicts;
		private Context								context;
		private LayoutInflater						inflater;
		private AQuery								aQuery;

		public VerdictsListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
			this.context = context;
			this.arryVerdicts = data;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			aQuery = new AQuery(context);
		}

		@Override
		public int getCount() {
			return arryVerdicts.size();
		}

		@Override
		public Object getItem(int position) {
			return arryVerdicts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a cell's child views in its tag, so recycled cells skip the findViewById lookups.
		 */
		private class ViewHolder {
			private ImageView		img;
			private LGOMTextView		textView;
			private LGOMTextView		txtVote;
			private LinearLayout	ll;
			private ProgressBar		progressBar;
			private LGOMTextView		txtTime;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.raw_verdicts, null);
				holder.img = (ImageView) convertView.findViewById(R.id.raw_verdicts_image);
				holder.textView = (LGOMTextView) convertView.findViewById(R.id.raw_verdicts_txt_lbl);
				holder.txtVote = (LGOMTextView) convertView.findViewById(R.id.raw_verdicts_txt_votes);
				holder.txtTime = (LGOMTextView) convertView.findViewById(R.id.raw_verdicts_txt_time);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.raw_verdicts_ll);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.raw_verdicts_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The spinner is shown on every bind and hidden by the image callback, whether or not
			// the load succeeds.
			holder.progressBar.setVisibility(View.VISIBLE);
			try {
				// "images" holds a JSON array string, and only the first entry's imagePath is
				// shown. If the JSON is malformed, the error is logged, no load starts and the
				// spinner stays visible.
				final JSONArray images = new JSONArray(arryVerdicts.get(position).get("images"));
				// AQuery is asked to cache in memory and on file, and to scale to the device
				// width, with no fallback image. The callback sets the bitmap itself, and only on
				// a 200 status.
				aQuery.id(holder.img).image(images.getJSONObject(0).getString("imagePath"), true, true, getDeviceWidth(), 0, new BitmapAjaxCallback() {

					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						if (status.getCode() == 200) {
							iv.setImageBitmap(bm);
							holder.progressBar.setVisibility(View.GONE);
						} else {
							System.out.println("DATA FAIL");
							holder.progressBar.setVisibility(View.GONE);
						}
					}
				});
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// The timestamp is in seconds, matching currentTime below and the later multiplication
			// by 1000. A missing or non-numeric value throws here, uncaught.
			long unixTime = Long.parseLong(arryVerdicts.get(position).get("timeStamp"));
			long voteCollectiingTime = Long.valueOf(arryVerdicts.get(position).get("votingTime"));
			long currentTime = System.currentTimeMillis() / 1000;

			// For example, with a post at 1000, a votingTime of 300 and now at 1200, the result is
			// 300 - 200 = 100, which is still waiting. At 1400 it gives -100 and falls to the
			// result branch.
			double remainingTime = voteCollectiingTime - (currentTime - unixTime);

			// A post shows "waiting" while its voting window is open, or whenever it has zero
			// votes, even after the window ends.
			if (remainingTime >= 0 || arryVerdicts.get(position).get("totalVotes").equalsIgnoreCase("0")) {
				holder.textView.setText(context.getString(R.string.waiting_for_verdict));
				holder.textView.setVisibility(View.VISIBLE);
				holder.ll.setVisibility(View.GONE);
			} else {
				// After voting, an isConfirm of "0" shows only the view-results label. Any other
				// value shows the vote count and the post time.
				if (arryVerdicts.get(position).get("isConfirm").equalsIgnoreCase("0")) {
					holder.textView.setText(context.getString(R.string.view_results));
					holder.textView.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.GONE);
				} else {
					holder.textView.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					holder.txtVote.setText(arryVerdicts.get(position).get("totalVotes") + " votes");
					Calendar calendar = Calendar.getInstance();
					TimeZone tz = TimeZone.getDefault();
					calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
					// Formats the post time in the device's default zone on a 12-hour clock with
					// an AM/PM marker.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy @ hh:mm a");
					Date postDate = new Date(unixTime * 1000);
					holder.txtTime.setText(sdf.format(postDate));
				}
			}
			// The listener is replaced on every bind, so a recycled cell routes to its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routing uses the server's "remainingTime" field, parsed as an int, and not
					// the value computed above. A positive value opens vote collection with the
					// post id and the advertisement JSON.
					if (Integer.parseInt(arryVerdicts.get(position).get("remainingTime")) > 0) {
						try {
							// Without a valid advertisement the screen opens with none.
							JSONObject jsonAdd = LGOMUtilities.getAdvertisement(arryVerdicts.get(position).get("advertisement"));
							Log.v("adapter advertisement ", "add ::::  " + jsonAdd.toString());
							Intent intentCollectVote = new Intent(context, LGOMVerdictsCollectVoteActivity.class);
							intentCollectVote.putExtra(context.getString(R.string.key_verdict_post_id), arryVerdicts.get(position).get("postID"));
							intentCollectVote.putExtra(context.getString(R.string.key_verdict_advertize), jsonAdd.toString());
							context.startActivity(intentCollectVote);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (arryVerdicts.get(position).get("totalVotes").equalsIgnoreCase("0")) {
						Intent intentResend = new Intent(context, LGOMVerdictsResendPostActivtity.class);
						intentResend.putExtra(context.getString(R.string.key_verdict_post_data), arryVerdicts.get(position));
						context.startActivity(intentResend);
					} else if (arryVerdicts.get(position).get("isConfirm").equalsIgnoreCase("0") || arryVerdicts.get(position).get("isConfirm").equalsIgnoreCase("1")) {
						if (arryVerdicts.get(position).get("compare").equalsIgnoreCase("1")) {
							Intent intentCompare = new Intent(context, LGOMVerdictsCompareActivity.class);
							intentCompare.putExtra(context.getString(R.string.key_verdict_post_id), arryVerdicts.get(position).get("postID"));
							intentCompare.putExtra(context.getString(R.string.key_verdict_post_isConfirm), arryVerdicts.get(position).get("isConfirm"));
							context.startActivity(intentCompare);
						} else {
							Intent intentSummery = new Intent(context, LGOMVerdictsSummeryActivity.class);
							intentSummery.putExtra(context.getString(R.string.key_verdict_post_id), arryVerdicts.get(position).get("postID"));
							intentSummery.putExtra(context.getString(R.string.key_verdict_post_isConfirm), arryVerdicts.get(position).get("isConfirm"));
							Log.v("adapter", "is confirm : " + arryVerdicts.get(position).get("isConfirm"));
							context.startActivity(intentSummery);
						}
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Tapping the background layout or Cancel only dismisses the dialog. OK starts the purchase
	 * for the configured product id and then dismisses it, and the outcome arrives later through
	 * onActivityResult.
	 */
	public void showupgradedialog() {
		final Dialog dialog = new Dialog(LGOMVerdictsListActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.lgom_upgrade_dialog);
		LinearLayout layout=(LinearLayout) dialog.findViewById(R.id.lnrDialog);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LGOMButton btnCancel=(LGOMButton)dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LGOMButton btnOk=(LGOMButton)dialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bp.purchase(LGOMVerdictsListActivity.this, getString(R.string.product_id));
				dialog.dismiss();

			}
		});
		dialog.show();
	}
	
	/**
	 * Tells the server the account is upgraded. Only on a 200 response are the user details from
	 * getUserDetails set to isPremiumUser "1" and written back under "userdetails". Other
	 * responses are ignored without notice.
	 */
	private void upgradeAcount()
	{
		profileDataProvider.upgradeprofile(new WebCallListener() {
			@Override
			public void onProgressUpdate(int progressCount) {
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				if(responseCode==200)
				{
				try {
					JSONObject jsonObject= getUserDetails();
					jsonObject.put("isPremiumUser", "1");
					SmartApplication.writeSharedPreferences("userdetails", jsonObject.toString());
					Log.v("USERDETAILS", getUserDetails().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
					LGOMUtilities.getOKDialog(getString(R.string.give_verdict_header), getString(R.string.upgrade_successfully), getString(R.string.ok), false, new AlertNeutral() {
						
						@Override
						public void NeutralMathod(DialogInterface dialog, int id) {
							// Re-reading the details after the dialog closes is what hides the
							// upgrade button.
							updateUI();
						}
					});
				}
			}
		});
	}
	/**
	 * The upgrade button is visible only when isPremiumUser is exactly "0", and any other value
	 * hides it. If the field is missing or the details throw, the error is logged and the
	 * visibility is left as it was.
	 */
	private void updateUI()
	{	
		try {
			Log.v("isPremiumUser", getUserDetails().getString("isPremiumUser"));
			if(getUserDetails().getString("isPremiumUser").equals("0"))
			{
				btnVerdict.setVisibility(View.VISIBLE);
			}else
			{
				btnVerdict.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing processor sees each result first, and only results it does not handle reach
		// the superclass.
		if (!bp.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

}
