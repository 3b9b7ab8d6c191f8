/*
 * Lists the orders that the server returns for the current user id with status "new", and lets the
 * user pay for or cancel each one. The list is expandable, with one group per order and a single
 * detail child under it. Loading, paying and cancelling each run their network call on a new
 * thread and post a result code to orderHandler, which updates mOFList and rebuilds the adapter on
 * the main thread. mCur carries the position of the order last acted on from its button click to
 * the handler, which removes that entry when the action succeeds. A reload starts in onCreate,
 * from either refresh control, and on a "refresh.nopay" broadcast.
 */
package com.dorraria.paipaiyi.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

public class OrderFormNopayActivity extends BaseActivity {

    private Button mBtnRefresh;
    /**
     * Stays null until the first GET_SUCCESS, and no adapter is set before then. It is only
     * replaced or shrunk inside orderHandler, so the adapter always reads it on the main thread.
     */
    private List<OrderForm> mOFList;
    private ExpandableListView mElvForm;
    LinearLayout mLayoutRefresh;

    /**
     * Result codes that worker threads send to orderHandler, each picking one switch branch. pay
     * and del also send GET_NET_ERROR when the reply is empty or null.
     */
    private final static int GET_SUCCESS = 0, GET_NET_ERROR = 1, PAY_SUCCESS = 2,
            PAY_FAIL = 3, PAY_AD = 4, DEL_SUCCESS = 5, DEL_FAIL = 6;

    /**
     * Group position of the order whose pay or cancel button was pressed last. The handler removes
     * this index on PAY_SUCCESS or DEL_SUCCESS.
     */
    private int mCur;

