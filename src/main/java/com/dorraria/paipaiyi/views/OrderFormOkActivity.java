/*
 * Shows the user's finished orders as an expandable list, with one group per order and one child
 * row of details. A load runs AppClient.getOrderFormList on a background thread, passing "finish".
 * The result goes to orderHandler, which closes the progress dialog and installs a fresh
 * ExpandableAdapter on the main thread. A load starts in onCreate, from either refresh control,
 * and on a "refresh.ok" broadcast; the receiver is registered in onCreate and unregistered in
 * onDestroy. Deletion takes the same thread-then-handler path, and mCur records which group to
 * drop when it succeeds.
 */
package com.dorraria.paipaiyi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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

public class OrderFormOkActivity extends BaseActivity {
	/**
	 * Message codes that the worker threads send to orderHandler; a delete whose reply is empty
	 * reuses GET_NET_ERROR.
	 */
	private static final int GET_SUCCESS = 0;
	private static final int GET_NET_ERROR = 1;
	private static final int DEL_SUCCESS = 5;
	private static final int DEL_FAIL = 6;
	private ExpandableListView mElvForm;
	/**
	 * Backing list for the adapter and null until the first successful load; groups index it
	 * directly by position.
	 */
	private List<OrderForm> mOFList;
	/**
	 * Group position of the order whose deletion is pending; the DEL_SUCCESS branch removes that
	 * entry.
	 */
	private int mCur;
	private Button mBtnRefresh;
	LinearLayout mLayoutRefresh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderform_doing_view);
		initViews();
		// The receiver stays registered until onDestroy, so refresh broadcasts also reload the
		// list while the activity is in the background.
		regRefreshBoradcast();
		UIHelper.showProDialog(OrderFormOkActivity.this, "请稍后。");
		getOrderFormList();
	}
	private void regRefreshBoradcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh.ok");
		registerReceiver(mReceiver, intentFilter);
	}
	BroadcastReceiver mReceiver = new RefreshBoradcastReceiver();
	private class RefreshBoradcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to this action, so the check is a second guard.
			if(intent.getAction().equals("refresh.ok")){
				System.out.println("ok refresh");
				UIHelper.showProDialog(OrderFormOkActivity.this, "请稍后。");
				getOrderFormList();
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("ok onDestroy");
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread constructing the
	 * activity; worker threads post here so that list and view changes happen on that thread.
	 */
	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome, including unknown codes, closes the dialog that was opened before the
			// request.
			UIHelper.dismissProDialog();
			switch (msg.what) {
			case GET_SUCCESS:
				// The fetched list replaces mOFList here on the main thread, together with the
				// adapter that reads it, and the adapter is only created once mOFList is set.
				mOFList = (List<OrderForm>) msg.obj;
				mElvForm.setAdapter(new ExpandableAdapter());
				break;
			case GET_NET_ERROR:
				UIHelper.showToast(OrderFormOkActivity.this, R.string.net_error);
				break;
			case DEL_SUCCESS:
				// Removes the position saved in mCur, then rebuilds the adapter so the later
				// groups shift down; e.g. deleting group 2 of 5 leaves 4 groups, and the former
				// group 3 becomes 2.
				mOFList.remove(mCur);
				mElvForm.setAdapter(new ExpandableAdapter());
				UIHelper.showToast(OrderFormOkActivity.this, R.string.of_del_success);
				break;
			case DEL_FAIL:
				UIHelper.showToast(OrderFormOkActivity.this, R.string.of_del_fail);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * A null result counts as a network error, while any non-null list is shown, even an empty
	 * one.
	 */
	private void getOrderFormList() {
		new Thread(new Runnable() {
			
			public void run() {
				List<OrderForm> list = AppClient.getOrderFormList(UIHelper.getUserId(OrderFormOkActivity.this), "finish");
				if(list == null){
					orderHandler.sendEmptyMessage(GET_NET_ERROR);
				}else{
					orderHandler.obtainMessage(GET_SUCCESS, list).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * The reply is read as text: null or empty means a network failure, exactly "1" means deleted,
	 * and anything else is a refusal.
	 */
	private void del(final String order_id) {
		new Thread(new Runnable() {
			public void run() {
				String result = AppClient.delOrder(order_id);
				if(TextUtils.isEmpty(result)){
					orderHandler.sendEmptyMessage(GET_NET_ERROR);
					return;
				}
				if(result.equals("1")){
					orderHandler.sendEmptyMessage(DEL_SUCCESS);
				}else{
					orderHandler.sendEmptyMessage(DEL_FAIL);
				}
			}
		}).start();
	}
	
	public void initViews() {
		mBtnRefresh = (Button) findViewById(R.id.ofl_btn_refresh); 
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showProDialog(OrderFormOkActivity.this, "请稍后。");
				getOrderFormList();
			}
		});
		mLayoutRefresh = (LinearLayout) findViewById(R.id.ofl_layout_refresh);
		mLayoutRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showProDialog(OrderFormOkActivity.this, "请稍后。");
				getOrderFormList();
			}
		});
		// The group and child click listeners return false, so the list keeps its default handling
		// of taps, including expanding and collapsing groups.
		mElvForm = (ExpandableListView) findViewById(R.id.elv_orderform_form);
		mElvForm.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false;
			}
		});
		mElvForm.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View clickedView, int groupPosition, int childPosition, long childId) {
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
	 * Maps mOFList to one group per order, each with one fixed child; getChild and getGroup return
	 * null, so every view is filled directly from mOFList by position.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 1;
		}
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderFormOkActivity.this).inflate(R.layout.orderform_list_item_child, null);
			}
			ImageView thumb = (ImageView) convertView.findViewById(R.id.ofl_iv_thumb);
			TextView money = (TextView) convertView.findViewById(R.id.orderform_list_money);
			TextView count = (TextView) convertView.findViewById(R.id.orderform_list_count);
			TextView content = (TextView) convertView.findViewById(R.id.orderform_list_content);
			TextView balance = (TextView) convertView.findViewById(R.id.orderform_list_balance);
			TextView time = (TextView) convertView.findViewById(R.id.orderform_list_time);
			Button pay = (Button) convertView.findViewById(R.id.orderform_list_pay);
			Button del = (Button) convertView.findViewById(R.id.orderform_list_del);
			
			final String picurlStr = mOFList.get(groupPosition).getPicurl();
			String price = mOFList.get(groupPosition).getPrice();
			String moneyStr = "";
			// A price of "0" shows the checking label instead of an amount; e.g. "0" gives that
			// label, while "12" gives 12 followed by the R.string.pb text.
			if("0".equals(price)){
				moneyStr = getResources().getString(R.string.checking);
			}else {
				moneyStr = price + getResources().getString(R.string.pb);
			}
			String wordCount = mOFList.get(groupPosition).getWord_count();
			String countStr = "";
			// Word count and content use the same "0" rule, and each shows the counting label
			// instead.
			if("0".equals(wordCount)){
				countStr = getResources().getString(R.string.counting);
			}else {
				countStr = wordCount;
			}
			String contentValue = mOFList.get(groupPosition).getContent();
			String contentStr = "";
			if("0".equals(contentValue)){
				contentStr = getResources().getString(R.string.counting);
			} else {
				contentStr = contentValue;
			}
			String translationStr = mOFList.get(groupPosition).getTranslation();
			final String linkurlStr = mOFList.get(groupPosition).getLinkurl();
			// Orders with no picture url get a built-in drawable; otherwise ImageLoader loads the
			// url into the reused ImageView.
			if(TextUtils.isEmpty(picurlStr)){
				thumb.setImageResource(R.drawable.text);
			}else {
				ImageLoader.getInstance().displayImage(picurlStr, thumb);
			}
			money.setText(getResources().getString(R.string.of_money) + moneyStr);
			count.setText(getResources().getString(R.string.of_num) + countStr);
			content.setText(getResources().getString(R.string.of_content) + contentStr);
			// This screen hides the balance field and the delete button, shows the translation in
			// the time field, and uses the pay button to open linkurl.
			balance.setVisibility(View.GONE);
			time.setText(getResources().getString(R.string.trans_result) + translationStr);
			del.setText(R.string.del);
			del.setVisibility(View.GONE);
			del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UIHelper.showProDialog(OrderFormOkActivity.this, "正在删除，请稍后。");
					// groupPosition is a final parameter, so each listener deletes the order its
					// row was bound to when created.
					del(mOFList.get(groupPosition).getId());
					mCur = groupPosition;
				}
			});
			pay.setVisibility(View.VISIBLE);
			pay.setEnabled(true);
			pay.setText(R.string.trans_detail_result);
			pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the order's linkurl in whatever app handles ACTION_VIEW for that uri.
					Uri uri = Uri.parse(linkurlStr);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
			return convertView;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Each order has exactly one detail row.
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderFormOkActivity.this).inflate(R.layout.orderform_list_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.orderform_list_title);
			title.setText(getResources().getString(R.string.of_no) + mOFList.get(groupPosition).getId());
			TextView ctime = (TextView) convertView.findViewById(R.id.orderform_list_ctime);
			ctime.setText(mOFList.get(groupPosition).getCtime());
			return convertView;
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
	
}
