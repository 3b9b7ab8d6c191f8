/*
 * Tests of the order tabs and recharging. Each test logs a user in with loggedIn and places,
 * credits, quotes or finishes orders directly through server.handle. It then opens the order
 * TabActivity from the index and inspects the current tab's expandable list and its details rows.
 * The tests cover switching tabs, refresh and back, paying from the balance or being sent to
 * recharge, failing to pay and cancelling, a pay reply that arrives after the screen is gone, the
 * in-translation and finished tabs, and online and bank recharge with OnlinePay's paid flag.
 */
package com.dorraria.paipaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorraria.paipaiyi.billing.OnlinePay;
import com.dorraria.paipaiyi.views.IndexActivity;
import com.dorraria.paipaiyi.views.OrderFormActivity;
import com.dorraria.paipaiyi.views.OrderFormDoingActivity;
import com.dorraria.paipaiyi.views.OrderFormNopayActivity;
import com.dorraria.paipaiyi.views.OrderFormOkActivity;
import com.dorraria.paipaiyi.views.PayActivity;
import com.dorraria.paipaiyi.views.PayBankActivity;
import com.dorraria.paipaiyi.views.PayChooseActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The order tabs, paying, cancelling, results and recharging. */
public class OrderTest extends AppRun {
	/**
	 * Set by each test through loggedIn and used by order() as the orders' owner.
	 */
	private String id;

	@After
	public void unpaid() {
		// OnlinePay's paid flag is static, so it is reset to keep one test's setPaid(true) from
		// leaking into the next.
		OnlinePay.setPaid(false);
	}

	private String order(String type, String content) {
		// Every order is placed with level "1"; the server's reply, returned here, is the new
		// order's id.
		return server.handle("mob/SubmitOrder", params("id", id, "type", type, "content", content, "level", "1"), null, null);
	}

