/*
 * Shows the user's messages page by page in a pull-to-refresh list that loads only on pull-up.
 * onCreate requests page 1, and each pull-up moves pageIndex forward unless it already equals
 * mTotalPage. getMsg calls AppClient on a worker thread and reads the reply as "<total
 * pages>,<JSON array>". It stores the total in mTotalPage and passes the parsed Msg list to
 * msgHandler on the main thread, which grows mMsgList and creates or refreshes the adapter. An
 * empty reply counts as a network error, and a reply starting with "0" shows a no-messages toast.
 */
package com.dorraria.paipaiyi.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.beans.Msg;
import com.dorraria.paipaiyi.http.AppClient;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.views.adapters.MsgAdapter;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity
{
    // 控件
    private PullToRefreshListView mLvMsg;
    private MsgAdapter adapter;
    // 标题栏
    private TextView mTvTopBarTitle;
    private Button mBtnTopBarBack;
    private ImageView mIvTopBarCamare;
    private Button mBtnTopBarOk;
    private Button mBtnTopBarPhone;

    /**
     * One-based number of the page last requested: it is raised before each pull-up request and
     * lowered again when that request fails.
     */
    private int pageIndex = 1;
    /**
     * Total page count from the latest reply, written by the worker thread; it stays 0 until a
     * reply arrives, and 0 never equals a pageIndex of 1 or more.
     */
    private int mTotalPage = 0;
    
    /**
     * The adapter's backing list; msgHandler swaps in the first page's list and appends every
     * later page to it.
     */
    List<Msg> mMsgList = new ArrayList<Msg>();

    // handler
    private static final int GET_MSG_SUCCESS = 1;
    private static final int GET_MSG_NET_ERROR = 2;
    /**
     * Sent when the reply starts with "0", which this code reads as having no messages.
     */
    private static final int GET_MSG_NULL = 0;
    private Handler msgHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Dismissing first closes the progress dialog for every result code.
            UIHelper.dismissProDialog();
            switch (msg.what)
            {
                case GET_MSG_NULL:
                    // listStopRef does nothing when no refresh is running, as on the first load
                    // from onCreate.
                    listStopRef();
                    UIHelper.showToast(MsgActivity.this, R.string.nomsg);
                    break;
                case GET_MSG_SUCCESS:
                    // The first page replaces the list and later pages append to it. The adapter
                    // is only built after that replacement, so it wraps the same list that later
                    // pages grow.
                    List<Msg> page = (List<Msg>) msg.obj;
                    if(mMsgList.size() == 0){
                    	mMsgList = page;
                    }else{
                    	mMsgList.addAll(page);
                    }
                    if(adapter == null){
                    	listStopRef();
                    	adapter = new MsgAdapter(MsgActivity.this, mMsgList);
                    	mLvMsg.setAdapter(adapter);
                    }else{
                    	listStopRef();
                    	adapter.notifyDataSetChanged();
                    }
                    break;
                case GET_MSG_NET_ERROR:
                    // A failed pull-up gives its page back, so the next pull asks for it again.
                    if (mLvMsg.isRefreshing()) {
                        pageIndex--;
                    }
                    listStopRef();
                    UIHelper.showToast(MsgActivity.this, R.string.net_error);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_view);
        initViews();
        UIHelper.showProDialog(this, "正在获取个人消息，请稍候。");
        getMsg(pageIndex);
    }

    private void initViews()
    {
        initTopBar();
        mLvMsg = (PullToRefreshListView) findViewById(R.id.msg_lv);
        // Only pull-up gestures are enabled, so pages load forward one at a time and the pull-down
        // callback stays empty.
        mLvMsg.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mLvMsg.setOnRefreshListener(refreshListener2);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            System.out.println("mTotalPage = " + mTotalPage);
            System.out.println("pageIndex = " + pageIndex);
            // With mTotalPage 3 and pageIndex 3, the pull only stops the animation; with pageIndex
            // 2, it becomes 3 and page 3 is requested.
            if (mTotalPage == pageIndex)
            {
                listStopRef();
            }
            else
            {
                pageIndex++;
                UIHelper.showProDialog(MsgActivity.this, "正在获取个人消息，请稍候。");
                getMsg(pageIndex);
            }
        }
    };

    /**
     * The page number is passed in as a final copy, so the worker thread uses the value from the
     * moment of the call even if pageIndex changes later.
     */
    private void getMsg(final int page)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                String res = AppClient.getMsg(UIHelper.getUserId(MsgActivity.this),
                		String.valueOf(page));
                if (TextUtils.isEmpty(res))
                {
                    msgHandler.sendEmptyMessage(GET_MSG_NET_ERROR);
                }
                else
                {
                    // This test looks only at the first character of the reply, before any
                    // parsing.
                    if (res.startsWith("0"))
                    {
                        msgHandler.sendEmptyMessage(GET_MSG_NULL);
                    }
                    else
                    {
                        // For the reply "2,[...]", the text before the first comma gives
                        // mTotalPage 2, and everything after it, "[...]", is parsed by fastjson
                        // into a list of Msg.
                        mTotalPage = Integer.parseInt(res.substring(0, res.indexOf(",")));
                        String strBean = res.substring(res.indexOf(",") + 1, res.length());
                        // obtainMessage attaches the parsed list as msg.obj, and sendToTarget
                        // queues it on msgHandler's main-thread looper.
                        msgHandler.obtainMessage(GET_MSG_SUCCESS,
                        		JSON.parseArray(strBean, Msg.class)).sendToTarget();
                    }
                }
            }
        }).start();
    }

    private void listStopRef()
    {
        if (mLvMsg.isRefreshing())
        {
            mLvMsg.onRefreshComplete();
        }
    }

    /**
     * Uses the same top bar layout as the other screens, with the "msg" title and a back button
     * that only finishes.
     */
    private void initTopBar()
    {
        mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
        mTvTopBarTitle.setText(R.string.msg);

        mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
        mBtnTopBarBack.setText(R.string.back);
        mBtnTopBarBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
        mIvTopBarCamare.setVisibility(android.view.View.INVISIBLE);

        mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
        mBtnTopBarOk.setVisibility(android.view.View.INVISIBLE);

        mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
        mBtnTopBarPhone.setVisibility(android.view.View.INVISIBLE);
    }
}
