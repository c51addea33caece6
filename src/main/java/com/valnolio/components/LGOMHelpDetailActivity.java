/*
 * Shows one help entry: initComponents finds the question and answer views, then prepareViews
 * fills them from the "question" and "answer" intent extras that LGOMHelpActivity sets, so
 * initComponents must run first.
 */
package com.valnolio.components;

import com.valnolio.R;
import com.valnolio.customviews.LGOMTextView;

public class LGOMHelpDetailActivity extends LGOMMasterActivity {

	private LGOMTextView txtQuestion,txtAnswer;
	
	@Override
	public int setLayoutId() {
		return R.layout.lgom_help_detail;
	}

	@Override
	public void initComponents() {

		txtQuestion = (LGOMTextView)findViewById(R.id.txtQuestion);
		txtAnswer = (LGOMTextView)findViewById(R.id.txtAnswer);
	}

	@Override
	public void prepareViews() {

		LGOMTextView txtHeader = (LGOMTextView)getHeaderView().findViewById(R.id.txtHeader);
		txtHeader.setText(getString(R.string.help_header));
		
		txtQuestion.setText(getIntent().getStringExtra("question"));
		txtAnswer.setText(getIntent().getStringExtra("answer"));
	}

	@Override
	public void setActionListeners() {
	}
}
