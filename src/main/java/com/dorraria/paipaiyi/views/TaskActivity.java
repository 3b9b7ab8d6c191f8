/*
 * Share-task screen: getTaskList fetches a comma-separated reply on a worker thread, splits it
 * into mAble and tells taskHandler, which builds a TaskAdapter from it. The adapter also receives
 * taskHandler and sends SHARE_SINA or SHARE_TENCENT back, which call share with task "0" or "1".
 * share starts a send intent with the invite text, then reports completion to the server on
 * another worker. Either result toasts and reloads the list, so every message funnels through the
 * one handler.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.http.AppClient;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.views.adapters.TaskAdapter;

/**
 * 分享任务：分享到微博得奖励
 */
public class TaskActivity extends BaseActivity {
	private static final int GET_SUCCESS = 1;
	private static final int GET_NET_ERROR = 2;
	private static final int COMP_SUCCESS = 3;
	private static final int COMP_FAIL = 4;
	// TaskAdapter 发来的分享请求
	public static final int SHARE_SINA = 5;
	public static final int SHARE_TENCENT = 6;

	private ListView mLvTask;
	/**
	 * Written by the worker before GET_SUCCESS is sent, and read by the handler to build the
	 * adapter. For example, a reply of "1,0" becomes {"1", "0"}.
	 */
	private String[] mAble;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_view);
		initTopBar(R.string.task).setVisibility(View.INVISIBLE);
		mLvTask = (ListView) findViewById(R.id.task_lv);
		getTaskList();
	}

	private void getTaskList() {
		UIHelper.showProDialog(this, "请稍后。");
		new Thread(new Runnable() {
			public void run() {
				String res = AppClient.getTaskList(UIHelper.getUserId(TaskActivity.this));
				// An empty or null reply is the only failure case here; any non-empty reply is
				// split, even one without commas.
				if (TextUtils.isEmpty(res)) {
					taskHandler.sendEmptyMessage(GET_NET_ERROR);
				} else {
					mAble = res.split(",");
					taskHandler.sendEmptyMessage(GET_SUCCESS);
				}
			}
		}).start();
	}

	/**
	 * 分享后通知服务器任务完成；task 为任务序号：0 新浪，1 腾讯
	 */
	private void share(final String task) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		// The shared text is the weibo_content string followed by an invite address that carries
		// the user's id.
		it.putExtra(Intent.EXTRA_TEXT, getString(R.string.weibo_content)
				+ "http://invite.example/r?i=" + UIHelper.getUserId(this));
		startActivity(it);
		// Completion is reported right after the send intent is started, without waiting to learn
		// whether the user actually shared.
		new Thread(new Runnable() {
			public void run() {
				String res = AppClient.taskComp(UIHelper.getUserId(TaskActivity.this), task);
				taskHandler.sendEmptyMessage("1".equals(res) ? COMP_SUCCESS : COMP_FAIL);
			}
		}).start();
	}

	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including SHARE_* where no dialog was shown. The COMP_*
			// branches call getTaskList, which shows a fresh dialog after this dismissal.
			UIHelper.dismissProDialog();
			switch (msg.what) {
			case GET_SUCCESS:
				mLvTask.setAdapter(new TaskAdapter(TaskActivity.this, mAble, taskHandler));
				break;
			case GET_NET_ERROR:
				UIHelper.showToast(TaskActivity.this, R.string.net_error);
				break;
			case COMP_SUCCESS:
				UIHelper.showToast(TaskActivity.this, R.string.share_success);
				// The list is reloaded after either outcome, so the adapter reflects the server's
				// current task state.
				getTaskList();
				break;
			case COMP_FAIL:
				UIHelper.showToast(TaskActivity.this, R.string.share_fail);
				getTaskList();
				break;
			case SHARE_SINA:
				share("0");
				break;
			case SHARE_TENCENT:
				share("1");
				break;
			}
			super.handleMessage(msg);
		}
	};
}
