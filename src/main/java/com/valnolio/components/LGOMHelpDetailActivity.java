package com.valnolio.components;

import com.valnolio.R;
import com.valnolio.customviews.LGOMTextView;

/**
 * Shows one help entry whose text arrives through intent extras from LGOMHelpActivity.
 */
public class LGOMHelpDetailActivity extends LGOMMasterActivity {

	private LGOMTextView txtQuestion,txtAnswer;
	
	@Override
	public int setLayoutId() {
		return R.layout.lgom_help_detail;
	}

	@Override
	public void initComponents() {

		this.txtQuestion = (LGOMTextView)this.findViewById(R.id.txtQuestion);
		this.txtAnswer = (LGOMTextView)this.findViewById(R.id.txtAnswer);
	}

	@Override
	public void prepareViews() {

		LGOMTextView txtHeader = (LGOMTextView)this.getHeaderView().findViewById(R.id.txtHeader);
		txtHeader.setText(this.getString(R.string.help_header));
		
		// A missing "question" or "answer" extra yields null, which leaves the text view empty.
		this.txtQuestion.setText(this.getIntent().getStringExtra("question"));
		this.txtAnswer.setText(this.getIntent().getStringExtra("answer"));
	}

	@Override
	public void setActionListeners() {
	}
}
