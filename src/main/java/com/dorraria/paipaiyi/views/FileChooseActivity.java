/*
 * Lets the user browse external storage from its root, pick one file and upload it for document
 * translation. mCurPath is the shared state: updateUI lists the directory it names into mFileList
 * and a new adapter, while an item click either descends into a folder or, for a file, leaves
 * mCurPath on that file as the list still shows its folder. A file of at most 5 MB is uploaded on
 * a worker thread if the user is logged in, and uploadHandler takes the result back on the main
 * thread.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.beans.FileItem;
import com.dorraria.paipaiyi.constants.Constant;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.utils.UploadZipUtils;
import com.dorraria.paipaiyi.views.adapters.FileChooseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooseActivity extends BaseActivity implements
		View.OnClickListener {
	public static final int TYPE_DIR = 0; // 目录
	public static final int TYPE_FILE = 1; // 文件
	private static final int UPLOAD_SUCCESS = 0;
	private static final int UPLOAD_FAIL = 1;

	/**
	 * Captured once when the class loads; both the start directory and the upper limit of the back
	 * button compare against this absolute path.
	 */
	private static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private Button mBtnTopBarBack; // 左上角返回按钮
	private Button mBtnTopBarOk; // 右上角确认按钮
	private Button mBtnTopBarPhone; // 右上角电话按钮
	private ImageView mIvTopBarCamare; // 右上角照相按钮
	private TextView mTvTopBarTitle; // 中间的题目文字

	private ListView mLvFileList; // 显示文件列表
	private ImageView mIvHome; // 返回主目录
	private ImageView mIvBack; // 返回上一目录

	/**
	 * Replaced by each updateUI call; list view positions index into this list, so it must always
	 * be the list handed to the current adapter.
	 */
	private List<FileItem> mFileList = new ArrayList<FileItem>();
	private String mCurPath; // 当前显示的目录路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filechoose_view);

		initViews();
		updateUI();
	}

	private void initViews() {
		initTopBar();

		mLvFileList = (ListView) findViewById(R.id.fc_lv);
		mLvFileList.setOnItemClickListener(chooseClick);
		mIvHome = (ImageView) findViewById(R.id.fc_iv_home);
		mIvHome.setOnClickListener(this);
		mIvBack = (ImageView) findViewById(R.id.fc_iv_back);
		mIvBack.setOnClickListener(this);

		mCurPath = SDCARD_PATH;
	}

	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		mTvTopBarTitle.setText(R.string.file_choose);
		// 返回按钮
		mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
		mBtnTopBarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 拍照按钮
		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		mIvTopBarCamare.setVisibility(View.INVISIBLE);
		// 下一步按钮
		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
		mBtnTopBarOk.setVisibility(View.INVISIBLE);
		// 致电按钮
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.INVISIBLE);
	}

	/**
	 * 文档翻译文件上传
	 */
	private void uploadDoc() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				UploadZipUtils uploadZipUtils = new UploadZipUtils();
				List<String> pathList = new ArrayList<String>();
				// mCurPath holds the chosen file here, because onItemClick set it before calling
				// uploadDoc.
				pathList.add(mCurPath);
				String result_path = uploadZipUtils.uploadZipFile(pathList,
						FileChooseActivity.this);
				// A null return counts as failure; any non-null string is passed on as the
				// uploaded path in Message.obj.
				if (result_path != null) {
					Message m = new Message();
					m.obj = result_path;
					m.what = UPLOAD_SUCCESS;
					uploadHandler.sendMessage(m);
				} else {
					uploadHandler.sendEmptyMessage(UPLOAD_FAIL);
				}
			}

		}).start();
	}

	/**
	 * 更新UI
	 */
	private void updateUI() {
		mFileList = getFileList(mCurPath);
		FileChooseAdapter adapter = new FileChooseAdapter(this, mFileList);
		mLvFileList.setAdapter(adapter);
	}

	/**
	 * 获取某个目录下的文件
	 */
	private List<FileItem> getFileList(String path) {
		File file = new File(path);
		List<FileItem> fileList = new ArrayList<FileItem>();

		// listFiles returns null when the path is not a directory or cannot be read, which the
		// check below turns into an empty list.
		File[] files = file.listFiles();
		// 目录不可读时返回空列表
		if (files == null) {
			return fileList;
		}
		for (File f : files) {
			String fileName = f.getName();
			String filePath = f.getPath();
			int fileType = TYPE_DIR;

			// Anything that is not a regular file, not just directories, keeps TYPE_DIR and is
			// listed as a folder when clicked.
			if (f.isFile()) {
				fileType = TYPE_FILE;
			}
			if (!"lost+found".equals(fileName)) {
				FileItem item = new FileItem(fileName, filePath, fileType);
				fileList.add(item);
			}
		}

		return fileList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 回到主目录
		case R.id.fc_iv_home:
			mCurPath = SDCARD_PATH;
			updateUI();
			break;
		// 返回上一目录
		case R.id.fc_iv_back:
			// 选过文件时 mCurPath 是该文件，显示的目录是它的上一级
			File f = new File(mCurPath);
			if (f.isFile()) {
				f = f.getParentFile();
			}
			// Example: after picking root/a/x.txt, f becomes root/a and mCurPath moves to root;
			// after picking a file directly in the root, f equals SDCARD_PATH and nothing changes.
			if (SDCARD_PATH.equals(f.getAbsolutePath())) {
				// 若当前在sd卡根目录了，则无法再向上进入
			} else {
				mCurPath = f.getParent();
				updateUI();
			}
			break;
		}
	}

	// 选择文件或打开文件夹时触发
	OnItemClickListener chooseClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Set before the type check so that, for a file, mCurPath names the picked file for
			// uploadDoc and the back button.
			mCurPath = mFileList.get(position).getFilePath();

			// 若是文件夹，则更新路径，再次查找搜索至下一级
			if (mFileList.get(position).getFileType() == TYPE_DIR) {
				updateUI();
				// 若为文件，则可以考虑选择文件
			} else {
				// 若选择的文件大于5M，则无法上传
				File f = new File(mCurPath);
				long size = f.length();
				System.out.println(size);
				// The limit is 5 * 1024 * 1024 = 5,242,880 bytes; a file of exactly that size is
				// still accepted because the test is strictly greater.
				if (size > 5 * 1024 * 1024) {
					UIHelper.showToast(FileChooseActivity.this,
							R.string.upload_max);
				} else {
					// 已登录则上传，否则进入登录界面
					if (UIHelper.isLogin(FileChooseActivity.this)) {
						// The progress dialog shown here is dismissed in uploadHandler on both
						// success and failure.
						UIHelper.showProDialog(FileChooseActivity.this, "");
						uploadDoc();
					} else {
						Intent intent = new Intent(FileChooseActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	};
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may update
	 * views and start activities.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			UIHelper.dismissProDialog();
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				// 进入备注页面
				Intent intent = new Intent(FileChooseActivity.this,
						RemarkActivity.class);
				intent.putExtra("transWhich", Constant.TRANS_DOC);
				intent.putExtra("transWhat", msg.obj.toString());
				startActivity(intent);
				// Finishing means back from RemarkActivity does not return to this chooser.
				finish();
				break;
			case UPLOAD_FAIL:
				UIHelper.showToast(FileChooseActivity.this, R.string.upload_error);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
