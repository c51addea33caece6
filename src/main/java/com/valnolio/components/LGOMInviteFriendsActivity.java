/*
 * Shows the device's phone contacts as an alphabetically sectioned checklist with a tappable
 * letter index beside it, leaving out anyone already in the advisor list passed in the launching
 * intent. The user can invite the checked people by SMS or share a link through Facebook
 * Messenger. Contacts are loaded once off the UI thread into contactData, whose maps hold an
 * "isChecked" flag of "1" or "0" that the list adapter, the select-all toggle and the Done button
 * all read and write. initializeContactsList turns contactData into adapter rows plus the alphabet
 * and sections tables, which prepareindexlist then uses to build the side index. Done joins the
 * checked numbers and opens a message dialog that launches the SMS app.
 */
package com.valnolio.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.adapters.AlphabetListAdapter;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.custom.interfaces.AlphaListener;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMEditText;
import com.valnolio.customviews.LGOMTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Registered as the adapter's AlphaListener so the header's select-all label can follow per-row
 * check changes.
 */
public class LGOMInviteFriendsActivity extends LGOMMasterActivity implements AlphaListener{
	private AlphabetListAdapter adapter;
	/**
	 * Contacts shown in the list; each map has "name", "phone" and "isChecked". Filled at most
	 * once, so later tab switches rebuild the list from it without reading contacts again.
	 */
	private ArrayList<HashMap<String, String>> contactData = new ArrayList<HashMap<String, String>>();

	/**
	 * One Object[3] per letter group in list order: the letter, the row index of its section
	 * header, and the row index of its last contact row.
	 */
	private List<Object[]> alphabet = new ArrayList<Object[]>();
	/**
	 * Maps a section letter to the row index of its header, used by the side index to scroll the
	 * list.
	 */
	private HashMap<String, Integer> sections = new HashMap<String, Integer>();

	private int indexListSize;
	private ListView friendslistView;
	private Button btnDone;
	private LGOMButton btnFacebook, btnPhonebook;

	private CallbackManager callbackManager;
	private MessageDialog messageDialog;

	/**
	 * Advisors from the launching intent; a contact is left out when its phone contains one of
	 * their phone values. Null when the extra is missing or cannot be cast.
	 */
	private ArrayList<HashMap<String, String>> myadvisorsData = null;
	private LGOMTextView txtOptions;
	/**
	 * True while the message field is treated as having the keyboard up; decides whether a tap on
	 * the dialog background only hides the keyboard or also closes the dialog.
	 */
	private boolean isKeyboardopen = false;
	@Override
	public int setLayoutId() {
		return R.layout.lgom_invite_friends;

	}

	@Override
	public void initComponents() {
		// Read before the contact load starts, because the background task filters against
		// myadvisorsData.
		getIntentData();
		callbackManager = CallbackManager.Factory.create();
		messageDialog = new MessageDialog(this);

		// Results for this callback arrive only through callbackManager, which onActivityResult
		// feeds.
		messageDialog
				.registerCallback(
						callbackManager,
						new FacebookCallback<Sharer.Result>() {
							@Override
							public void onSuccess(Sharer.Result result) {
								// A successful share switches the highlight back to the phonebook
								// tab and shows the contact list again.
								btnPhonebook.setBackgroundResource(R.drawable.bottom_tab_red);
								btnPhonebook.setTextColor(getResources().getColor(R.color.white));

								btnFacebook.setBackgroundResource(R.drawable.bottom_tab_white);
								btnFacebook.setTextColor(getResources().getColor(R.color.theme));

								getAdvisorsbyPhonebook();

							}

							@Override
							public void onCancel() {
								// Cancelling leaves the tabs as they are; the OK button only
								// closes the alert.
								LGOMUtilities.getOKDialog("Facebook Alert",
										"Facebook invite has been cancelled.",
										getString(R.string.ok), true,
										new AlertNeutral() {

											@Override
											public void NeutralMathod(DialogInterface dialog, int id) {
												dialog.dismiss();

											}
										});

							}

							@Override
							public void onError(FacebookException error) {
								LGOMUtilities.getOKDialog(
										"Facebook Alert",
										"Post sharing Fail! please try after some time.",
										getString(R.string.ok), true,
										new AlertNeutral() {

											@Override
											public void NeutralMathod(DialogInterface dialog, int id) {
												// After a failed share, confirming the alert
												// restores the phonebook tab the same way a success
												// does.
												btnPhonebook.setBackgroundResource(R.drawable.bottom_tab_red);
												btnPhonebook.setTextColor(getResources().getColor(R.color.white));

												btnFacebook.setBackgroundResource(R.drawable.bottom_tab_white);
												btnFacebook.setTextColor(getResources().getColor(R.color.theme));

												getAdvisorsbyPhonebook();

												dialog.dismiss();

											}
										});
							}
						});

		adapter = new AlphabetListAdapter(this);
		adapter.setAlphaListener(this);

		friendslistView = (ListView) findViewById(R.id.friendslistView);
		btnFacebook = (LGOMButton) findViewById(R.id.btnFacebook);
		btnPhonebook = (LGOMButton) findViewById(R.id.btnPhonebook);
		btnDone = (Button) findViewById(R.id.btnDone);

		// Added here, before initializeContactsList calls setAdapter; older platform versions
		// refuse a footer added after an adapter is set.
		friendslistView.addFooterView((LayoutInflater.from(this)).inflate(R.layout.lgom_footer, null));
		
		// Starts the first contact load; the list fills in once the background task finishes.
		getAdvisorsbyPhonebook();

	}

