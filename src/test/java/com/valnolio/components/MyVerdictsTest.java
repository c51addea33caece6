/*
 * Robolectric checks of the owner's verdict screens, run against a stub server whose store each
 * test seeds directly. The list labels every post by state and routes a tap to collecting, resend,
 * summary or compare. Summary and compare show who voted and write the owner's decision back to
 * the store. A confirmed post asks for nothing, a deleted one shows the 404 text, and the resend
 * screen restarts or deletes a post. Screens load asynchronously, so each test waits for a list
 * adapter or a dialog before checking rows and store fields.
 */
package com.valnolio.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.valnolio.AppTestBase;
import com.valnolio.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The owner's verdicts list, the summary and compare results, resending and deleting a post. */
public class MyVerdictsTest extends AppTestBase {

	/**
	 * Created in seed: owner is signed in and posts, while yes and no act as the voters.
	 */
	private Store.User owner, yes, no;
	private String image;

	@Before
	public void seed() throws Exception {
		// Copies the store's ad image into a new stored file, so every user picture and post image
		// points at a real image.
		image = store.saveFile("p.png", Files.readAllBytes(new File(store.getFilesDir(), Store.AD_IMAGE).toPath()));
		owner = store.createUser("Owner", "owner@example.com", "1", "5550001", "secret", image);
		yes = store.createUser("Yan", "yan@example.com", "1", "5550002", "secret", image);
		no = store.createUser("Noa", "noa@example.com", "1", "5550003", "secret", image);
		signIn("owner@example.com", "secret");
	}

	/** A post of the owner with the given votes ({voter, voteType, image index}), its voting over unless open. */
	private Store.Post post(int images, boolean open, Object[]... votes) {
		// Both images of a two-image post use the same file; the voting time is 600 seconds, the
		// window the start shift below relies on.
		Store.Post p = store.createPost(owner, "Shoes", 600, Arrays.asList(images == 1 ? new String[] { image }
				: new String[] { image, image }), null);
		for (Object[] v : votes) {
			// v[2] indexes p.images, so a vote on index 1 needs images of 2.
			store.vote((Store.User) v[0], (String) v[1], String.valueOf(p.images.get((Integer) v[2]).id), "msg " + ((Store.User) v[0]).name);
		}
		if (!open) {
			// start is in milliseconds: moving it back 601000 against a 600-second window leaves
			// voting ended one second ago.
			p.start -= 601000;
		}
		return p;
	}

	/**
	 * Builds the intent the summary and compare screens read: the post id and an isConfirm flag of
	 * "0" or "1", both as strings.
	 */
	private static Intent result(Class<?> cls, Store.Post p, String isConfirm) {
		return new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra(string(R.string.key_verdict_post_id), String.valueOf(p.id))
				.putExtra(string(R.string.key_verdict_post_isConfirm), isConfirm);
	}

	/**
	 * Treats a non-null adapter as the sign that the screen's data has loaded, polling for it
	 * through waitFor.
	 */
	private static void await(final AdapterView<?> list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
	}

