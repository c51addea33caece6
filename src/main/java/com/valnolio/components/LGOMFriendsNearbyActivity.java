/*
 * Finds the device's last known location, trying the GPS provider first and then the network
 * provider. It sends the coordinates to FriendsNearbyDataProvider and shows a loading dialog whose
 * progress bar follows the call. A 200 answer fills advisorsData, which the list's adapter reads.
 * Any other code empties the list and shows that code's message. Without any location fix, no
 * request is made and only a notice is shown.
 */
package com.valnolio.components;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.FriendsNearbyDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the advisors near the device's last known location with name, place and avatar. Tapping a
 * row opens that advisor's profile.
 */
public class LGOMFriendsNearbyActivity extends LGOMMasterActivity {

	private ListView nearbyListView;
	private LGOMTextView txtEmpty;
	private FriendsNearbyDataProvider friendsNearbyDataProvider;
	/**
	 * Backs the adapter; prepareList clears and refills this same list, and never replaces it.
	 */
	private ArrayList<HashMap<String, String>> advisorsData = new ArrayList<HashMap<String, String>>();
	private AQuery aQuery;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_friends_nearby;
	}

	@Override
	public void initComponents() {
		// Loads the advisors' avatars into the rows.
		aQuery = new AQuery(this);
		friendsNearbyDataProvider = new FriendsNearbyDataProvider(this);
		nearbyListView = (ListView) findViewById(R.id.nearbyListView);
		txtEmpty = (LGOMTextView) findViewById(R.id.txtEmpty);
	}

	@Override
	public void prepareViews() {
		// Assumes this screen has a header with a txtHeader view, because getHeaderView() is null
		// without a header layout.
		LGOMTextView txtHeader = (LGOMTextView) getHeaderView().findViewById(R.id.txtHeader);
		txtHeader.setText(getString(R.string.friends_nearby_header));

		// The GPS fix is preferred; the network provider's fix is used when GPS has none.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// With no fix from either provider, no request is sent and the list stays empty.
		if (location == null) {
			txtEmpty.setText(getString(R.string.location_unavailable));
			txtEmpty.setVisibility(View.VISIBLE);
		} else {
			// The coordinates are sent as decimal text.
			getFriendsNearby(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
		}
	}

	@Override
	public void setActionListeners() {

	}

	private void getFriendsNearby(String latitude, String longitude) {
		// The dialog closes itself once the progress reaches 100; here only onProgressUpdate moves
		// the bar.
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		friendsNearbyDataProvider.getfriendsnearby(latitude, longitude, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				// Only 200 counts as success.
				if (responseCode == 200) {
					prepareList(data);
				} else {
					// Passing null clears the rows of any earlier result and shows the no-advisors
					// text before the error dialog.
					prepareList(null);
					responseMessageHandler(responseCode);
				}
			}
		});
	}

	private void prepareList(ArrayList<HashMap<String, String>> data) {
		advisorsData.clear();
		if (data != null) {
			advisorsData.addAll(data);
		}
		// A new adapter is set for each result, so the list redraws from advisorsData.
		nearbyListView.setAdapter(new FriendsNearbyAdapter());

		// An empty successful answer and a failed call both show the no-advisors text.
		if (advisorsData.size() == 0) {
			txtEmpty.setText(getString(R.string.no_advisors_nearby));
			txtEmpty.setVisibility(View.VISIBLE);
		} else {
			txtEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the "code" + responseCode string of the given response code.
	 */
	private void responseMessageHandler(int responseCode) {
		// The dialog cannot be cancelled, and its button only closes it.
		LGOMUtilities.getOKDialog(getString(R.string.friends_nearby_header),
				LGOMUtilities.getResponseMessage(this, responseCode),
				getString(R.string.ok), false, new AlertNeutral() {

					@Override
					public void NeutralMathod(DialogInterface dialog, int id) {
					}
				});
	}

	private class FriendsNearbyAdapter extends BaseAdapter {

		class ViewHolder {
			ImageView imgAdvisor;
			LGOMTextView txtadvName;
			LGOMTextView txtadvLocation;
		}

		@Override
		public int getCount() {
			return advisorsData.size();
		}

		@Override
		public Object getItem(int position) {
			return advisorsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The row is inflated without a parent, so the list's LayoutParams are applied
				// only when the row is added.
				convertView = LayoutInflater.from(LGOMFriendsNearbyActivity.this).inflate(R.layout.lgom_friends_nearby_listitem, null, false);
				holder = new ViewHolder();
				holder.imgAdvisor = (ImageView) convertView.findViewById(R.id.imgAdvisor);
				holder.txtadvName = (LGOMTextView) convertView.findViewById(R.id.txtadvName);
				holder.txtadvLocation = (LGOMTextView) convertView.findViewById(R.id.txtadvLocation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HashMap<String, String> value = advisorsData.get(position);

			// The two true flags keep the loaded avatar in AQuery's memory cache and file cache.
			aQuery.id(holder.imgAdvisor).image(value.get("avatar"), true, true);
			holder.txtadvName.setText(value.get("advisorName"));
			holder.txtadvLocation.setText(value.get("location"));

			// Set on every bind, so a recycled row opens the profile of the advisor it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the profile using the row's advisorUserID value.
					gotoProfile(value.get("advisorUserID"));
				}
			});
			return convertView;
		}
	}
}
