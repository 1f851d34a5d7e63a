/*
 * Tests liking and commenting on the detail screen of "Faith Works". The detail activity is built
 * through a Robolectric ActivityController, which is kept in a field so that the comment test can
 * pause and resume it. A test either logs in first with loginAs, or lets the tap start
 * TransparentLoginDialog and then hands the screen result code 602 itself. Counts are read from
 * the screen's TextViews once the server has answered.
 */
package com.welvivan.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivan.AppBase;
import com.welvivan.app.R;
import com.welvivan.app.navi.TransparentLoginDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LikeCommentTest extends AppBase {

	/**
	 * Set by openFaithWorks and used to pause and resume the detail screen.
	 */
	private ActivityController<? extends Activity> controller;

	/** Taps "Faith Works" on the timeline and waits for its like and comment counts. */
	private FragmentActivity openFaithWorks() throws Exception {
		Activity home = launch();
		ListView list = (ListView) home.findViewById(R.id.layout_contentList);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// The test relies on Faith Works being the second timeline row, and fails here if the data
		// order changes.
		assertEquals("Faith Works", ((JSONObject) list.getAdapter().getItem(1)).getString("ct_name"));
		list.performItemClick(null, 1, 1);
		Intent intent = nextStarted();
		// The activity class comes from the started intent, so whichever detail screen the app
		// chose is built. setup takes it through create, start and resume.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		waitUntil(() -> server.log.toString().contains("contents_property"));
		return (FragmentActivity) controller.get();
	}

	private static String count(Activity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void likeThenUnlikeChangesTheCount() throws Exception {
		loginAs("hong");
		Activity detail = openFaithWorks();
		View like = detail.findViewById(R.id.btnLike);
		like.performClick();
		waitUntil(() -> count(detail, R.id.textLikeCount).equals("1"));
		// Waits for the progress view to go away, so the second tap comes after the first request
		// has finished.
		waitUntil(() -> detail.findViewById(R.id.detailProgress).getVisibility() != View.VISIBLE);
		like.performClick();
		waitUntil(() -> count(detail, R.id.textLikeCount).equals("0"));
	}

	@Test
	public void likingWhileLoggedOutAsksForLoginThenReadsTheCountsAgain() throws Exception {
		Activity detail = openFaithWorks();
		detail.findViewById(R.id.btnLike).performClick();
		Intent login = nextStarted();
		assertEquals(TransparentLoginDialog.class.getName(), login.getComponent().getClassName());
		// A logged-out tap opens the login dialog and sends no like_add request.
		assertFalse(server.log.toString().contains("like_add"));

		// The split gives the number of contents_property requests plus one. After the login
		// result the screen reads the counts again, so the number must grow.
		int reads = server.log.toString().split("contents_property").length;
		loginAs("hong");
		shadowOf(detail).receiveResult(login, 602, new Intent());
		waitUntil(() -> server.log.toString().split("contents_property").length > reads);
	}

	@Test
	public void writingACommentAsksForLoginThenShowsTheCommentAndCountsIt() throws Exception {
		FragmentActivity detail = openFaithWorks();
		detail.findViewById(R.id.btnComment).performClick();
		waitUntil(() -> detail.findViewById(R.id.listComment) != null);
		// While the comment list is open, the detail bar is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_detail_bar).getVisibility());

		detail.findViewById(R.id.layout_reply).performClick();
		Intent login = nextStarted();
		assertEquals(TransparentLoginDialog.class.getName(), login.getComponent().getClassName());
		loginAs("hong");
		shadowOf(detail).receiveResult(login, 602, new Intent());
		// The test waits for the comment dialog only after the activity is paused and resumed.
		controller.pause().resume();

		// The dialog fragment is looked up by its class name, which is the tag it was added under.
		FragmentDialog dialog = (FragmentDialog) detail.getSupportFragmentManager().findFragmentByTag(FragmentDialog.class.getName());
		waitUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		((EditText) dialog.getDialog().findViewById(R.id.editComment)).setText("Amen to that, 아멘");
		dialog.getDialog().findViewById(R.id.btnPositive).performClick();

		ListView comments = (ListView) detail.findViewById(R.id.listComment);
		waitUntil(() -> comments.getAdapter().getCount() == 1);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("Hong Gildong\nAmen to that, 아멘\n", texts(row));
		assertEquals("1", count(detail, R.id.textCommentCount));

		// Closing the comments brings the detail bar back and removes the comment list.
		detail.findViewById(R.id.imgClose).performClick();
		waitUntil(() -> detail.findViewById(R.id.layout_detail_bar).getVisibility() == View.VISIBLE);
		assertTrue(detail.findViewById(R.id.listComment) == null);
	}
}
