/*
 * Shows orders in three tabs, each hosting its own order-list activity, and switches them with a
 * RadioGroup rather than tab indicators. onCheckedChanged maps the checked radio button to a tab
 * tag and records its index in mCurTab. The top bar's refresh button sends a broadcast whose
 * action names the current tab. Both the top-bar back button and the hardware back key go through
 * toIndex, which opens IndexActivity and finishes this screen.
 */
package com.dorraria.paipaiyi.views;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;

public class OrderFormActivity extends TabActivity implements
        RadioGroup.OnCheckedChangeListener
{
    /**
     * These tags both identify the tabs for setCurrentTabByTag and serve as their indicator
     * labels.
     */
    public static final String TAB_ITEM_1 = "nopay";
    public static final String TAB_ITEM_2 = "doing";
    public static final String TAB_ITEM_3 = "ok";

    // 控件
    // TabHost
    private RadioGroup mRadioGroup;
    private TabHost mTabHost;

    /**
     * Index of the visible tab, 0 to 2 in the order the tabs are added. It starts at 0 because
     * TabHost shows the first added tab until another is chosen.
     */
    private int mCurTab = 0;

    // 标题栏
    private TextView mTvTopBarTitle;
    private Button mBtnTopBarBack;
    private ImageView mIvTopBarCamare;
    private Button mBtnTopBarOk;
    private Button mBtnTopBarPhone;
    
    private AlertDialog toPhoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content view is set, so this call comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderform_view);
        initViews();
    }

    /**
     * Starts a new IndexActivity and finishes this one rather than popping the back stack, so the
     * order screen is not left behind it.
     */
    private void toIndex()
    {
        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
        finish();
    }

    private void initTopBar()
    {
        mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
        mTvTopBarTitle.setText(R.string.of);

        mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
        mBtnTopBarBack.setText(R.string.back);
        mBtnTopBarBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                toIndex();
            }
        });

        mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
        mIvTopBarCamare.setVisibility(android.view.View.INVISIBLE);

        mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
        // On this screen the shared OK button is shown and relabelled as refresh, acting on
        // whichever tab mCurTab names.
        mBtnTopBarOk.setVisibility(android.view.View.VISIBLE);
        mBtnTopBarOk.setText(R.string.refresh);
        mBtnTopBarOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                refresh(mCurTab);
            }
        });

        mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
        mBtnTopBarPhone.setVisibility(android.view.View.INVISIBLE);
    }
    
    /**
     * Consumes every back key event, so other handlers never see it and back always leads to the
     * index screen. Only the first ACTION_DOWN acts, so one press opens the index once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Key repeats and ACTION_UP events fall through to the return below, which still
            // consumes them.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
            {
                toIndex();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void initViews()
    {
        initTopBar();

        mRadioGroup = (RadioGroup) findViewById(R.id.rg_in_main_view);
        mRadioGroup.setOnCheckedChangeListener(this);
        mTabHost = getTabHost();
        TabHost.TabSpec mTabSpec1 = mTabHost.newTabSpec(TAB_ITEM_1);
        TabHost.TabSpec mTabSpec2 = mTabHost.newTabSpec(TAB_ITEM_2);
        TabHost.TabSpec mTabSpec3 = mTabHost.newTabSpec(TAB_ITEM_3);
        // Each tab's content is an Intent, so TabHost starts that activity and embeds its window
        // in the tab.
        mTabSpec1.setIndicator(TAB_ITEM_1).setContent(
                new Intent(this, OrderFormNopayActivity.class));
        mTabSpec2.setIndicator(TAB_ITEM_2).setContent(
                new Intent(this, OrderFormDoingActivity.class));
        mTabSpec3.setIndicator(TAB_ITEM_3).setContent(
                new Intent(this, OrderFormOkActivity.class));
        mTabHost.addTab(mTabSpec1);
        mTabHost.addTab(mTabSpec2);
        mTabHost.addTab(mTabSpec3);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // An id not listed leaves both the shown tab and mCurTab unchanged.
        switch (checkedId)
        {
            case R.id.orderform_rbtn_nopay:
                mTabHost.setCurrentTabByTag(TAB_ITEM_1);
                mCurTab = 0;
                break;
            case R.id.orderform_rbtn_doing:
                mTabHost.setCurrentTabByTag(TAB_ITEM_2);
                mCurTab = 1;
                break;
            case R.id.orderform_rbtn_ok:
                mTabHost.setCurrentTabByTag(TAB_ITEM_3);
                mCurTab = 2;
                break;
        }
    }

    /**
     * For curTab 1, the broadcast action is "refresh.doing". The Intent carries only an action, so
     * every receiver registered for it gets the broadcast, and a value outside 0–2 sends nothing.
     */
    private void refresh(int curTab)
    {
        Intent intent = new Intent();
        switch (curTab)
        {
            case 0:
                intent.setAction("refresh.nopay");
                sendBroadcast(intent);
                break;
            case 1:
                intent.setAction("refresh.doing");
                sendBroadcast(intent);
                break;
            case 2:
                intent.setAction("refresh.ok");
                sendBroadcast(intent);
                break;
        }
    }
}