	private TabActivity orders() throws Exception {
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_ofl);
		return (TabActivity) next(index);
	}

	private Activity tab(TabActivity orders) {
		// The tabs are child activities, so the visible one comes from the local activity manager.
		return orders.getLocalActivityManager().getCurrentActivity();
	}

	private ExpandableListAdapter list(Activity tab) {
		return ((ExpandableListView) tab.findViewById(R.id.elv_orderform_form)).getExpandableListAdapter();
	}

	/** The details row of an order as the list draws it. */
	private View details(Activity tab, int group) {
		// Builds child 0 with no view to recycle, so every call draws a fresh row from the
		// adapter's current data; after a change, call it again instead of reusing an old row.
		return list(tab).getChildView(group, 0, true, null, (ExpandableListView) tab.findViewById(R.id.elv_orderform_form));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsSwitchRefreshAndGoBackToTheIndex() throws Exception {
		id = loggedIn("tabs@example.com");
		TabActivity orders = orders();
		// The unpaid tab opens first, and the new user has no orders yet.
		assertTrue(tab(orders) instanceof OrderFormNopayActivity);
		assertEquals(0, list(tab(orders)).getGroupCount());
		click(orders, R.id.orderform_rbtn_doing);
		assertTrue(tab(orders) instanceof OrderFormDoingActivity);
		click(orders, R.id.orderform_rbtn_ok);
		assertTrue(tab(orders) instanceof OrderFormOkActivity);
		click(orders, R.id.orderform_rbtn_nopay);
		// This order is placed after the tab has loaded, so it appears only once the top bar's
		// refresh is clicked.
		order("fast", "刷新");
		click(orders, R.id.topbar_btn_ok);
		assertEquals(1, list(tab(orders)).getGroupCount());

		// Back is sent as a down then up event; the orders screen finishes and opens the index
		// itself.
		orders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		orders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(orders.isFinishing());
		assertTrue(next(orders) instanceof IndexActivity);
		// next already consumed the index intent, so null here means the index was the only screen
		// started.
		assertNull(shadowOf((Activity) orders).getNextStartedActivity());
	}

	@Test
	public void unpaidOrdersArePaidWhenTheBalanceCoversThemOrCancelled() throws Exception {
		id = loggedIn("pay@example.com");
		String unpriced = order("file", "u1_9.zip");
		String priced = order("fast", "一二三四五六七八九十");
		TabActivity orders = orders();
		Activity nopay = tab(orders);
		// Group 0 is the "file" order, placed first and not yet priced, so its pay button is
		// disabled and reads checking.
		View first = details(nopay, 0);
		Button checking = (Button) first.findViewById(R.id.orderform_list_pay);
		assertFalse(checking.isEnabled());
		assertEquals(nopay.getString(R.string.checking), checking.getText().toString());

		View second = details(nopay, 1);
		// The priced order shows a price of 1. With a zero balance, paying brings up a dialog
		// whose positive button opens PayChooseActivity.
		assertEquals(nopay.getString(R.string.of_money) + "1" + nopay.getString(R.string.pb), text(second, R.id.orderform_list_money));
		click(second, R.id.orderform_list_pay);
		AlertDialog recharge = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		recharge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(shadowOf(nopay).getNextStartedActivity().getComponent().getClassName().endsWith("PayChooseActivity"));

		// With 5 credited, paying succeeds: the pay-ok dialog shows, the order leaves the unpaid
		// list, the server marks it translating and the balance drops from 5 to 4. The doing tab
		// then lists it.
		server.handle("admin/Credit", params("id", id, "amount", "5"), null, null);
		click(details(nopay, 1), R.id.orderform_list_pay);
		assertEquals(nopay.getString(R.string.of_pay_ok), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, list(nopay).getGroupCount());
		assertEquals("translating", server.orders.get(priced).get("status"));
		assertEquals(4, server.users.get(id).balance);
		click(orders, R.id.orderform_rbtn_doing);
		assertEquals(1, list(tab(orders)).getGroupCount());

		// The unpaid order is quoted, then given another owner on the server. The app's pay
		// attempt then toasts of_pay_error, yet cancelling still removes the order from both the
		// list and the server.
		server.handle("admin/Quote", params("order_id", unpriced, "word_count", "900", "price", "3"), null, null);
		server.orders.get(unpriced).put("user", "someone else");
		click(details(nopay, 0), R.id.orderform_list_pay);
		assertEquals(nopay.getString(R.string.of_pay_error), toast());
		click(details(nopay, 0), R.id.orderform_list_del);
		assertEquals(nopay.getString(R.string.of_cancel_success), toast());
		assertEquals(0, list(nopay).getGroupCount());
		assertFalse(server.orders.containsKey(unpriced));
	}

	/**
	 * Refreshes the tab. Until the fetched list is handled, the shown adapter must still count what
	 * the list view was told, as a layout in between checks.
	 */
	private void refreshWhileShown(Activity tab) throws Exception {
		ExpandableListView lv = (ExpandableListView) tab.findViewById(R.id.elv_orderform_form);
		tab.findViewById(R.id.ofl_btn_refresh).performClick();
		// Only worker threads are awaited here; the main looper is not idled, so the handler's
		// update has not yet run.
		while (working()) {
			Thread.sleep(10);
		}
		// Afterwards settle runs the handler, so the new data is shown before the caller checks
		// it.
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		settle();
	}

	@Test
	public void aPayReplyAfterTheOrdersAreLeftShowsNoDialog() throws Exception {
		id = loggedIn("left@example.com");
		// A balance of 9 covers the order, so this pay request succeeds on the server.
		server.handle("admin/Credit", params("id", id, "amount", "9"), null, null);
		String o = order("fast", "一二三");
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_ofl);
		// Built through a controller instead of next, so the test can drive pause, stop and
		// destroy itself.
		ActivityController<OrderFormActivity> orders = Robolectric.buildActivity(OrderFormActivity.class,
				shadowOf(index).getNextStartedActivity()).setup();
		settle();
		// The pay click, the back key and the full teardown all happen inside
		// synchronized(server). The test then expects the order to be paid on the server while the
		// app shows no dialog.
		synchronized (server) {
			details(tab(orders.get()), 0).findViewById(R.id.orderform_list_pay).performClick();
			orders.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			orders.pause().stop().destroy();
		}
		settle();
		assertEquals("translating", server.orders.get(o).get("status"));
		// The last alert dialog created must not be showing, since the screen that would show it
		// is already destroyed.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * An overload for views inside a row, which are not activities; it clicks and then settles
	 * like AppRun's click.
	 */
	private void click(View row, int id) throws Exception {
		row.findViewById(id).performClick();
		settle();
	}

	@Test
	public void ordersInTranslationShowTheirDetails() throws Exception {
		id = loggedIn("doing@example.com");
		server.handle("admin/Credit", params("id", id, "amount", "9"), null, null);
		String o = order("fast", "一二三");
		// Paid on the server before the tabs open, so the order already sits in the doing tab.
		server.handle("mob/PayOrder", params("id", id, "order_id", o), null, null);
		TabActivity orders = orders();
		click(orders, R.id.orderform_rbtn_doing);
		Activity doing = tab(orders);
		View row = details(doing, 0);
		// The count is 3 for the three characters. The shown balance of 8 is the credited 9 less
		// the 1 paid.
		assertEquals(doing.getString(R.string.of_num) + "3", text(row, R.id.orderform_list_count));
		assertEquals(doing.getString(R.string.of_content) + "一二三", text(row, R.id.orderform_list_content));
		assertEquals(doing.getString(R.string.of_blance) + "8" + doing.getString(R.string.pb), text(row, R.id.orderform_list_balance));
		// In-translation rows hide the pay button.
		assertEquals(View.GONE, row.findViewById(R.id.orderform_list_pay).getVisibility());
		server.handle("mob/PayOrder", params("id", id, "order_id", order("fast", "四")), null, null);
		refreshWhileShown(doing);
		assertEquals(2, list(doing).getGroupCount());
	}

	@Test
	public void finishedOrdersShowTheTranslationAndOpenTheResult() throws Exception {
		id = loggedIn("ok@example.com");
		String o = order("fast", "你好");
		server.handle("admin/Finish", params("order_id", o, "translation", "Hello"), null, "http://127.0.0.1:1");
		TabActivity orders = orders();
		click(orders, R.id.orderform_rbtn_ok);
		Activity ok = tab(orders);
		View row = details(ok, 0);
		// A finished row puts the translation into its time field after the trans_result label.
		// Its pay button opens the order's linkurl with ACTION_VIEW.
		assertEquals(ok.getString(R.string.trans_result) + "Hello", text(row, R.id.orderform_list_time));
		click(row, R.id.orderform_list_pay);
		Intent view = shadowOf(ok).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.orders.get(o).get("linkurl"), view.getDataString());
		server.handle("admin/Finish", params("order_id", order("fast", "再见"), "translation", "Bye"), null, "http://127.0.0.1:1");
		refreshWhileShown(ok);
		assertEquals(2, list(ok).getGroupCount());
	}

	@Test
	public void rechargeOnlineAnswersUnpaidOrShowsTheBankDetails() throws Exception {
		// PayChooseActivity is started directly, with no logged-in user or orders involved.
		Activity choose = start(new Intent(context, PayChooseActivity.class));
		click(choose, R.id.pay_btn_zfb);
		Activity pay = next(choose);
		assertTrue(pay instanceof PayActivity);
		click(pay, R.id.pay_btn_pay);
		assertEquals(pay.getString(R.string.pay_hint), toast());
		((EditText) pay.findViewById(R.id.pay_et)).setText("50");
		click(pay, R.id.pay_btn_pay);
		// While OnlinePay is unpaid, the screen toasts recharge_no and stays open; after
		// setPaid(true), the same amount succeeds and the screen finishes.
		assertEquals(pay.getString(R.string.recharge_no), toast());
		assertFalse(pay.isFinishing());
		OnlinePay.setPaid(true);
		click(pay, R.id.pay_btn_pay);
		assertEquals(pay.getString(R.string.recharge_ok), toast());
		assertTrue(pay.isFinishing());

		// The choice screen is still alive, so it can now open the bank option; that screen's
		// phone button starts a call intent.
		click(choose, R.id.pay_btn_yh);
		Activity bank = next(choose);
		assertTrue(bank instanceof PayBankActivity);
		click(bank, R.id.topbar_btn_phone);
		assertEquals(Intent.ACTION_CALL, shadowOf(bank).getNextStartedActivity().getAction());
	}
}
