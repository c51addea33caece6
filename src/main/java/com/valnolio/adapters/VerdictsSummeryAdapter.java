/*
 * Shows vote rows, each a map with the keys "avatar", "userName", "voteType", "message" and
 * "userID". The style is chosen per row from "voteType". A value of "1" shows YES on the theme
 * background with white text and a white divider. Any other value shows NO on a white background
 * with theme and grey text and a red divider. Avatars load through one shared AQuery instance.
 * Tapping a row passes its "userID" to the host activity's gotoProfile.
 */
package com.valnolio.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valnolio.R;
import com.valnolio.components.LGOMVerdictsSummeryActivity;
import com.valnolio.customviews.LGOMTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class VerdictsSummeryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference from the constructor; getCount, getItem and getView read this list
	 * directly.
	 */
	private ArrayList<HashMap<String, String>> arryVerdictsSummery;
	private LayoutInflater inflater;
	private AQuery aQuery;
	
	public VerdictsSummeryAdapter(Context context, 
			ArrayList<HashMap<String, String>> arryList) {

		super();

		this.context = context;
		this.arryVerdictsSummery = arryList;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// One AQuery per adapter, reused for every row's avatar request.
		aQuery = new AQuery(context);

	}

	@Override
	public int getCount() {

		return arryVerdictsSummery.size();
	}

	@Override
	public Object getItem(int position) {

		return arryVerdictsSummery.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	
	/**
	 * Caches the six child views once per inflated row; it is stored as the view's tag and read
	 * back when the row is reused.
	 */
	private class ViewHolder
	{
		private ImageView divider;
		private LinearLayout llMain;
		private ImageView img;
		private LGOMTextView txtuserName;
		private LGOMTextView txtTypeside;
		private LGOMTextView txtVoteMessage;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.raw_verdicts_summery, null);
			
			holder.llMain = (LinearLayout)convertView.findViewById(R.id.raw_verdicts_summery_ll_main); 
			holder.img = (ImageView) convertView
					.findViewById(R.id.raw_verdicts_summery_img_user_pic);
			holder.txtTypeside = (LGOMTextView) convertView
					.findViewById(R.id.raw_verdicts_summery_txt_vote_type);
			holder.txtuserName = (LGOMTextView) convertView
					.findViewById(R.id.raw_verdicts_summery_txt_userName);
			holder.txtVoteMessage = (LGOMTextView) convertView
					.findViewById(R.id.raw_verdicts_summery_txt_vote);
			holder.divider = (ImageView) convertView
					.findViewById(R.id.raw_verdicts_summery_divider);
			
			convertView.setTag(holder);

		}else
		{
			holder = (ViewHolder)convertView.getTag();


		}

		// Declared final so the click listener captures this row's map, including its "userID".
		final HashMap<String,String> hash=arryVerdictsSummery.get(position);
		String strIMGPath=hash.get("avatar");
		aQuery.cache(strIMGPath, 0);

		// AQuery loads the avatar with memory and file caching on and a target width of 200
		// pixels; the fallback id 0 means no fallback resource.
		aQuery.id(holder.img).image(strIMGPath,
				true, true, 200, 0,new BitmapAjaxCallback() {

			@Override
			public void callback(String url, ImageView iv,
					Bitmap bm, AjaxStatus status) {

				// The bitmap is set only when the request returns status 200; on any other code
				// the image view is left unchanged.
				if(status.getCode()==200)
				iv.setImageBitmap(bm);

			}

		});

		holder.txtuserName.setText(hash.get("userName"));
		
		// The comparison ignores case, so "1" selects this style and "0", "2" or an empty string
		// fall to the NO branch.
		if(hash.get("voteType").equalsIgnoreCase("1"))
		{
			holder.txtTypeside.setText("YES");
			holder.txtTypeside.setTextColor(context.getResources().getColor(android.R.color.white));
			
			holder.txtVoteMessage.setText(hash.get("message"));
			holder.txtVoteMessage.setTextColor(context.getResources().getColor(android.R.color.white));
			holder.txtuserName.setTextColor(context.getResources().getColor(android.R.color.white));
			holder.llMain.setBackgroundColor(context.getResources().getColor(R.color.theme));
			// The divider image follows the style: a white divider here on the theme background, a
			// red one in the other branch on white.
			holder.divider.setImageResource(R.drawable.verticle_white_divider);
			
		}else
		{
			// Each branch sets the label, text, every colour and the divider, so a reused row
			// never keeps the other branch's look.
			holder.txtTypeside.setText("NO");
			holder.txtTypeside.setTextColor(context.getResources().getColor(R.color.theme));
			
			holder.txtVoteMessage.setText(hash.get("message"));
			holder.txtVoteMessage.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
			holder.txtuserName.setTextColor(context.getResources().getColor(R.color.theme));
		
			holder.llMain.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			holder.divider.setImageResource(R.drawable.verticle_red_divider);
		}
		
		// The cast needs the adapter's context to be an LGOMVerdictsSummeryActivity; a tap with
		// any other context throws ClassCastException.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((LGOMVerdictsSummeryActivity)context).gotoProfile(hash.get("userID"));
			}
		});
		
		return convertView;
	}

}
