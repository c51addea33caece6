/*
 * Shows a help screen: a list of nine questions loaded from string resources, each opening a
 * detail screen, plus two buttons that open an email chooser. initComponents finds the views, adds
 * the footer and fills helpdata before setting the adapter. setActionListeners attaches handlers
 * to the buttons that initComponents found, so it needs initComponents to have run first.
 * HelpAdapter reads helpdata by position and passes the tapped entry's "question" and "answer"
 * strings on to LGOMHelpDetailActivity.
 */
package com.valnolio.components;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnolio.R;
import com.valnolio.customviews.LGOMTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class LGOMHelpActivity extends LGOMMasterActivity {

	private ImageView btnSmily;
	private ListView helpsListView;
	private ImageButton btnfeedback;
	/**
	 * Each map holds the two literal keys "question" and "answer"; getView and the detail launch
	 * both look them up by these names.
	 */
	private ArrayList<HashMap<String, String>> helpdata = new ArrayList<HashMap<String,String>>();
	
	@Override
	public int setLayoutId() {
		return R.layout.lgom_help;
	}

	@Override
	public void initComponents() {

		helpsListView = (ListView) findViewById(R.id.helpsListView);
		btnfeedback = (ImageButton) findViewById(R.id.btnfeedback);
		btnSmily = (ImageView) findViewById(R.id.btnSmily);
		
		// The footer is attached before prepareHelps sets the adapter, since older Android
		// versions reject addFooterView once an adapter is set.
		View footer = LayoutInflater.from(this).inflate(R.layout.lgom_help_footer, null);
		helpsListView.addFooterView(footer);
		
		prepareHelps();
	}

	@Override
	public void prepareViews() {

		LGOMTextView txtHeader = (LGOMTextView)getHeaderView().findViewById(R.id.txtHeader);
		txtHeader.setText(getString(R.string.help_header));
	}

	@Override
	public void setActionListeners() {

		btnfeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email;
				// the recipient comes from a string resource.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_mail), null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
				startActivity(Intent.createChooser(emailIntent, "Send email by..."));
			}
		});
		
		btnSmily.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.smily_mail), null));
				emailIntent.putExtra(Intent.EXTRA_CC, new String[]{"support@helpdesk.example"});
				// The subject ends with a five-digit number from getRandomNumber, so each message
				// carries its own reference.
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cybersmile / LGOM anti-cyberbullying support #"+getRandomNumber());
				startActivity(Intent.createChooser(emailIntent, "Send email by..."));
			}
		});
	}
	
	/**
	 * Prepare the questions and answers in the list
	 */
	private void prepareHelps() {

		// Entries are added in display order, so list position i shows question_(i+1); position 0
		// shows question_1.
		final HashMap<String, String> help1 = new HashMap<String, String>();
		help1.put("question", getString(R.string.question_1));
		help1.put("answer", getString(R.string.answer_1));
		helpdata.add(help1);
		
		final HashMap<String, String> help2 = new HashMap<String, String>();
		help2.put("question", getString(R.string.question_2));
		help2.put("answer", getString(R.string.answer_2));
		helpdata.add(help2);
		
		final HashMap<String, String> help3 = new HashMap<String, String>();
		help3.put("question", getString(R.string.question_3));
		help3.put("answer", getString(R.string.answer_3));
		helpdata.add(help3);
		
		final HashMap<String, String> help4 = new HashMap<String, String>();
		help4.put("question", getString(R.string.question_4));
		help4.put("answer", getString(R.string.answer_4));
		helpdata.add(help4);
		
		final HashMap<String, String> help5 = new HashMap<String, String>();
		help5.put("question", getString(R.string.question_5));
		help5.put("answer", getString(R.string.answer_5));
		helpdata.add(help5);
		
		final HashMap<String, String> help6 = new HashMap<String, String>();
		help6.put("question", getString(R.string.question_6));
		help6.put("answer", getString(R.string.answer_6));
		helpdata.add(help6);
		
		final HashMap<String, String> help7 = new HashMap<String, String>();
		help7.put("question", getString(R.string.question_7));
		help7.put("answer", getString(R.string.answer_7));
		helpdata.add(help7);
		
		final HashMap<String, String> help8 = new HashMap<String, String>();
		help8.put("question", getString(R.string.question_8));
		help8.put("answer", getString(R.string.answer_8));
		helpdata.add(help8);
		
		final HashMap<String, String> help9 = new HashMap<String, String>();
		help9.put("question", getString(R.string.question_9));
		help9.put("answer", getString(R.string.answer_9));
		helpdata.add(help9);
		
		helpsListView.setAdapter(new HelpAdapter());
	}
	
	/**
	 * getCount excludes the footer, which the ListView adds itself, and item ids are plain
	 * positions.
	 */
	private class HelpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return helpdata.size();
		}

		@Override
		public Object getItem(int position) {
			return helpdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are recycled: a row is inflated and its text view cached in a ViewHolder tag
			// only when convertView is null, otherwise the cached holder skips findViewById.
			if(convertView == null) {
				
				convertView = LayoutInflater.from(LGOMHelpActivity.this).inflate(R.layout.lgom_help_listitem, null, false);
				holder = new ViewHolder();
				holder.txtQuestion = (LGOMTextView) convertView.findViewById(R.id.txtQuestion);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final HashMap<String, String> value = helpdata.get(position);
			holder.txtQuestion.setText(value.get("question"));
			
			// The listener is set on every bind, not only on inflation, because a recycled row
			// must open the entry for its current position, captured in value.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try {
						
						// The extra keys "question" and "answer" must match what
						// LGOMHelpDetailActivity reads from its intent.
						loadNew(LGOMHelpDetailActivity.class, LGOMHelpActivity.this, false, "question", value.get("question"), "answer", value.get("answer"));
					}
					catch (Exception e) {
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {

			LGOMTextView txtQuestion;
		}	
	}
	

	/**
	 * To create a random number
	 */
	private int getRandomNumber() {

		int aLow = 10000;
		try {
			  
			Random r = new Random();
			// nextInt(89999) returns 0 to 89998, so the result spans 10000 to 99998; a draw of 0
			// gives 10000, and the catch falls back to 10001.
			aLow = r.nextInt(89999)+aLow;
		 }
		 catch (Exception e) {
			e.printStackTrace();
			aLow = 10001;
		 }
		
		 return aLow;
	}
}