	/** Checks the row the list shows for the post (label, or else votes and time) and answers the screen a tap opens. */
	private Intent tapRow(GridView grid, Store.Post p, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Rows are HashMaps; the one whose postID matches the post is the row checked and
			// tapped.
			if (((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("postID").equals(String.valueOf(p.id))) {
				// A null convertView makes the adapter build a fresh row view to inspect and
				// click.
				View row = grid.getAdapter().getView(i, null, grid);
				if (label == null) {
					assertEquals(View.GONE, row.findViewById(R.id.raw_verdicts_txt_lbl).getVisibility());
					assertEquals(View.VISIBLE, row.findViewById(R.id.raw_verdicts_ll).getVisibility());
					assertEquals(store.votesOf(p.id).size() + " votes", text(row, R.id.raw_verdicts_txt_votes));
					// The expected time drops the milliseconds of start, e.g. 5123456 becomes
					// 5123000, and uses a 12-hour clock with AM/PM.
					assertEquals(new SimpleDateFormat("dd/MM/yyyy @ hh:mm a").format(new Date(p.start / 1000 * 1000)), text(row, R.id.raw_verdicts_txt_time));
				} else {
					assertEquals(label, text(row, R.id.raw_verdicts_txt_lbl));
					assertEquals(View.GONE, row.findViewById(R.id.raw_verdicts_ll).getVisibility());
				}
				row.performClick();
				return nextStarted();
			}
		}
		// Reached only when no row carries the post's id.
		throw new AssertionError("no row for post " + p.id);
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listLabelsEachOwnPostAndOpensItsScreen() throws Exception {
		// Four posts, one per row state: still open with a vote, ended with no votes, ended
		// single-image with a vote, and an ended compare pair.
		Store.Post collecting = post(1, true, new Object[] { yes, "1", 0 });
		Store.Post unanswered = post(1, false);
		Store.Post single = post(1, false, new Object[] { yes, "1", 0 });
		Store.Post compare = post(2, false, new Object[] { yes, "1", 0 }, new Object[] { no, "1", 1 });
		// Confirming the pair's choice is what turns its row from a label into votes and time.
		store.confirmChoice(owner, compare.id, "1", String.valueOf(compare.images.get(1).id));

		LGOMVerdictsListActivity list = launch(LGOMVerdictsListActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.lgom_verdicts_grid);
		await(grid);
		assertEquals(4, grid.getAdapter().getCount());

		// An open post goes to collecting votes, with the ad passed along as an extra that names
		// the stored ad image.
		Intent i = tapRow(grid, collecting, string(R.string.waiting_for_verdict));
		assertEquals(LGOMVerdictsCollectVoteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(String.valueOf(collecting.id), i.getStringExtra(string(R.string.key_verdict_post_id)));
		assertTrue(i.getStringExtra(string(R.string.key_verdict_advertize)).contains(Store.AD_IMAGE));

		// An ended post without votes goes to resend and carries its whole row map, not just the
		// id.
		i = tapRow(grid, unanswered, string(R.string.waiting_for_verdict));
		assertEquals(LGOMVerdictsResendPostActivtity.class.getName(), i.getComponent().getClassName());
		assertEquals(String.valueOf(unanswered.id), ((HashMap<?, ?>) i.getSerializableExtra(string(R.string.key_verdict_post_data))).get("postID"));

		// An ended, unconfirmed single-image post opens the summary with isConfirm "0".
		i = tapRow(grid, single, string(R.string.view_results));
		assertEquals(LGOMVerdictsSummeryActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("0", i.getStringExtra(string(R.string.key_verdict_post_isConfirm)));

		// A null label checks the votes and time layout; the confirmed pair opens compare with
		// isConfirm "1".
		i = tapRow(grid, compare, null);
		assertEquals(LGOMVerdictsCompareActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(String.valueOf(compare.id), i.getStringExtra(string(R.string.key_verdict_post_id)));
		assertEquals("1", i.getStringExtra(string(R.string.key_verdict_post_isConfirm)));
	}

	@Test
	public void summaryListsTheVotesOpensAVotersProfileAndStoresTheDecision() throws Exception {
		// yes votes "1" and no votes "0" on the only image, shown below as rows YES then NO.
		Store.Post p = post(1, false, new Object[] { yes, "1", 0 }, new Object[] { no, "0", 0 });
		LGOMVerdictsSummeryActivity summary = launch(LGOMVerdictsSummeryActivity.class, result(LGOMVerdictsSummeryActivity.class, p, "0"));
		ListView votes = (ListView) summary.findViewById(R.id.lgom_verdicts_summery_list);
		await(votes);
		// Two votes read "2 Votes"; one reads "1 Vote" elsewhere in these tests.
		assertEquals("2 Votes", text(summary, R.id.lgom_verdicts_summery_txt_count));
		View first = votes.getAdapter().getView(0, null, votes);
		assertEquals("YES", text(first, R.id.raw_verdicts_summery_txt_vote_type));
		assertEquals("msg Yan", text(first, R.id.raw_verdicts_summery_txt_vote));
		assertEquals("NO", text(votes.getAdapter().getView(1, null, votes), R.id.raw_verdicts_summery_txt_vote_type));
		// With isConfirm "0" the summary opens a decision dialog once loaded, and Ok on it writes
		// the decision.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.btnOk).performClick();
		awaitDialog(string(R.string.verdict_confirmed_successfully));
		assertTrue(p.confirmed);
		assertEquals("1", p.chose);
		// A single image's decision stores chose "1" and that image's id as confirmImageID.
		assertEquals(String.valueOf(p.images.get(0).id), p.confirmImageID);

		// first is the row view built before the decision; its click opens the profile of its
		// voter, passed as IN_USERID.
		first.performClick();
		Intent profile = nextStarted();
		assertEquals(LGOMProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(yes.id), profile.getStringExtra("IN_USERID"));
	}

	@Test
	public void compareShowsTheVotesOfEachImageAndStoresTheChosenOne() throws Exception {
		// yes votes on image 0 and no on image 1, so each of the two lists holds one voter.
		Store.Post p = post(2, false, new Object[] { yes, "1", 0 }, new Object[] { no, "1", 1 });
		LGOMVerdictsCompareActivity compare = launch(LGOMVerdictsCompareActivity.class, result(LGOMVerdictsCompareActivity.class, p, "0"));
		ListView first = (ListView) compare.findViewById(R.id.lgom_verdicts_compare_list_first);
		ListView second = (ListView) compare.findViewById(R.id.lgom_verdicts_compare_list_second);
		await(second);
		assertEquals("1 Vote", text(compare, R.id.lgom_verdicts_compare_txt_count_first));
		View left = first.getAdapter().getView(0, null, first);
		View right = second.getAdapter().getView(0, null, second);
		assertEquals("Yan", text(left, R.id.raw_verdicts_compare_txt_userName));
		// A voter's picture sits on the left in the first image's list and on the right in the
		// second's.
		assertEquals(View.VISIBLE, left.findViewById(R.id.raw_verdicts_compare_img_user_pic_left).getVisibility());
		assertEquals(View.GONE, left.findViewById(R.id.raw_verdicts_compare_img_user_pic_right).getVisibility());
		assertEquals("Noa", text(right, R.id.raw_verdicts_compare_txt_userName));
		assertEquals(View.GONE, right.findViewById(R.id.raw_verdicts_compare_img_user_pic_left).getVisibility());
		assertEquals(View.VISIBLE, right.findViewById(R.id.raw_verdicts_compare_img_user_pic_right).getVisibility());
		right.performClick();
		assertEquals(String.valueOf(no.id), nextStarted().getStringExtra("IN_USERID"));

		// Tapping the second image chooses it: chose becomes "1" with image 1's id, and the None
		// button is hidden afterwards.
		compare.findViewById(R.id.lgom_verdicts_compare_img_second).performClick();
		awaitDialog(string(R.string.verdict_confirmed_successfully));
		assertEquals("1", p.chose);
		assertEquals(String.valueOf(p.images.get(1).id), p.confirmImageID);
		assertEquals(View.GONE, compare.findViewById(R.id.lgom_verdicts_compare_btn_none).getVisibility());
	}

	@Test
	public void compareNoneStoresNoImage() throws Exception {
		Store.Post p = post(2, false, new Object[] { yes, "1", 0 });
		LGOMVerdictsCompareActivity compare = launch(LGOMVerdictsCompareActivity.class, result(LGOMVerdictsCompareActivity.class, p, "0"));
		await((ListView) compare.findViewById(R.id.lgom_verdicts_compare_list_second));
		compare.findViewById(R.id.lgom_verdicts_compare_btn_none).performClick();
		awaitDialog(string(R.string.verdict_confirmed_successfully));
		// None stores chose "0" and "0" as confirmImageID, not an image id.
		assertEquals("0", p.chose);
		assertEquals("0", p.confirmImageID);
	}

	@Test
	public void aConfirmedPostAsksForNoDecision() throws Exception {
		Store.Post single = post(1, false, new Object[] { yes, "1", 0 });
		Store.Post two = post(2, false, new Object[] { yes, "1", 0 });
		// isConfirm "1" means the decision is already made, so no dialog may be showing after
		// load.
		LGOMVerdictsSummeryActivity summary = launch(LGOMVerdictsSummeryActivity.class, result(LGOMVerdictsSummeryActivity.class, single, "1"));
		await((ListView) summary.findViewById(R.id.lgom_verdicts_summery_list));
		assertEquals("1 Vote", text(summary, R.id.lgom_verdicts_summery_txt_count));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		LGOMVerdictsCompareActivity compare = launch(LGOMVerdictsCompareActivity.class, result(LGOMVerdictsCompareActivity.class, two, "1"));
		await((ListView) compare.findViewById(R.id.lgom_verdicts_compare_list_second));
		// An already confirmed pair hides both the confirm prompt and None.
		assertEquals(View.GONE, compare.findViewById(R.id.lgom_verdicts_compare_txt_confirm).getVisibility());
		assertEquals(View.GONE, compare.findViewById(R.id.lgom_verdicts_compare_btn_none).getVisibility());
	}

	@Test
	public void aMissingPostShowsItsCode() throws Exception {
		Store.Post p = post(1, false);
		// Deleting before launch makes the summary's load fail, surfacing the code404 text in a
		// dialog.
		store.deletePost(owner, p.id);
		launch(LGOMVerdictsSummeryActivity.class, result(LGOMVerdictsSummeryActivity.class, p, "0"));
		awaitDialog(string(R.string.code404));
	}

	/** Resending with new minutes restarts voting and opens collecting votes; delete removes the post and goes home. */
	@Test
	public void resendRestartsVotingAndDeleteRemovesThePost() throws Exception {
		Store.Post p = post(1, false);
		LGOMVerdictsListActivity list = launch(LGOMVerdictsListActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.lgom_verdicts_grid);
		await(grid);
		// The resend intent from the list is kept and launched twice, once to resend and once to
		// delete.
		Intent open = tapRow(grid, p, string(R.string.waiting_for_verdict));

		LGOMVerdictsResendPostActivtity resend = launch(LGOMVerdictsResendPostActivtity.class, open);
		((SeekBar) resend.findViewById(R.id.lgom_verdicts_resendpost_skProgress)).setProgress(3);
		// Progress 3, set just above, shows "03" minutes and is stored below as a voting time of
		// 180 seconds.
		assertEquals("03", text(resend, R.id.lgom_verdicts_txtminutes));
		resend.findViewById(R.id.lgom_verdicts_resendpost_btnDone).performClick();
		// The success dialog is dismissed with its neutral button before the started screen is
		// checked.
		awaitDialog(string(R.string.post_resent_successfully)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(180, p.votingTime);
		// The post's voting window is open again after the resend.
		assertTrue(store.isOpen(p));
		Intent collect = awaitStarted();
		assertEquals(LGOMVerdictsCollectVoteActivity.class.getName(), collect.getComponent().getClassName());
		assertEquals(String.valueOf(p.id), collect.getStringExtra(string(R.string.key_verdict_post_id)));
		assertTrue(collect.getStringExtra(string(R.string.key_verdict_advertize)).contains(Store.AD_IMAGE));
		assertTrue(resend.isFinishing());

		resend = launch(LGOMVerdictsResendPostActivtity.class, open);
		// The header view with id imgaddadvisor is the delete control on this screen.
		resend.getHeaderView().findViewById(R.id.imgaddadvisor).performClick();
		awaitDialog(string(R.string.post_deleted_successfully)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Deleting leaves the owner with no posts and returns to home.
		assertTrue(store.postsOf(owner.id).isEmpty());
		assertEquals(LGOMHomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(resend.isFinishing());
	}
}
