/*
 * Shows the user's advisors in a swipe list and their pending advisor requests in a sliding
 * drawer, loading both from one web call. initComponents binds the views and then calls
 * getMyAdvisors, whose callback hands each JSON array to prepareListAdvisors and
 * prepareListPendingAdvisors. Row actions (switch on or off, delete, accept, reject) each make
 * their own web call and then edit the in-memory lists and notify the adapter instead of
 * refetching. Accepting or rejecting sets isReloadRequired, so closing the drawer fetches both
 * lists again. Both adapters read advisorsData and pendingadvisorsData directly, so these lists
 * are only ever changed in place.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;

import com.androidquery.AQuery;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.caching.LGOMCaching;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.common.SwipeListView;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.AdvisorsDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LGOMMyAdvisorsActivity extends LGOMMasterActivity {

	/**
	 * Backing list of AdvisorsAdapter; it is also handed to the add-advisor screen when not empty.
	 * It is never reassigned, only cleared and refilled, so every reader sees the current rows.
	 */
	private ArrayList<HashMap<String, String>> advisorsData = new ArrayList<HashMap<String, String>>();
	/**
	 * Backing list of PendingAdvisorsAdapter. Its size also feeds the drawer handle label.
	 */
	private ArrayList<HashMap<String, String>> pendingadvisorsData = new ArrayList<HashMap<String, String>>();
	/**
	 * Set true after a successful accept or reject. The drawer close listener reads it to decide
	 * whether to refetch, and prepareListPendingAdvisors reads it to skip toggling the drawer.
	 * Every getMyAdvisors response resets it to false, whatever the response code.
	 */
	private boolean isReloadRequired = false;

	private ImageView btnaddadvisor;
	private SwipeListView advisorsListView;
	private AdvisorsAdapter advisorsAdapter;
	private LinearLayout btnpendingadvisors;
	private LGOMTextView txtpendingadvisors;

	private SlidingDrawer slidingDrawer;
	private ListView pendingadvisorsListView;
	private PendingAdvisorsAdapter pendingAdvisorsAdapter;
	private LGOMTextView txtEmpty;

	private AdvisorsDataProvider advisorsDataProvider;
	private AQuery aQuery;
	/**
	 * Used here only to turn each JSON array of the response into a list of string maps.
	 */
	private LGOMCaching iCaching;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_myadvisors;
	}

	@Override
	public void initComponents() {
		advisorsDataProvider = new AdvisorsDataProvider(LGOMMyAdvisorsActivity.this);
		aQuery = new AQuery(LGOMMyAdvisorsActivity.this);
		iCaching = new LGOMCaching(this);

		// Stores false under "ispendingrequest" each time this screen initialises.
		SmartApplication.writeSharedPreferences("ispendingrequest", false);
		btnaddadvisor = (ImageView) getHeaderView().findViewById(R.id.imgaddadvisor);
		btnaddadvisor.setVisibility(View.VISIBLE);

		advisorsListView = (SwipeListView) findViewById(R.id.advisorsListView);

		btnpendingadvisors = (LinearLayout) findViewById(R.id.handle);
		txtpendingadvisors = (LGOMTextView) findViewById(R.id.txtpendingadvisors);

		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		pendingadvisorsListView = (ListView) findViewById(R.id.pendingadvisorsList);
		txtEmpty = (LGOMTextView) findViewById(R.id.txtEmpty);

		// Runs last because the response callback writes to the list, drawer and empty-text fields
		// assigned above.
		getMyAdvisors();
	}

	@Override
	public void prepareViews() {
		((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.myadvisors_header));
	}

	@Override
	public void setActionListeners() {
		btnaddadvisor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When advisors are loaded, the add screen receives the current list under the
				// "IN_MYADVISORS" tag. Otherwise it opens with no extra data.
				if (advisorsData != null && advisorsData.size() > 0) {
					try {
						loadNew(LGOMAddAdvisorActivity.class, LGOMMyAdvisorsActivity.this, false, "IN_MYADVISORS",
								advisorsData);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					loadNew(LGOMAddAdvisorActivity.class, LGOMMyAdvisorsActivity.this, false);
				}
			}
		});

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {

				// While the drawer is open, the handle is restyled as a white "back" control with
				// a down arrow.
				btnpendingadvisors.setBackgroundColor(getResources().getColor(R.color.white));
				txtpendingadvisors.setTextColor(getResources().getColor(R.color.theme));
				txtpendingadvisors.setText("Back to Advisors");
				txtpendingadvisors.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.down_arrow_red);
			}
		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {

				btnpendingadvisors.setBackgroundResource(R.drawable.lgom_tabbar);
				txtpendingadvisors.setTextColor(getResources().getColor(R.color.white));
				// Restores the count label from the live pending list, which already reflects
				// removals. For example, with 3 requests and one accepted, it reads "2 Advisor
				// Request Pending".
				txtpendingadvisors.setText(pendingadvisorsData.size() + " Advisor Request Pending");
				txtpendingadvisors.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.up_arrow_white, 0, 0);

				// A refetch happens only if an accept or reject succeeded while the drawer was
				// open.
				if (isReloadRequired) {
					getMyAdvisors();
				}
			}
		});
	}

	/* Web Methods */

	/* Method to fetch advisors and pending advisor requests */
	private void getMyAdvisors() {
		// The returned SeekBar receives the web call's progress updates through onProgressUpdate.
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		advisorsDataProvider.getmyadvisors(new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String response, ArrayList<HashMap<String, String>> advisors,
					Object extraData) {

				if (responseCode == 200) {
					try {
						// A non-JSONObject payload fails this cast and is swallowed by the outer
						// catch, which leaves both lists as they were.
						JSONObject data = (JSONObject) extraData;
						try {
							// Each array is parsed in its own try, so a bad or missing advisors
							// array still lets the pending list load.
							prepareListAdvisors(iCaching.parseData(data.getJSONArray("advisors")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// If the pending array is missing or fails to parse, the drawer is
							// hidden instead of showing stale requests.
							prepareListPendingAdvisors(iCaching.parseData(data.getJSONArray("penddingAdvisors")));
						} catch (Exception e) {
							e.printStackTrace();
							slidingDrawer.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On any non-200 code, both lists are hidden and the empty text is shown. The
					// in-memory lists are left untouched.
					slidingDrawer.setVisibility(View.GONE);
					advisorsListView.setAdapter(null);
					advisorsListView.setVisibility(View.GONE);
					txtEmpty.setVisibility(View.VISIBLE);
				}

				// The flag is reset only after both prepare methods have run.
				// prepareListPendingAdvisors therefore still sees true during a reload started by
				// closing the drawer.
				isReloadRequired = false;
			}
		});
	}

	/*
	 * Method to prepare my advisor data(Advisors) and fill into the respective
	 * adapter.
	 */
	public void prepareListAdvisors(ArrayList<HashMap<String, String>> advisorsList) {
		// A list whose first map is empty counts as no data. For example, a parsed result of [{}]
		// shows the empty text instead of one blank row.
		if (advisorsList != null && advisorsList.size() > 0 && !advisorsList.get(0).isEmpty()) {
			txtEmpty.setVisibility(View.GONE);
			advisorsListView.setVisibility(View.VISIBLE);

			// Clearing and refilling keeps the same list object that the add screen and adapters
			// use. A fresh adapter is then attached over it.
			if (advisorsData != null && !advisorsData.isEmpty()) {

				advisorsData.clear();
			}
			advisorsData.addAll(advisorsList);
			advisorsAdapter = new AdvisorsAdapter();
			advisorsListView.setAdapter(advisorsAdapter);
		} else {
			// No advisors now: the add screen gets none of the earlier ones.
			advisorsData.clear();
			advisorsListView.setAdapter(null);
			advisorsListView.setVisibility(View.GONE);
			txtEmpty.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Method to prepare my advisor data(Pending Advisors) and fill into the
	 * respective adapter.
	 */
	public void prepareListPendingAdvisors(ArrayList<HashMap<String, String>> pendingadvisorslist) {

		// Uses the same emptiness rule as the advisors list, so [{}] hides the drawer.
		if (pendingadvisorslist != null && pendingadvisorslist.size() > 0
				&& !pendingadvisorslist.get(0).isEmpty()) {
			slidingDrawer.setVisibility(View.VISIBLE);
			pendingadvisorsData.clear();
			pendingadvisorsData.addAll(pendingadvisorslist);
			txtpendingadvisors.setText(pendingadvisorslist.size() + " Advisor Request Pending");
			pendingAdvisorsAdapter = new PendingAdvisorsAdapter();
			pendingadvisorsListView.setAdapter(pendingAdvisorsAdapter);
			// The first load opens the drawer; the reload that closing it starts leaves it closed.
			if (!isReloadRequired) {
				// toggle flips the drawer state. On the first load the drawer is closed, so this
				// opens it to show the requests at once.
				slidingDrawer.toggle();
			}
		} else {
			// With no pending requests, the drawer and its handle are hidden entirely.
			slidingDrawer.setVisibility(View.GONE);
			pendingadvisorsListView.setAdapter(null);
		}
	}

	/*
	 * Method to change advisor status(On / Off)
	 */
	private void changeadvisorsstatus(final int pos, String userID, String advisorID, final int actionPerform) {

		// actionPerform is 1 to switch the advisor on and 0 to switch it off, and it is sent to
		// the server as that digit.
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		advisorsDataProvider.changeadvisorsstatus(userID, advisorID, String.valueOf(actionPerform),
				new WebCallListener() {

					@Override
					public void onProgressUpdate(int progressCount) {
						seekBar.setProgress(progressCount);
					}

					@Override
					public void onCallComplete(int responseCode, String response,
							ArrayList<HashMap<String, String>> advisors, Object extraData) {

						if (responseCode == 200) {

							// The success message is chosen by actionPerform. The local row
							// changes only after the user taps OK in this dialog.
							LGOMUtilities.getOKDialog("",
									actionPerform == 1 ? getString(R.string.switchon_successfully) : getString(R.string.switchoff_successfully),
									getString(R.string.ok), false, new AlertNeutral() {

										@Override
										public void NeutralMathod(DialogInterface dialog, int which) {
											// pos is the row index captured when the icon was
											// bound. It must still point to the same advisor when
											// OK is tapped, or another row's flag changes. After
											// the update, the adapter redraws the icon from the
											// new "1" or "0" value.
											advisorsData.get(pos).put("isActiveAdvisor", String.valueOf(actionPerform));
											advisorsAdapter.notifyDataSetChanged();
										}
									});
						} else {
							// On failure, the row keeps its old state and only the error dialog
							// appears.
							responseMessageHandler(responseCode, false);
						}
					}
				});
	}

	/*
	 * Method to accept or reject a pending advisor
	 */
	private void acceptrejectadvisors(final int pos, String userID, String advisorID, final String actionPerform) {

		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		// actionPerform is the literal "accept" or "reject". Accept arrives here through the
		// confirm dialog, while reject comes straight from the row button.
		advisorsDataProvider.acceptrejectadvisor(userID, advisorID, actionPerform, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String response, ArrayList<HashMap<String, String>> advisors,
					Object extraData) {

				if (responseCode == 200) {
					// Removes the row by its bind-time position and marks that the advisor list
					// must be refetched when the drawer closes. An accepted request should then
					// appear among the advisors.
					pendingadvisorsData.remove(pos);
					pendingAdvisorsAdapter.notifyDataSetChanged();
					isReloadRequired = true;

				} else {
					responseMessageHandler(responseCode, false);
				}
			}
		});
	}

	/* Show confirm advisor dialog */
	private void ShowConfirmAdvisorDialog(final int pos, final HashMap<String, String> value) {

		// A translucent, title-less dialog covers the screen. Tapping its outer layout dismisses
		// it without acting.
		final Dialog dialog = new Dialog(LGOMMyAdvisorsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.lgom_confirm_advisor_dialog);
		LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);

		lnrDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		LGOMButton btnOk = (LGOMButton) dialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the accept call and then closes the dialog. The list updates later, in
				// the call's callback.
				acceptrejectadvisors(pos, value.get("advisorUserID"), value.get("advisorID"), "accept");
				dialog.dismiss();
			}
		});

		LGOMButton btnCancel = (LGOMButton) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/* Show Switch On Off Advisor Dialog */
	private void switchonoffadvisordialog(final int position, final HashMap<String, String> value,
			final int actionPerform) {

		final Dialog dialog = new Dialog(LGOMMyAdvisorsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.lgom_switch_onoff_advisors_dialog);

		LGOMTextView txttitle = (LGOMTextView) dialog.findViewById(R.id.txttitle);
		LGOMTextView txtmessage = (LGOMTextView) dialog.findViewById(R.id.txtmessage);
		// actionPerform picks the wording: 1 shows the switch-on title and message, and anything
		// else shows the switch-off pair.
		if (actionPerform == 1) {
			txttitle.setText(getString(R.string.switchon_advisor));
			txtmessage.setText(getString(R.string.switchon_advisor_message));
		} else {
			txttitle.setText(getString(R.string.switchoff_advisor));
			txtmessage.setText(getString(R.string.switchoff_advisor_message));
		}

		LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);

		lnrDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		LGOMButton btnCancel = (LGOMButton) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		LGOMButton btnOk = (LGOMButton) dialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Dismisses first so the loading dialog from changeadvisorsstatus is not shown
				// under this one.
				dialog.dismiss();
				changeadvisorsstatus(position, value.get("advisorUserID"), value.get("advisorID"), actionPerform);
			}
		});
		dialog.show();
	}

	/* Handle Web Service Response Code */
	private void responseMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
		// Shows the message that LGOMUtilities maps from the response code, under the register
		// header. Tapping OK only closes the dialog.
		LGOMUtilities.getOKDialog(getString(R.string.register_header),
				LGOMUtilities.getResponseMessage(this, responseCode),
				getString(R.string.ok), false, new AlertNeutral() {
					@Override
					public void NeutralMathod(DialogInterface dialog, int which) {

					}
				});
	}

	/*
	 * Adapter class to bind the advisors list.
	 */
	private class AdvisorsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows advisorsData live, so notifyDataSetChanged after an in-place edit
			// is enough to redraw.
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Standard holder pattern: child views are looked up once per inflated row and reused
			// when the row is recycled.
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(LGOMMyAdvisorsActivity.this).inflate(R.layout.lgom_myadvisors_listitem, null, false);
				holder = new ViewHolder();

				holder.lnradvisorinfo = (LinearLayout) convertView.findViewById(R.id.lnradvisorinfo);
				holder.imgAdvisor = (ImageView) convertView.findViewById(R.id.imgAdvisor);
				holder.txtadvName = (LGOMTextView) convertView.findViewById(R.id.txtadvName);
				holder.txtadvLocation = (LGOMTextView) convertView.findViewById(R.id.txtadvLocation);
				holder.txtadvPostsHelpsCount = (LGOMTextView) convertView.findViewById(R.id.txtadvPostsHelpsCount);
				holder.imgisadvisor = (ImageView) convertView.findViewById(R.id.imgisadvisor);
				holder.imgdelete = (ImageView) convertView.findViewById(R.id.imgdelete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row's map is captured here, and every listener below is rebound on each bind so
			// it acts on the row currently shown.
			final HashMap<String, String> value = advisorsData.get(position);

			// Loads the avatar through AQuery with a target width equal to the device width.
			aQuery.id(holder.imgAdvisor).image(value.get("avatar"), true, true, getDeviceWidth(), 0);
			holder.txtadvName.setText(value.get("advisorName"));
			holder.txtadvLocation.setText(value.get("location"));
			// Builds a combined counter. For example, helpCount "5" and totalPost "12" give "5
			// Helps / 12 Posts".
			holder.txtadvPostsHelpsCount.setText(value.get("helpCount") + " Helps / " + value.get("totalPost") + " Posts");

			// Every advisor map must carry "isActiveAdvisor". The value "1" marks an active
			// advisor and selects the highlighted icon.
			if (value.get("isActiveAdvisor").equalsIgnoreCase("1")) {
				holder.imgisadvisor.setBackgroundResource(R.drawable.advisors_dress_icon_selected);
			} else {
				holder.imgisadvisor.setBackgroundResource(R.drawable.advisors_dress_icon);
			}

			holder.imgisadvisor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the icon asks to switch to the opposite state: 0 for an active
					// advisor, 1 for an inactive one.
					if (value.get("isActiveAdvisor").equalsIgnoreCase("1")) {
						switchonoffadvisordialog(position, value, 0);
					} else {
						switchonoffadvisordialog(position, value, 1);
					}
				}
			});

			holder.imgdelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Deletion starts immediately with no confirmation step. Only the success
					// dialog follows.
					final SeekBar loadingDialog = LGOMUtilities.getLoadingDialog();
					advisorsDataProvider.deleteadvisor(value.get("advisorUserID"), value.get("advisorID"), new WebCallListener() {

						@Override
						public void onProgressUpdate(int progressCount) {
							loadingDialog.setProgress(progressCount);
						}

						@Override
						public void onCallComplete(int responseCode, String response, ArrayList<HashMap<String, String>> advisors,
								Object extraData) {

							if (responseCode == 200) {

								LGOMUtilities.getOKDialog("", getString(R.string.advisor_removed_successfully), getString(R.string.ok), false, new AlertNeutral() {

									@Override
									public void NeutralMathod(DialogInterface dialog, int which) {

										// The row is removed by its bind-time position once the
										// user taps OK. The list then shrinks without a refetch.
										advisorsData.remove(position);
										advisorsAdapter.notifyDataSetChanged();
									}
								});

							} else {
								responseMessageHandler(responseCode, false);
							}
						}
					});
				}

			});

			// Tapping the avatar opens the same profile as tapping the info area below.
			holder.imgAdvisor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					gotoProfile(value.get("advisorUserID"));
				}
			});

			/* Opens the advisor's profile screen */
			holder.lnradvisorinfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					gotoProfile(value.get("advisorUserID"));
				}
			});

			return convertView;
		}

		/**
		 * Caches one row's child views, stored as the row view's tag.
		 */
		class ViewHolder {
			LinearLayout lnradvisorinfo;
			ImageView imgAdvisor, imgisadvisor, imgdelete;
			LGOMTextView txtadvName, txtadvLocation, txtadvPostsHelpsCount;
		}
	}

	/*
	 * Adapter class to bind the pending advisor requests.
	 */
	private class PendingAdvisorsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Like the advisors adapter, this reads the shared pending list live.
			return pendingadvisorsData.size();
		}

		@Override
		public Object getItem(int position) {
			return pendingadvisorsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(LGOMMyAdvisorsActivity.this).inflate(
						R.layout.lgom_pendingadvisors_listitem, null, false);
				holder = new ViewHolder();

				holder.imgAdvisor = (ImageView) convertView.findViewById(R.id.imgAdvisor);
				holder.txtadvName = (LGOMTextView) convertView.findViewById(R.id.txtadvName);
				holder.txtadvLocation = (LGOMTextView) convertView.findViewById(R.id.txtadvLocation);

				holder.imgaccept = (ImageButton) convertView.findViewById(R.id.imgaccept);
				holder.imgreject = (ImageButton) convertView.findViewById(R.id.imgreject);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HashMap<String, String> value = pendingadvisorsData.get(position);

			// The avatar loads without the width argument used in the advisors list.
			aQuery.id(holder.imgAdvisor).image(value.get("avatar"), true, true);
			holder.txtadvName.setText(value.get("advisorName"));
			holder.txtadvLocation.setText(value.get("location"));

			holder.imgaccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Accept first opens a confirmation dialog and then calls
					// acceptrejectadvisors.
					ShowConfirmAdvisorDialog(position, value);
				}
			});

			holder.imgreject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reject calls the server directly with no confirmation. On success, the row
					// is removed and a reload is flagged.
					acceptrejectadvisors(position, value.get("advisorUserID"), value.get("advisorID"), "reject");
				}
			});

			return convertView;
		}

		/**
		 * Caches the pending row's child views, including the accept and reject buttons.
		 */
		class ViewHolder {
			ImageView imgAdvisor;
			ImageButton imgaccept, imgreject;
			LGOMTextView txtadvName, txtadvLocation;
		}
	}

}
