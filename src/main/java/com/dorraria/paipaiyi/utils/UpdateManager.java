/*
 * Handles app self-update from a download URL. checkUpdate asks the user first. showDownloadDialog
 * shows a progress dialog and starts downloadApk on a background thread, which saves the APK in
 * the download folder of external storage. That thread shares progress and cancelUpdate with the
 * UI thread and reports through mHandler messages. DOWNLOAD_FINISH launches the package installer
 * on the saved file. Call isUpdate before checkUpdate, since the URL "0" means there is no update.
 */
package com.dorraria.paipaiyi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dorraria.paipaiyi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示、下载、安装
 * 
 * @ClassName: UpdateManager
 */
public class UpdateManager {
	/**
	 * what codes the download thread posts to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	/**
	 * 新版本的下载地址，"0" 表示已是最新
	 */
	private String mUpdatePath;
	private String mSavePath;
	/**
	 * Percent from 0 to 100, written by the download thread and read by the handler when the next
	 * DOWNLOAD message arrives.
	 */
	private int progress;
	/**
	 * Set by the dialog's cancel button; the download loop checks it before each read, and once it
	 * is set no install message is sent.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;

	public UpdateManager(Context context, String updatePath) {
		this.mContext = context;
		this.mUpdatePath = updatePath;
	}

	/**
	 * Bound to the thread that builds this object, so construction must happen on the main thread
	 * for these dialog and progress-bar updates to run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				UIHelper.showToast(mContext, R.string.net_error);
				break;
			}
		}
	};

	public boolean isUpdate() {
		// Null and "0" both mean no update is available.
		return mUpdatePath != null && !"0".equals(mUpdatePath);
	}

	/**
	 * 提示有新版本
	 */
	public void checkUpdate() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The prompt is closed before the progress dialog opens, and the
								// download starts at once.
								showDownloadDialog();
							}
						}).setNegativeButton(R.string.soft_update_later, null)
				.create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating)
				.setView(v).setNegativeButton(R.string.soft_update_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelUpdate = true;
							}
						}).create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Ends with a slash; the file name comes from the last segment of the URL via
					// apkName.
					mSavePath = Environment.getExternalStorageDirectory() + "/download/";
					HttpURLConnection conn = (HttpURLConnection) new URL(mUpdatePath)
							.openConnection();
					// -1 when the server sends no length, in which case progress stays 0
					// throughout.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					new File(mSavePath).mkdirs();
					FileOutputStream out = new FileOutputStream(new File(mSavePath, apkName()));
					int count = 0;
					byte[] buf = new byte[4096];
					int n;
					// A DOWNLOAD message is posted after every chunk of up to 4096 bytes.
					while (!cancelUpdate && (n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						count += n;
						// Long arithmetic keeps count * 100 from overflowing: count 30,000,000 of
						// length 60,000,000 gives 3,000,000,000 / 60,000,000 = 50, which would
						// overflow as an int.
						progress = length > 0 ? (int) (count * 100L / length) : 0;
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					out.close();
					in.close();
					// After a cancel the dialog was already closed by its own button, so only the
					// install is skipped.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					// Any exception, such as a bad URL or unwritable storage, closes the dialog
					// and shows the network-error toast.
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}).start();
	}

	private String apkName() {
		// The text after the last slash: a URL ending in /app/x.apk gives x.apk, and a string with
		// no slash is returned whole.
		return mUpdatePath.substring(mUpdatePath.lastIndexOf('/') + 1);
	}

	private void installApk() {
		File apk = new File(mSavePath, apkName());
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