	@Override
	public void prepareViews() {
		LGOMTextView txtHeader = (LGOMTextView) getHeaderView().findViewById(
				R.id.txtHeader);
		txtHeader.setText(getString(R.string.invitefriends_header));

		txtOptions = (LGOMTextView) getHeaderView().findViewById(
				R.id.txtOptions);
		txtOptions.setVisibility(View.VISIBLE);
		// Starts in the select-all state; the click listener compares its text against this string
		// to decide which way to toggle.
		txtOptions
				.setText(getString(R.string.select_all));

	}

	@Override
	public void setActionListeners() {
		btnPhonebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnPhonebook.setBackgroundResource(R.drawable.bottom_tab_red);
				btnPhonebook.setTextColor(getResources().getColor(R.color.white));

				btnFacebook.setBackgroundResource(R.drawable.bottom_tab_white);
				btnFacebook.setTextColor(getResources().getColor(R.color.theme));

				// Reuses contactData when it is already loaded, so checked states survive tab
				// switches.
				getAdvisorsbyPhonebook();

			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnFacebook.setBackgroundResource(R.drawable.bottom_tab_red);
				btnFacebook.setTextColor(getResources().getColor(R.color.white));

				btnPhonebook.setBackgroundResource(R.drawable.bottom_tab_white);
				btnPhonebook.setTextColor(getResources().getColor(R.color.theme));

				// The link is shared only when Messenger can show link content; otherwise an alert
				// explains that Messenger is needed, with the Facebook tab left highlighted.
				if (MessageDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle("Looks Good On Me")
							.setContentDescription(
									"I am using the Looks Good On Me app to receive style advice from my friends. Download it from the app store, and me and your friends can help you choose the right outfit for the day.")
							.setContentUrl(
									Uri.parse("http://www.app-share.example/shareapp/"))
							.build();

					MessageDialog.show(LGOMInviteFriendsActivity.this,linkContent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LGOMInviteFriendsActivity.this);
					builder.setTitle("Facebook Alert")
							.setMessage(
									"To invite your friends via Facebook to try LGOM you need the Facebook Messenger installed on your phone.")
							.setCancelable(false)
							.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked numbers are joined with ";" in list order, e.g. checked 111 and 333 give
				// "111;333". Nothing happens when no contacts are loaded.
				String phonenos = "";
				if(contactData != null && contactData.size() > 0)
                 {
					StringBuilder phonesBuilder = new StringBuilder();
					for (int i = 0; i < contactData.size(); i++) {

						HashMap<String, String> user = contactData.get(i);
						// Every row built by the loader carries "isChecked", set to "0" on load,
						// so this lookup finds a value for those rows.
						if (user.get("isChecked").equalsIgnoreCase("1"))
						{
							phonesBuilder.append(user.get("phone"));
							phonesBuilder.append(";");
						}
					}
					
					if(phonesBuilder != null && phonesBuilder.toString().length() > 0){
						
						// Drops the trailing ";" added after the last number. With nothing checked
						// phonenos stays empty and the dialog still opens.
						phonenos = phonesBuilder.toString().substring(0, phonesBuilder.toString().length() - 1);
					}
					
					showinvitedialog(phonenos);
                 }
			}
		});
		txtOptions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The label's current text is the only record of the toggle direction: the
				// select-all text checks every row and switches the label, any other text unchecks
				// every row.
				if(txtOptions.getText().toString().equalsIgnoreCase(getString(R.string.select_all)))
				{
					for (int i = 0; i < contactData.size(); i++) {
												
						contactData.get(i).put("isChecked", "1");
					}
					
					txtOptions.setText(getString(R.string.deselect));
				}else{
					for (int i = 0; i < contactData.size(); i++) {
						
						contactData.get(i).put("isChecked", "0");
					}
					
					txtOptions.setText(getString(R.string.select_all));
				}
				// Redraws the list so the changed check states show.
				adapter.notifyDataSetChanged();
				
			}
		});
	}
	
	private void getAdvisorsbyPhonebook() {
		
           // Already loaded: rebuild the rows from the cached list instead of querying contacts
           // again.
           if(contactData != null && contactData.size() > 0)
           {
        	   initializeContactsList(contactData);
           }else{
        	   // Reading contacts runs in doInBackground; only onPostExecute touches contactData
        	   // and the views.
        	   new AsyncTask<Void, Void, Void>() {
   				// Filled off the UI thread; onPostExecute hands it to contactData on the UI thread.
   				private final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

   				@Override
   				protected Void doInBackground(Void... params) {
   					ArrayList<HashMap<String, String>> contacts = LGOMUtilities.getContacts();
   					if ((contacts != null) && (contacts.size() > 0)) {
   						for (int i = 0; i < contacts.size(); i++) {
   							HashMap<String, String> row = contacts.get(i);
   							
   							// Rows with a missing or blank name or phone are dropped, so
   							// initializeContactsList can always take the first character of a
   							// name.
   							if ((row.get("name") != null && row.get("name").toString().trim().length() > 0)
   									&& (row.get("phone") != null && row.get("phone").toString().trim().length() > 0)) {
   								
   								boolean isNotAdvisor = true;

   								// Skip contacts that are already advisors
   								if ((myadvisorsData != null)&& (myadvisorsData.size() > 0)) {
   									for (int j = 0; j < myadvisorsData.size(); j++) {
   									
   										// Substring match on the phone text, so a contact
   										// "+15551234" is treated as the advisor "5551234"; one hit
   										// is enough to skip the contact.
   										if (row.get("phone").toString().contains(myadvisorsData.get(j).get("phone"))) {
   											isNotAdvisor= false;
   										}
   									}
   								}

   								if (isNotAdvisor) {
   									HashMap<String, String> contact = new HashMap<String, String>();
   									contact.put("name", row.get("name").toString());
   									contact.put("phone", row.get("phone").toString());
   									// New contacts start unchecked.
   									contact.put("isChecked", "0");
   									loaded.add(contact);
   								}

   							}

   						}

   					}
   					return null;
   				}

   				@Override
   				protected void onPostExecute(Void result) {
   					super.onPostExecute(result);
   					// Only the first load to finish fills contactData, so a tab tap during the
   					// load adds no second copy.
   					if (contactData.isEmpty()) {
   						contactData.addAll(loaded);
   					}
   					
   					// An empty result leaves the list and the side index as they were.
   					if(contactData != null && contactData.size() > 0)
   					{
   						initializeContactsList(contactData);
   					}
   				}

   			}.execute();
        	   
           }
		}
	
	private void getIntentData() {
		try {
			// Expects a serializable ArrayList of maps with a "phone" key; any failure is printed
			// and leaves myadvisorsData null, which turns the advisor filter off.
			myadvisorsData = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("IN_MYADVISORS");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Logs every extra of the returned intent before passing the result on.
		Bundle bundle = data != null ? data.getExtras() : null;
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			Log.e("FACEBOOK", "Dumping Intent start");
			while (it.hasNext()) {
				String key = it.next();
				Log.e("FACEBOOK", "[" + key + "=" + bundle.get(key) + "]");
			}
			Log.e("FACEBOOK", "Dumping Intent end");
		}

		Log.v("FACEBOOK", "" + requestCode);
		Log.v("FACEBOOK", "" + resultCode);

		// Without this forward the Facebook callback registered in initComponents is not invoked.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}
	
	 /**
	  * Expects the list grouped by first letter: a letter that shows up again after a different
	  * one starts another section, and its sections entry is overwritten with the later header
	  * row. Example: Anna, Amy, Bob give rows 0 "A" header, 1 Anna, 2 Amy, 3 "B" header, 4 Bob,
	  * alphabet entries {A,0,2} and {B,3,4}, and sections A→0, B→3.
	  */
	 private void initializeContactsList(ArrayList<HashMap<String, String>> contactNames) {
	       
		 // alphabet is rebuilt on each call; sections is only overwritten key by key.
		 alphabet.clear();
	        // Create tmp vars
	        String tmpName;
	        Object[] tmpIndexItemObj;
	        String prevItem = null;
	        int tmpCount = 0;

	        List<AlphabetListAdapter.Row> rows = new ArrayList<AlphabetListAdapter.Row>();
	        
	        // Create a pattern
	        Pattern numberPattern = Pattern.compile("[0-9 (+.]");

	        for (HashMap<String, String> contactName : contactNames) {

	            // Cut the first letter
	            tmpName = contactName.get("name").substring(0, 1).toUpperCase();
	            
	            // Check if it matches the pattern
	            boolean isNum = numberPattern.matcher(tmpName).matches();
	            // Names whose first character is a digit, space, "(", "+" or "." are grouped under
	            // "#".
	            if (isNum) {
	                tmpName = "#";
	            }
	            
	            // Close the previous letter's range once the letter changes
	            if (prevItem != null) {
	                // Check to see if it differs from the last saved item
	                if (!tmpName.equals(prevItem)) {
	                    // At a letter change the last row added so far closes the previous group;
	                    // tmpCount then points at the header about to be added for the new letter.
	                    int end = rows.size() - 1;

	                    // Build a tmp array of the fetched data
	                    tmpIndexItemObj = new Object[3];

	                    tmpIndexItemObj[0] = prevItem.toUpperCase(Locale.UK);
	                    tmpIndexItemObj[1] = tmpCount;
	                    tmpIndexItemObj[2] = end;

	                    alphabet.add(tmpIndexItemObj);
	                    tmpCount = end + 1;
	                }

	            }

	            // Name section
	            if (!tmpName.equals(prevItem)) {
	                rows.add(new AlphabetListAdapter.Section(tmpName));
	                // tmpCount equals rows.size() here, so the stored value is the header's own
	                // row index.
	                sections.put(tmpName, tmpCount);
	            }

	            // Item
	            rows.add(new AlphabetListAdapter.Item(contactName));

	            prevItem = tmpName;
	        }

	        // Add the last index element
	        if (prevItem != null) {

	            // Build a tmp array of the fetched data
	            tmpIndexItemObj = new Object[3];
	            tmpIndexItemObj[0] = prevItem.toUpperCase(Locale.UK);
	            tmpIndexItemObj[1] = tmpCount;
	            // The final group runs to the last row, since no later letter change closes it.
	            tmpIndexItemObj[2] = rows.size() - 1;

	            // Add the element
	            alphabet.add(tmpIndexItemObj);
	        }
	        adapter.setRows(rows);
	        // Setting the adapter again replaces whatever rows were shown before.
	        friendslistView.setAdapter(adapter);

	        // Fill out the alphabet
	        prepareindexlist();
	    }
	 private void prepareindexlist() {

			// Get the index
			LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
			// Cleared first so repeated calls do not stack letters.
			sideIndex.removeAllViews();

			indexListSize = alphabet.size();
			if (indexListSize < 1) {
				return;
			}

			// Allows about 20 pixels per letter. Before the index is measured its height is 0, so
			// the limit is 0.
			int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);

			int tmpIndexListSize = indexListSize;
			// Halves the letter count until it fits, e.g. 26 letters in a 300-pixel index: limit
			// 15, so 26 becomes 13. With a limit of 0 the count falls to 0.
			while (tmpIndexListSize > indexMaxSize) {
				tmpIndexListSize = tmpIndexListSize / 2;
			}

			double delta;
			if (tmpIndexListSize > 0) {
				// Integer division gives the step, e.g. 26 / 13 = 2, so every second letter is
				// shown: 1, 3, 5 … 25. When the count reached 0 the step is 1 and every letter is
				// shown.
				delta = indexListSize / tmpIndexListSize;
			} else {
				delta = 1;
			}

			for (double i = 1; i <= indexListSize; i = i + delta) {
				// i counts from 1, so one is subtracted to index alphabet.
				Object[] tmpIndexItem = alphabet.get((int) i - 1);
				String tmpLetter = tmpIndexItem[0].toString();

				final TextView txtindex = new TextView(this);
				txtindex.setTextColor(getResources().getColor(R.color.theme));
				txtindex.setTextSize(12);
				txtindex.setText(tmpLetter);
				txtindex.setGravity(Gravity.CENTER);
				txtindex.setTypeface(null,Typeface.BOLD);

				// Scrolls the list to the header row stored for the tapped letter in sections.
				txtindex.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Scrolls to the letter's section header row.
						friendslistView.setSelection(sections.get(txtindex.getText().toString()));
					}
				});

				sideIndex.addView(txtindex, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	 private void showinvitedialog(final String phonenos) {
		 final Dialog dialog = new Dialog(LGOMInviteFriendsActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.lgom_invite_dialog);
			dialog.setCancelable(true);
			final LGOMEditText edtMessage = (LGOMEditText) dialog.findViewById(R.id.edtMessage);
			// A touch on the message field marks the keyboard as open; returning false lets the
			// field handle the touch as usual.
			edtMessage.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						isKeyboardopen = true;
					}
					return false;
				}
			});
			edtMessage.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					  // Non-empty text also counts as keyboard open; clearing the text resets the
					  // flag.
					  if(s.length() > 0)
					  {
						  isKeyboardopen = true;
					  }else{
						  isKeyboardopen = false;
					  }
					
				}
			});

			LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);
			lnrDialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A background tap with the flag set only hides the keyboard and clears the
					// flag; the next tap hides it and dismisses the dialog.
					if(isKeyboardopen)
					{
						isKeyboardopen = false;
						hidekeyboard(edtMessage);
					}else{
						hidekeyboard(edtMessage);
						dialog.dismiss();
					}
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
					
					dialog.dismiss();
					// phonenos is the ";"-joined list from the Done button, so several recipients
					// go in one smsto: address.
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phonenos));
					
					// Uses the trimmed typed message if there is one, otherwise the default invite
					// text; either way the share link is appended on its own line.
					if(edtMessage.getText().toString().trim().length() > 0)
					{
						smsIntent.putExtra("sms_body", edtMessage.getText().toString().trim()+"\nhttp://www.app-share.example/shareapp/");
					}else{
					    smsIntent.putExtra("sms_body", getString(R.string.invitefriends_msg)+"\nhttp://www.app-share.example/shareapp/");
					}
					
					startActivity(smsIntent);
				}
			});

			dialog.show();
	 }

	@Override
	public void onAlphaListener() {
      // The first loop leaves isallSelected true only if the list is non-empty and every row is
      // "1"; the second does the same for every row being "0".
      boolean isallSelected = false;
      boolean isallDeSelected = false;

      for (int i = 0; i < contactData.size(); i++) {
			if(contactData.get(i).get("isChecked").equalsIgnoreCase("1"))
			{
			  isallSelected = true;
			}else{
			  isallSelected = false;
			  break;
			}
	   }
		
		if(!isallSelected)
		{
			for (int i = 0; i < contactData.size(); i++) {
				if(contactData.get(i).get("isChecked").equalsIgnoreCase("0"))
				{
					isallDeSelected = true;
				}else{
					isallDeSelected = false;
					break;
				}
		   }
			
			// A mix of checked and unchecked rows leaves the label unchanged, and so does an empty
			// list.
			if(isallDeSelected)
			{
				txtOptions.setText(getString(R.string.select_all));
			}
				
		}else{
			// Every row is checked, so the toggle offers deselect next.
			txtOptions.setText(getString(R.string.deselect));
		}
		
	}

}
