/*
 * Checks the help screen. Its list holds nine questions besides any footer views, and tapping the
 * fourth opens the detail screen with the matching question and answer strings. The feedback and
 * support buttons each start a chooser that wraps a mailto SENDTO intent, and the test checks that
 * intent's address, subject and copy list.
 */
package com.valnolio.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.valnolio.AppTestBase;
import com.valnolio.R;

import org.junit.Test;

/** The nine questions, an answer on the detail screen, and the feedback and support e-mails. */
public class HelpTest extends AppTestBase {

	@Test
	public void nineQuestionsOpenTheirAnswerAndFeedbackAndSupportOpenEmail() throws Exception {
		LGOMHelpActivity help = launch(LGOMHelpActivity.class);
		ListView list = (ListView) help.findViewById(R.id.helpsListView);
		assertEquals(9, list.getCount() - list.getFooterViewsCount());
		// Position 3 is the fourth question, so the detail screen must show question_4 and
		// answer_4.
		list.getAdapter().getView(3, null, list).performClick();
		LGOMHelpDetailActivity detail = launch(LGOMHelpDetailActivity.class, nextStarted());
		assertEquals(string(R.string.question_4), text(detail, R.id.txtQuestion));
		assertEquals(string(R.string.answer_4), text(detail, R.id.txtAnswer));

		help.findViewById(R.id.btnfeedback).performClick();
		// The e-mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
		Intent feedback = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
		assertEquals("mailto", feedback.getScheme());
		assertEquals(string(R.string.feedback_mail), feedback.getData().getSchemeSpecificPart());
		assertEquals(string(R.string.feedback_subject), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

		help.findViewById(R.id.btnSmily).performClick();
		Intent support = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, support.getAction());
		assertEquals(string(R.string.smily_mail), support.getData().getSchemeSpecificPart());
		assertArrayEquals(new String[] { "support@helpdesk.example" }, support.getStringArrayExtra(Intent.EXTRA_CC));
		// The support subject ends with a five-digit number that varies, so only its form is
		// matched.
		assertTrue(support.getStringExtra(Intent.EXTRA_SUBJECT).matches(".* support #\\d{5}"));
	}
}
