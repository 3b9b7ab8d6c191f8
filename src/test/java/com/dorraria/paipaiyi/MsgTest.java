/*
 * Tests of the paged message list on the person screen. One test has a logged-in user place orders
 * directly on the server, checks the first page size, then drags the pull-to-refresh list up to
 * load more: first while the server address points nowhere, then for real, then past the end. The
 * other clears the user's messages and expects the empty toast.
 */
package com.dorraria.paipaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** The user's messages, a page at a time. */
public class MsgTest extends AppRun {

	private Activity messages() throws Exception {
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_person);
		return next(index);
	}

	private int shown(PullToRefreshListView list) {
		// The list view wraps the app's adapter with header and footer rows, so the count is read
		// from the wrapped adapter.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** Drags the list up: it scrolls to its end, then a drag pulls past it. */
	private void pullUp(PullToRefreshListView list) throws Exception {
		// Up to four drags, because early drags may only scroll the list to its end. The loop
		// stops as soon as a refresh starts, and each drag moves from near the bottom to the top
		// in 20-pixel steps.
		for (int drag = 0; drag < 4 && !list.isRefreshing(); drag++) {
			long t = SystemClock.uptimeMillis();
			int x = list.getWidth() / 2, y = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int dy = 0; dy <= y; dy += 20) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
		}
		settle();
	}

	@Test
	public void firstPageThenPullUpForTheNext() throws Exception {
		String id = loggedIn("m@example.com");
		// After these 11 orders the test expects 10 rows on the first page, 12 in all after the
		// next page, and no more on a further pull.
		for (int i = 0; i < 11; i++) {
			server.handle("mob/SubmitOrder", params("id", id, "type", "fast", "content", "text " + i), null, null);
		}
		Activity msg = messages();
		PullToRefreshListView list = (PullToRefreshListView) msg.findViewById(R.id.msg_lv);
		assertEquals(10, shown(list));
		// Requests now go to port 1 on this machine, where the test expects nothing to answer. The
		// pull must fail with net_error and must not leave the list stuck refreshing.
		System.setProperty("ppy.server", "http://127.0.0.1:1");
		pullUp(list);
		assertEquals(msg.getString(R.string.net_error), toast());
		assertFalse(list.isRefreshing());
		System.setProperty("ppy.server", server.url());
		pullUp(list);
		assertEquals(12, shown(list));
		pullUp(list);
		assertEquals(12, shown(list));
	}

	@Test
	public void noMessagesSaysSo() throws Exception {
		String id = loggedIn("n@example.com");
		// The user's messages are emptied on the server, so the first fetch returns none.
		server.users.get(id).msgs.clear();
		Activity msg = messages();
		assertEquals(msg.getString(R.string.nomsg), toast());
	}
}