    /**
     * Every worker thread reports back through this handler, so list and dialog updates run on the
     * thread that built the activity. The progress dialog is closed first for every message code,
     * so each request that opened it ends with it closed. A reply that comes after the screen is
     * left shows nothing, since its window is gone.
     */
    private Handler orderHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            UIHelper.dismissProDialog();
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case GET_SUCCESS:
                    System.out.println("case GET_SUCCESS");
                    // The fetched list replaces mOFList here on the main thread. A fresh adapter
                    // is set instead of notifying the old one, because getGroupCount reads
                    // mOFList.size() directly.
                    mOFList = (List<OrderForm>) msg.obj;
                    mElvForm.setAdapter(new ExpandableAdapter());
                    break;
                case GET_NET_ERROR:
                    UIHelper.showToast(OrderFormNopayActivity.this,
                            R.string.net_error);
                    break;
                case PAY_SUCCESS:
                    // Removing the entry shifts later orders down one position. For example,
                    // paying group 2 of 5 leaves 4 groups, and the former group 3 is now group 2.
                    // The new adapter redraws with those positions.
                    mOFList.remove(mCur);
                    mElvForm.setAdapter(new ExpandableAdapter());
                    showPayOkDialog(OrderFormNopayActivity.this);
                    break;
                case PAY_FAIL:
                    // A reply starting with "0" offers the recharge dialog instead of a toast.
                    toPayDialog(OrderFormNopayActivity.this);
                    break;
                case PAY_AD:
                    UIHelper.showToast(OrderFormNopayActivity.this,
                            R.string.of_pay_error);
                    break;
                case DEL_SUCCESS:
                    // Removes the cancelled order the same way as a paid one, so later positions
                    // shift down by one.
                    mOFList.remove(mCur);
                    mElvForm.setAdapter(new ExpandableAdapter());
                    UIHelper.showToast(OrderFormNopayActivity.this,
                            R.string.of_cancel_success);
                    break;
                case DEL_FAIL:
                    UIHelper.showToast(OrderFormNopayActivity.this,
                            R.string.of_cancel_fail);
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Static, so it needs only a Context. Its single button just closes the dialog.
     */
    public static void showPayOkDialog(final Context context) {
        AlertDialog mDialog = new AlertDialog.Builder(context).setMessage(R.string.of_pay_ok)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                }).create();
        mDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderform_doing_view);
        initViews();
        regRefreshBoradcast();
        UIHelper.showProDialog(this, "请稍后。");
        getOrderFormList();
    }

    /**
     * Any sender of the "refresh.nopay" broadcast triggers a reload of this list. The matching
     * unregister is in onDestroy.
     */
    private void regRefreshBoradcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh.nopay");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("nopay onDestroy");
        // Pairs with the registration made in onCreate, so the receiver is released together with
        // this activity.
        unregisterReceiver(mReceiver);
    }

    BroadcastReceiver mReceiver = new RefreshBoradcastReceiver();

    private class RefreshBoradcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh.nopay")) {
                System.out.println("nopay refresh");
                // Opens the progress dialog, since the reply handler dismisses it on every result
                // code.
                UIHelper.showProDialog(OrderFormNopayActivity.this, "请稍后。");
                getOrderFormList();
            }
        }
    }

    /**
     * Each call starts its own thread. If two refreshes overlap, both replies replace mOFList, and
     * the one handled last stays on screen.
     */
    private void getOrderFormList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<OrderForm> list = AppClient.getOrderFormList(
                        UIHelper.getUserId(OrderFormNopayActivity.this),
                        "new");
                // Only null counts as a failure. An empty list is still a success and shows no
                // groups.
                if (list == null) {
                    orderHandler.sendEmptyMessage(GET_NET_ERROR);
                } else {
                    // The handler replaces mOFList with this list and draws from it.
                    orderHandler.obtainMessage(GET_SUCCESS, list).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Sends both the user id and the order id. TextUtils.isEmpty treats a null reply the same as
     * "", so both give the network error toast.
     */
    private void pay(final String order_id) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = AppClient.payOrder(
                        UIHelper.getUserId(OrderFormNopayActivity.this),
                        order_id);
                if (TextUtils.isEmpty(result)) {
                    orderHandler.sendEmptyMessage(GET_NET_ERROR);
                } else {
                    // Only the first character of the reply is checked. "0" opens the recharge
                    // dialog, "1" removes the order, and "2" or any other reply shows the pay
                    // error toast.
                    if (result.startsWith("0")) {
                        orderHandler.sendEmptyMessage(PAY_FAIL);
                    } else if (result.startsWith("1")) {
                        orderHandler.sendEmptyMessage(PAY_SUCCESS);
                    } else {
                        orderHandler.sendEmptyMessage(PAY_AD);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends only the order id. Unlike pay, the reply must equal "1" exactly, so "0" or "1 " both
     * count as a failed cancel.
     */
    private void del(final String order_id) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = AppClient.delOrder(order_id);
                if (TextUtils.isEmpty(result)) {
                    orderHandler.sendEmptyMessage(GET_NET_ERROR);
                } else {
                    if (result.equals("1")) {
                        orderHandler.sendEmptyMessage(DEL_SUCCESS);
                    } else {
                        orderHandler.sendEmptyMessage(DEL_FAIL);
                    }
                }
            }
        }).start();
    }

    /**
     * The refresh button and the refresh layout do the same thing: they open the progress dialog
     * and reload the list.
     */
    public void initViews() {
        mBtnRefresh = (Button) findViewById(R.id.ofl_btn_refresh);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UIHelper.showProDialog(OrderFormNopayActivity.this, "请稍后。");
                getOrderFormList();
            }
        });

        mLayoutRefresh = (LinearLayout) findViewById(R.id.ofl_layout_refresh);
        mLayoutRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UIHelper.showProDialog(OrderFormNopayActivity.this, "请稍后。");
                getOrderFormList();
            }
        });

        mElvForm = (ExpandableListView) findViewById(R.id.elv_orderform_form);
        mElvForm.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning false keeps the list's default behaviour, so tapping a group header
                // expands or collapses it.
                return false;
            }
        });
        mElvForm.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent,
                    View clickedView, int groupPosition, int childPosition,
                    long childId) {
                // Returning false means the child click is not consumed here. Actions come only
                // from the pay and cancel buttons inside the child view.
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
     * getGroup and getChild return null. The views read mOFList directly by groupPosition instead,
     * so the list and the positions must stay in step, which a new adapter after every change
     * ensures.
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
        public View getChildView(final int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled views keep their old contents, which is why every text, image, listener and
            // pay-button state below is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderFormNopayActivity.this).inflate(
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

            // A price of "0" means the order is still being checked
            String price = mOFList.get(groupPosition).getPrice();
            String moneyStr = null;
            // A price of "12" gives "12" followed by the pb string.
            if ("0".equals(price)) {
                moneyStr = getResources().getString(R.string.checking);
            } else {
                moneyStr = price + getResources().getString(R.string.pb);
            }

            String wordCount = mOFList.get(groupPosition).getWord_count();
            String countStr = null;
            // A word count of "0" shows the counting text instead of the number.
            if ("0".equals(wordCount)) {
                countStr = getResources().getString(R.string.counting);
            } else {
                countStr = wordCount;
            }

            String contentValue = mOFList.get(groupPosition).getContent();
            String contentStr = null;
            // Content equal to "0" also shows the counting text.
            if ("0".equals(contentValue)) {
                contentStr = getResources().getString(R.string.counting);
            } else {
                contentStr = contentValue;
            }

            String balanceValue = mOFList.get(groupPosition).getBalance();
            // The balance always gets the pb suffix; no value is treated specially here.
            String blanceStr = balanceValue + getResources().getString(R.string.pb);

            String ftimeValue = mOFList.get(groupPosition).getFtime();
            String ftimeStr = null;
            // Covers both null and "", showing the unknown string instead.
            if (TextUtils.isEmpty(ftimeValue)) {
                ftimeStr = getResources().getString(R.string.unknown);
            } else {
                ftimeStr = ftimeValue;
            }

            // With no picture URL, a built-in drawable stands in. Otherwise ImageLoader loads the
            // URL into the thumbnail.
            if (TextUtils.isEmpty(picurlStr)) {
                thumb.setImageResource(R.drawable.text);
            } else {
                ImageLoader.getInstance().displayImage(picurlStr, thumb);
            }

            money.setText(getResources().getString(R.string.of_money) + moneyStr);
            count.setText(getResources().getString(R.string.of_num) + countStr);
            content.setText(getResources().getString(R.string.of_content) + contentStr);
            balance.setText(getResources().getString(R.string.of_blance)
                    + blanceStr);
            time.setText(getResources().getString(R.string.of_time) + ftimeStr);
            del.setText(R.string.of_cancel);
            del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.showProDialog(OrderFormNopayActivity.this, "正在取消订单，请稍后。");
                    // groupPosition is captured when the view is bound, which stays correct
                    // because the adapter is rebuilt after every removal. Setting mCur after the
                    // thread starts is still in time, because the reply is handled on the main
                    // thread only after this click handler returns.
                    del(mOFList.get(groupPosition).getId());
                    mCur = groupPosition;
                }
            });

            System.out.println("price = " + price);

            // Paying is disabled while the price is "0", but cancelling stays available for every
            // order.
            if ("0".equals(price)) {
                pay.setBackgroundResource(R.drawable.task_btn_disable);
                pay.setEnabled(false);
                pay.setTextColor(Color.BLACK);
                pay.setText(R.string.checking);
            } else {
                pay.setBackgroundResource(R.drawable.task_btn_selector);
                pay.setEnabled(true);
                pay.setTextColor(Color.WHITE);
                pay.setText(R.string.pay);
            }
            pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.showProDialog(OrderFormNopayActivity.this, "正在支付，请稍后。");
                    // Same pattern as cancel: the handler removes the order at mCur only if the
                    // reply is PAY_SUCCESS.
                    pay(mOFList.get(groupPosition).getId());
                    mCur = groupPosition;
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group has exactly one child, which holds all of the order's details and its
            // buttons.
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
            // The position serves as the id. With hasStableIds false, the list does not rely on
            // ids staying the same across changes.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderFormNopayActivity.this).inflate(
                        R.layout.orderform_list_item, null);
            }
            TextView title = (TextView) convertView
                    .findViewById(R.id.orderform_list_title);
            // The header shows the of_no string followed by the order id, then the creation time
            // text as received.
            title.setText(getResources().getString(R.string.of_no) + mOFList.get(groupPosition).getId());
            TextView ctime = (TextView) convertView
                    .findViewById(R.id.orderform_list_ctime);
            ctime.setText(mOFList.get(groupPosition).getCtime());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows take no clicks themselves, so only the buttons inside them respond.
            return false;
        }

    }

    /**
     * The recharge button opens PayChooseActivity from the given context, and the back button only
     * closes the dialog.
     */
    public static void toPayDialog(final Context context) {
        AlertDialog payDialog = new AlertDialog.Builder(context).setTitle(R.string.money_little)
                .setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        Intent intent = new Intent(context, PayChooseActivity.class);
                        context.startActivity(intent);
                    }
                }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                }).create();
        payDialog.show();
    }
}
