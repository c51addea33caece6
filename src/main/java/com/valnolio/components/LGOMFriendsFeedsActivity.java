/*
 * Lists the user's friends with one image each, name, and help and post counts. initComponents
 * starts the request, and its result either fills the list through prepareList or clears it and
 * shows a "no content" dialog. The adapter reads the activity's postsData directly, so the row
 * count and contents follow that list. For a compare post a row shows the image the user
 * confirmed, otherwise the first image. Tapping a row opens that user's profile.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.FriendsFeedsDataprovider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class LGOMFriendsFeedsActivity extends LGOMMasterActivity {

	private ListView postsListView;
	private FriendsFeedsDataprovider friendsFeedsDataprovider;
	private ArrayList<HashMap<String, String>> postsData = new ArrayList<HashMap<String, String>>();
	private FriendsFeedsAdapter feedsAdapter;
	private AQuery aQuery;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_friends_feeds;
	}

	@Override
	public void initComponents() {
		aQuery = new AQuery(this);
		friendsFeedsDataprovider = new FriendsFeedsDataprovider(this);
		postsListView = (ListView) findViewById(R.id.feedsListView);
		// The request starts here, after postsListView is found, because the callback sets
		// adapters on it.
		getPosts();
	}

	@Override
	public void prepareViews() {
		LGOMTextView txtHeader = (LGOMTextView) getHeaderView().findViewById(R.id.txtHeader);
		txtHeader.setText(getString(R.string.key_friends_feed_header));
	}

	@Override
	public void setActionListeners() {

	}

	private void getPosts() {
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		friendsFeedsDataprovider.getFriendsFeeds(new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				if (responseCode == 200) {
					prepareList(data);
				} else {
					// Any code other than 200 empties the list before the dialog appears.
					postsListView.setAdapter(null);
					LGOMUtilities.getOKDialog(getString(R.string.give_verdict_header), getString(R.string.no_content_found), getString(R.string.ok), false, new AlertNeutral() {

						@Override
						public void NeutralMathod(DialogInterface dialog, int id) {

						}
					});

				}
			}

		});
	}

	public void prepareList(ArrayList<HashMap<String, String>> data) {
		// Rows are appended to postsData, and a new adapter is set over the whole list.
		if (data != null) {
			postsData.addAll(data);
			feedsAdapter = new FriendsFeedsAdapter();
			postsListView.setAdapter(feedsAdapter);
		} else {
			postsListView.setAdapter(null);
		}
	}

	private class FriendsFeedsAdapter extends BaseAdapter {

		class ViewHolder {
			ImageView imgfeed;
			LGOMTextView txtuserName;
			LGOMTextView txtpostshelps;
			ProgressBar progress;
		}

		@Override
		public int getCount() {
			return postsData.size();
		}

		@Override
		public Object getItem(int position) {
			return postsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its views once and keeps them in a holder; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(LGOMFriendsFeedsActivity.this).inflate(R.layout.lgom_friends_feeds_listitem, null, false);
				holder = new ViewHolder();
				holder.imgfeed = (ImageView) convertView.findViewById(R.id.imgfeed);
				holder.txtuserName = (LGOMTextView) convertView.findViewById(R.id.txtuserName);
				holder.txtpostshelps = (LGOMTextView) convertView.findViewById(R.id.txtpostshelps);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The spinner is shown on each bind and hidden by the image callback whatever the
			// status; a malformed "images" value leaves it showing.
			holder.progress.setVisibility(View.VISIBLE);
			final HashMap<String, String> value = postsData.get(position);
			// compare "0" means a single-image post, so the first image is used.
			if (value.get("compare").equalsIgnoreCase("0")) {
				try {
					JSONArray images = new JSONArray(value.get("images"));
					// A final copy of the holder is needed for the callback class to use it.
					final ViewHolder holder1 = holder;
					// Loads with memory and file caching, scaled to the device width, with no
					// fallback image; the callback sets the bitmap itself, and only on status 200.
					aQuery.id(holder.imgfeed).image(images.getJSONObject(0).getString("imagePath"), true, true, getDeviceWidth(), 0, new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (status.getCode() == 200) {
								iv.setImageBitmap(bm);
								holder1.progress.setVisibility(View.GONE);
							} else {
								holder1.progress.setVisibility(View.GONE);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONArray images = new JSONArray(value.get("images"));
					// For a compare post the row shows the image whose imageID equals
					// confirmImageID: if confirmImageID is "12" and the first image's id is "12",
					// the first image is shown, otherwise the second.
					if (value.get("confirmImageID").equalsIgnoreCase(images.getJSONObject(0).getString("imageID"))) {
						final ViewHolder holder1 = holder;
						aQuery.id(holder.imgfeed).image(images.getJSONObject(0).getString("imagePath"), true, true, getDeviceWidth(), 0, new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
								if (status.getCode() == 200) {
									iv.setImageBitmap(bm);
									holder1.progress.setVisibility(View.GONE);
								} else {
									holder1.progress.setVisibility(View.GONE);
								}
							}
						});
					} else {
						final ViewHolder holder1 = holder;
						aQuery.id(holder.imgfeed).image(images.getJSONObject(1).getString("imagePath"), true, true, getDeviceWidth(), 0, new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
								if (status.getCode() == 200) {
									iv.setImageBitmap(bm);
									holder1.progress.setVisibility(View.GONE);
								} else {
									holder1.progress.setVisibility(View.GONE);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			holder.txtuserName.setText(value.get("userName"));
			// Builds e.g. "3 Helps / 8 Posts" from helpCount 3 and totalPost 8.
			holder.txtpostshelps.setText(value.get("helpCount") + " Helps / " + value.get("totalPost") + " Posts");
			// The listener is set again on each bind so a recycled row opens the profile of the
			// user it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoProfile(value.get("userID"));
				}
			});
			return convertView;
		}
	}
}
