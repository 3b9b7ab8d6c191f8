/*
 * Opens the task screen from the index for a user logged in on the server, and checks each row's
 * get button against the user's task flags, where "1" is open and "0" done. Sharing the first task
 * starts an ACTION_SEND intent, credits 10 to the balance and disables its button. The third row
 * starts an SMS whose body ends with /r?i= and the user's id.
 */
package com.dorraria.paipaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorraria.paipaiyi.views.TaskActivity;

import org.junit.Test;

/** The share tasks. */
public class TaskTest extends AppRun {

	private Activity tasks() throws Exception {
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_task);
		Activity tasks = next(index);
		assertTrue(tasks instanceof TaskActivity);
		return tasks;
	}

	private boolean clickable(Activity tasks, int row) {
		return ((ListView) tasks.findViewById(R.id.task_lv)).getChildAt(row).findViewById(R.id.task_btn_get).isClickable();
	}

	@Test
	public void openTaskIsSharedAndCreditedDoneTasksAreDisabled() throws Exception {
		String id = loggedIn("share@example.com");
		// The second task is marked done before the screen loads, so its button starts disabled.
		server.users.get(id).tasks[1] = "0";
		Activity tasks = tasks();
		assertTrue(clickable(tasks, 0));
		assertFalse(clickable(tasks, 1));

		ListView lv = (ListView) tasks.findViewById(R.id.task_lv);
		lv.getChildAt(0).findViewById(R.id.task_btn_get).performClick();
		settle();
		Intent share = shadowOf(tasks).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(tasks.getString(R.string.weibo_content)));
		assertEquals(tasks.getString(R.string.share_success), toast());
		assertEquals(10, server.users.get(id).balance);
		assertFalse(clickable(tasks, 0));

		((ListView) tasks.findViewById(R.id.task_lv)).getChildAt(2).findViewById(R.id.task_btn_get).performClick();
		Intent sms = shadowOf(tasks).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("/r?i=" + id));
	}
}
