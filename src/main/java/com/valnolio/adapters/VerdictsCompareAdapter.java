/*
 * Shows comment rows, each a map with the keys "avatar", "userName", "message" and "userID". The
 * constructor's isImgFirst flag picks one style for all rows. When it is true, the avatar goes in
 * the left image on the theme background with white text. When it is false, the avatar goes in the
 * right image on a white background with grey message and theme-coloured name. One AQuery instance
 * loads every avatar. Tapping a row passes its "userID" to the host activity's gotoProfile.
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
import com.valnolio.components.LGOMVerdictsCompareActivity;
import com.valnolio.customviews.LGOMTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class VerdictsCompareAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, and getCount, getItem and getView all read it
	 * directly.
	 */
	private ArrayList<HashMap<String, String>> arryVerdictsCompare;
	private LayoutInflater inflater;
	private AQuery aQuery;
	/**
	 * Set once in the constructor, so every row uses the same side and colour scheme.
	 */
	private boolean isImgFirst=false;
	
	public VerdictsCompareAdapter(Context context, 
			ArrayList<HashMap<String, String>> arryList,boolean isImgFirst) {

		super();

		this.context = context;
		this.isImgFirst=isImgFirst;
		this.arryVerdictsCompare = arryList;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A single AQuery is created per adapter and reused for each row's image request.
		aQuery = new AQuery(context);

	}

	@Override
	public int getCount() {

		return arryVerdictsCompare.size();
	}

	@Override
	public Object getItem(int position) {

		return arryVerdictsCompare.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	
	private class ViewHolder
	{
		private  LinearLayout llMain;
		private  ImageView imgRight,imgLeft;
		private  LGOMTextView txtuserName;
		private  LGOMTextView txtMessage;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.raw_verdicts_compare, null);

			holder.llMain = (LinearLayout)convertView.findViewById(R.id.raw_verdicts_compare_ll_main); 
			holder.imgLeft = (ImageView) convertView
					.findViewById(R.id.raw_verdicts_compare_img_user_pic_left);
			holder.imgRight = (ImageView) convertView
					.findViewById(R.id.raw_verdicts_compare_img_user_pic_right);
			
			holder.txtuserName = (LGOMTextView) convertView
					.findViewById(R.id.raw_verdicts_compare_txt_userName);
			holder.txtMessage = (LGOMTextView) convertView
					.findViewById(R.id.raw_verdicts_compare_txt_message);
			
			convertView.setTag(holder);

		}else
		{
			holder = (ViewHolder)convertView.getTag();


		}

		// The map is declared final so the click listener below can capture this row's data.
		final HashMap<String,String> hash=arryVerdictsCompare.get(position);
		String strIMGPath=hash.get("avatar");
		aQuery.cache(strIMGPath, 0);

		holder.txtuserName.setText(hash.get("userName"));
		
		

		if(isImgFirst)
		{
			holder.imgLeft.setVisibility(View.VISIBLE);
			// AQuery loads the avatar with memory and file caching on and a target width of 200
			// pixels; the fallback id 0 means no fallback resource.
			aQuery.id(holder.imgLeft).image(strIMGPath,
					true, true, 200, 0,new BitmapAjaxCallback() {

				@Override
				public void callback(String url, ImageView iv,
						Bitmap bm, AjaxStatus status)
				{

					// The bitmap is applied only on HTTP status 200; any other status leaves the
					// ImageView as it was.
					if(status.getCode()==200)
					iv.setImageBitmap(bm);

				}

			});
			
			// Background and both text colours are set in each branch, so a reused row is fully
			// restyled.
			holder.llMain.setBackgroundColor(context.getResources().getColor(R.color.theme));
			holder.txtMessage.setText(hash.get("message"));
			holder.txtMessage.setTextColor(context.getResources().getColor(android.R.color.white));
			holder.txtuserName.setTextColor(context.getResources().getColor(android.R.color.white));
		
		}else
		{
			holder.imgRight.setVisibility(View.VISIBLE);
			aQuery.id(holder.imgRight).image(strIMGPath,
					true, true, 200, 0,new BitmapAjaxCallback() {

				@Override
				public void callback(String url, ImageView iv,
						Bitmap bm, AjaxStatus status) {

					if(status.getCode()==200)
					iv.setImageBitmap(bm);

				}

			});
			
			holder.llMain.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			holder.txtMessage.setText(hash.get("message"));
			holder.txtMessage.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
			holder.txtuserName.setTextColor(context.getResources().getColor(R.color.theme));
		
		}
		
		// The cast needs the adapter's context to be an LGOMVerdictsCompareActivity; any other
		// context throws ClassCastException when a row is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((LGOMVerdictsCompareActivity)context).gotoProfile(hash.get("userID"));
			}
		});
		
		return convertView;
	}

}
