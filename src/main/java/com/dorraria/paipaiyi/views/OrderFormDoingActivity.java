/*
 * Shows the current user's orders, fetched from the server, in an expandable list with one group
 * per order and a single detail row under each. Each fetch runs on a background thread through
 * AppClient and posts its result to orderHandler on the main thread. The handler then swaps in the
 * new list and a new adapter, or shows a network-error toast. A fetch starts in onCreate, from
 * either refresh control, or on a "refresh.doing" broadcast. The receiver for that broadcast is
 * registered in onCreate and unregistered in onDestroy, and every fetch first shows the progress
 * dialog that the handler later dismisses.
 */
package com.dorraria.paipaiyi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.beans.OrderForm;
import com.dorraria.paipaiyi.http.AppClient;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;

import java.util.List;

public class OrderFormDoingActivity extends BaseActivity {
	/**
	 * Message codes from the fetch thread to orderHandler; a null list from the server maps to
	 * GET_NET_ERROR.
	 */
	private static final int GET_SUCCESS = 0;
	private static final int GET_NET_ERROR = 1;

	private Button mBtnRefresh;
	private LinearLayout mLayoutRefresh;
	private ExpandableListView mElvForm;
	/**
	 * Stays null until the first successful fetch, and the adapter is only attached after that, so
	 * the adapter's reads by group position always see a list.
	 */
	private List<OrderForm> mOFList;
	/**
	 * Built once at construction so the same instance is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	BroadcastReceiver mReceiver = new RefreshBoradcastReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderform_doing_view);
		// Views are looked up before the first fetch starts, because the handler sets the adapter
		// on mElvForm when the result arrives.
		initViews();
		// register refresh broadcast
		regRefreshBoradcast();
		UIHelper.showProDialog(this, "请稍后。");
		getOrderFormList();
	}

	private void regRefreshBoradcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh.doing");
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("doing onDestroy");
		// Releases the registration made in regRefreshBoradcast so the receiver does not outlive
		// the activity.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Created with the no-argument constructor during construction on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so the dialog shown before each fetch closes on success
			// and on error alike.
			UIHelper.dismissProDialog();
			switch (msg.what) {
			case GET_SUCCESS:
				System.out.println("case GET_SUCCESS");
				// The fetched list replaces mOFList here on the main thread, and a new adapter is
				// built on each success because it reads mOFList directly.
				mOFList = (List<OrderForm>) msg.obj;
				mElvForm.setAdapter(new ExpandableAdapter());
				break;
			case GET_NET_ERROR:
				UIHelper.showToast(OrderFormDoingActivity.this, R.string.net_error);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getOrderFormList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call stays off the main thread; only null counts as failure, so an
				// empty list is a success that shows no groups.
				List<OrderForm> list = AppClient.getOrderFormList(
						UIHelper.getUserId(OrderFormDoingActivity.this),
						"translating");
				if (list == null) {
					orderHandler.sendEmptyMessage(GET_NET_ERROR);
				} else {
					// The list rides in msg.obj and is cast back in handleMessage.
					orderHandler.obtainMessage(GET_SUCCESS, list).sendToTarget();
				}
			}
		}).start();
	}

	public void initViews() {
		mBtnRefresh = (Button) findViewById(R.id.ofl_btn_refresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showProDialog(OrderFormDoingActivity.this, "请稍后。");
				getOrderFormList();
			}
		});
		mLayoutRefresh = (LinearLayout) findViewById(R.id.ofl_layout_refresh);
		mLayoutRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showProDialog(OrderFormDoingActivity.this, "请稍后。");
				getOrderFormList();
			}
		});
		mElvForm = (ExpandableListView) findViewById(R.id.elv_orderform_form);
		mElvForm.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves the group tap to the list view's default expand and
				// collapse.
				return false;
			}
		});
		mElvForm.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandablelistview,
					View clickedView, int groupPosition, int childPosition, long childId) {
				return false;
			}
		});
		mElvForm.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		mElvForm.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
	}

	/**
	 * Each order is a group whose header shows its id and creation time, with one child row for
	 * details; the counts come live from mOFList.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter {
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 1L;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A recycled convertView is reused, but its child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderFormDoingActivity.this).inflate(
								R.layout.orderform_list_item_child, null);
			}
			ImageView thumb = (ImageView) convertView.findViewById(R.id.ofl_iv_thumb);
			TextView money = (TextView) convertView.findViewById(R.id.orderform_list_money);
			TextView count = (TextView) convertView.findViewById(R.id.orderform_list_count);
			TextView content = (TextView) convertView.findViewById(R.id.orderform_list_content);
			TextView balance = (TextView) convertView.findViewById(R.id.orderform_list_balance);
			TextView time = (TextView) convertView.findViewById(R.id.orderform_list_time);
			Button pay = (Button) convertView.findViewById(R.id.orderform_list_pay);
			Button del = (Button) convertView.findViewById(R.id.orderform_list_del);

			String picurlStr = mOFList.get(groupPosition).getPicurl();
			String priceStr = mOFList.get(groupPosition).getPrice();
			String moneyStr = "";
			// A price of "0" shows the checking text; any other value shows the price with the pb
			// string appended, so "30" becomes "30" followed by that string.
			if ("0".equals(priceStr)) {
				moneyStr = getResources().getString(R.string.checking);
			} else {
				moneyStr = priceStr + getResources().getString(R.string.pb);
			}
			String countStr = mOFList.get(groupPosition).getWord_count();
			// A word count or content of "0" shows the counting text; other values are shown as
			// they come.
			if ("0".equals(countStr)) {
				countStr = getResources().getString(R.string.counting);
			}
			String contentStr = mOFList.get(groupPosition).getContent();
			if ("0".equals(contentStr)) {
				contentStr = getResources().getString(R.string.counting);
			}
			String balanceStr = mOFList.get(groupPosition).getBalance();
			String blanceStr = "";
			if ("0".equals(balanceStr)) {
				blanceStr = getResources().getString(R.string.checking);
			} else {
				blanceStr = balanceStr
						+ getResources().getString(R.string.pb);
			}
			String ftimeStr = mOFList.get(groupPosition).getFtime();
			// A null or empty finish time shows the unknown text.
			if (TextUtils.isEmpty(ftimeStr)) {
				ftimeStr = getResources().getString(R.string.unknown);
			}

			// Without a picture URL the bundled text drawable is used; otherwise ImageLoader fills
			// the thumbnail.
			if (TextUtils.isEmpty(picurlStr)) {
				thumb.setImageResource(R.drawable.text);
			} else {
				ImageLoader.getInstance().displayImage(picurlStr, thumb);
			}

			money.setText(getResources().getString(R.string.of_money)
					+ moneyStr);
			count.setText(getResources().getString(R.string.of_num)
					+ countStr);
			content.setText(getResources().getString(
					R.string.of_content)
					+ contentStr);
			balance.setText(getResources().getString(
					R.string.of_blance)
					+ blanceStr);
			time.setText(getResources().getString(R.string.of_time)
					+ ftimeStr);

			// The pay and delete buttons of the shared child layout are hidden for every order on
			// this screen.
			del.setVisibility(View.GONE);
			pay.setVisibility(View.GONE);
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderFormDoingActivity.this).inflate(
								R.layout.orderform_list_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.orderform_list_title);
			title.setText(getResources().getString(R.string.of_no)
					+ mOFList.get(groupPosition).getId());
			TextView ctime = (TextView) convertView.findViewById(R.id.orderform_list_ctime);
			ctime.setText(mOFList.get(groupPosition).getCtime());
			return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Exactly one detail row per order.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return mOFList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	private class RefreshBoradcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits "refresh.doing", so this check passes for every broadcast
			// this receiver gets.
			if (intent.getAction().equals("refresh.doing")) {
				System.out.println("doing refresh");
				UIHelper.showProDialog(OrderFormDoingActivity.this, "请稍后。");
				getOrderFormList();
			}
		}
	}
}
