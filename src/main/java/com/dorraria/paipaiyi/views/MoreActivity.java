/*
 * Runs the "more" settings screen: each row opens another screen, a support-phone dialog, a
 * version check or logout, all routed through one onClick switch on the view id. A version check
 * shows a progress dialog, then updateApk queries AppClient on a worker thread. The worker stores
 * the second comma-separated field of the reply in updatePath and posts a result code to
 * updateHandler, which runs on the main thread and hands that path to UpdateManager. Logout
 * removes the stored id, email and password from shared preferences and replaces this screen with
 * LoginActivity.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.SpInfo;
import com.dorraria.paipaiyi.http.AppClient;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.utils.UpdateManager;

public class MoreActivity extends BaseActivity implements View.OnClickListener
{
    // 控件
    // 跳转到服务说明
    private RelativeLayout mLayoutServe;
    // 跳转到意见建议
    private RelativeLayout mLayoutSug;
    // 呼叫客服
    private RelativeLayout mLayoutPhone;
    // 检查更新
    private RelativeLayout mLayoutUpdate;
    // 帮助中心
    private RelativeLayout mLayoutHelp;
    // 关于
    private RelativeLayout mLayoutAbout;
    // 退出登录
    private Button mBtnLogout;
    // 标题栏
    private TextView mTvTopBarTitle;
    private Button mBtnTopBarBack;
    private ImageView mIvTopBarCamare;
    private Button mBtnTopBarOk;
    private Button mBtnTopBarPhone;
    
    /**
     * The worker thread writes the field after the first comma of the reply here before it sends
     * GET_SUCCESS, and the handler reads it. It keeps its start value "0" until a check succeeds.
     */
    private String updatePath = "0";

    // handler
    private static final int GET_SUCCESS = 1;
    private static final int GET_NET_ERROR = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can touch dialogs and toasts.
     */
    private Handler updateHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The dialog is dismissed before the switch, so it closes for every message code,
            // including codes that match no case.
            UIHelper.dismissProDialog();
            switch (msg.what)
            {
                case GET_SUCCESS:
                    UpdateManager manager = new UpdateManager(MoreActivity.this, updatePath);
                    // If isUpdate() returns false, the user only sees the "newest" toast;
                    // otherwise checkUpdate takes over the flow.
                    if(manager.isUpdate()){
                    	manager.checkUpdate();
                    }else{
                    	UIHelper.showToast(MoreActivity.this, R.string.newest);
                    }
                    break;
                case GET_NET_ERROR:
                    UIHelper.showToast(MoreActivity.this, R.string.net_error);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_view);
        initViews();
    }

    private void initViews()
    {
        // 标题栏
        initTopBar();
        // 跳转到服务说明
        mLayoutServe = (RelativeLayout) findViewById(R.id.more_layout_serve);
        mLayoutServe.setOnClickListener(this);
        // 跳转到意见建议
        mLayoutSug = (RelativeLayout) findViewById(R.id.more_layout_sug);
        mLayoutSug.setOnClickListener(this);
        // 呼叫客服
        mLayoutPhone = (RelativeLayout) findViewById(R.id.more_layout_phone);
        mLayoutPhone.setOnClickListener(this);
        // 检查更新
        mLayoutUpdate = (RelativeLayout) findViewById(R.id.more_layout_update);
        mLayoutUpdate.setOnClickListener(this);
        // 帮助中心
        mLayoutHelp = (RelativeLayout) findViewById(R.id.more_layout_help);
        mLayoutHelp.setOnClickListener(this);
        // 关于
        mLayoutAbout = (RelativeLayout) findViewById(R.id.more_layout_about);
        mLayoutAbout.setOnClickListener(this);
        // 退出登录
        mBtnLogout = (Button) findViewById(R.id.more_btn_logout);
        mBtnLogout.setOnClickListener(this);
        // Only the label depends on the login state; a click on this button always runs logout,
        // which clears the stored credentials and opens LoginActivity either way.
        if(UIHelper.isLogin(this)){
        	mBtnLogout.setText(R.string.logout);
        }else{
        	mBtnLogout.setText(R.string.login);
        }
    }

    /**
     * Uses the shared top bar: it sets the title and the back button, which only finishes this
     * screen, and hides the camera, OK and phone controls.
     */
    private void initTopBar()
    {
        mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
        mTvTopBarTitle.setText(R.string.more);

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
    
    /**
     * Runs the network request off the main thread and reports back through updateHandler. A null
     * or empty response counts as a network error.
     */
    private void updateApk() {
        new Thread(new Runnable()
        {
            public void run()
            {
                // The request carries the stored user id, the app's version code from
                // getVersionCode and the language from UIHelper.
                String res = AppClient.getIndexInfo(UIHelper.getUserId(MoreActivity.this),
               		 getVersionCode(MoreActivity.this), UIHelper.getLan());
                if (TextUtils.isEmpty(res))
                {
                    updateHandler.sendEmptyMessage(GET_NET_ERROR);
                }
                else
                {
                    // Only the second field is kept: for a reply "a,b,c", ss[1] is "b", so
                    // updatePath becomes "b".
                    String[] ss = res.split(",");
                   	updatePath = ss[1];
                   	updateHandler.sendEmptyMessage(GET_SUCCESS);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v)
    {
        // Each case matches an id that initViews registered with this listener; any other id does
        // nothing.
        switch (v.getId())
        {
            case R.id.more_layout_serve:
                Intent serveIntent = new Intent(this, ExplainActivity.class);
                serveIntent.putExtra("where", "serve");
                startActivity(serveIntent);
                break;
            case R.id.more_layout_sug:
                Intent intent = new Intent(this, SugActivity.class);
                startActivity(intent);
                break;
            case R.id.more_layout_phone:
                UIHelper.toPhoneDialog(this);
                break;
            case R.id.more_layout_update:
            	// The dialog opens before the thread starts, and updateHandler closes it on either
            	// result.
            	UIHelper.showProDialog(this, "请稍后。");
            	updateApk();
                break;
            case R.id.more_layout_help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.more_layout_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.more_btn_logout:
                logout();
                break;
        }
    }

    private void logout(){
        // Only ID, EMAIL and PSD are removed from this preferences file, and any other keys in it
        // stay.
        SharedPreferences sp = getSharedPreferences(SpInfo.PPYSP_INFO, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(SpInfo.ID);
        editor.remove(SpInfo.EMAIL);
        editor.remove(SpInfo.PSD);
        // commit writes synchronously, so the keys are already gone when LoginActivity starts and
        // reads login state.
        editor.commit();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back from the login
        // screen does not return to it.
        finish();
    }
}
