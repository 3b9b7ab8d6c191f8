/*
 * Holds the file paths collected in the shared static Constant.ofList and lets the user preview,
 * rename or delete entries and then upload them all. Each launch with extras adds the "managePath"
 * path, and onResume binds a fresh OrderFormListAdapter over the list. The upload button checks
 * the count and the login state, then uploadForm hands the whole list to UploadZipUtils on a
 * worker thread. uploadHandler, on the main thread, opens RemarkActivity with the result path or
 * shows an error. Leaving by either back control asks for confirmation while paths remain, and
 * toIndex clears the list before returning to IndexActivity.
 */
package com.dorraria.paipaiyi.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.Constant;
import com.dorraria.paipaiyi.constants.ImageData;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.utils.UploadZipUtils;
import com.dorraria.paipaiyi.views.adapters.OrderFormListAdapter;
import com.dorraria.paipaiyi.views.dialogs.GoonDialog;

import java.io.File;

public class OrderFormListActivity extends BaseActivity {
	/**
	 * Message codes from the upload thread to uploadHandler.
	 */
	private static final int UPLOAD_SUCCESS = 0;
	private static final int UPLOAD_FAIL = 1;
	private Button mBtnTopBarBack;
	private TextView mTvTopBarTitle;
	private ImageView mIvTopBarCamare;
	private Button mBtnTopBarOk;
	private Button mBtnTopBarPhone;
	ListView mLvOrderFormList;
	Button mBtnGoon;
	LinearLayout mLayoutGoon;
	AlertDialog nopayDialog;
    /**
     * Set in onCreate so other screens can reach the running instance, and cleared when it is
     * destroyed.
     */
    public static OrderFormListActivity mOrderFormListActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mOrderFormListActivity = this;
		setContentView(R.layout.orderformlist_view);
		// Closes a still-running PhotoActivity through its static reference.
		if (PhotoActivity.mPhotoActivity != null) {
			PhotoActivity.mPhotoActivity.finish();
		}
		// A screen recreated from saved state already has its entry in the shared list.
		if (savedInstanceState == null) {
			getIntentData();
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mOrderFormListActivity == this) {
			mOrderFormListActivity = null;
		}
	}

	private void getIntentData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			String managePath = getIntent().getExtras().getString("managePath");
			// Appends without checking for repeats, so the shared list keeps growing across
			// launches until toIndex clears it.
			Constant.ofList.add(managePath);
		}
	}

	private void nopayDialogShow() {
		// OK discards the collected paths through toIndex; cancel only closes the dialog and keeps
		// the list.
		nopayDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.drop_of)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toIndex();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								nopayDialog.dismiss();
							}

						}).create();
		nopayDialog.show();
	}

	private void toIndex() {
		// Clears every collected path, opens the index screen, then finishes so this screen leaves
		// the back stack.
		Constant.ofList.clear();
		Intent intent = new Intent(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

	private void initTopBar() {
		// init title
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		mTvTopBarTitle.setText(R.string.of);

		// init back button
		mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
		mBtnTopBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the hardware back key in dispatchKeyEvent.
				if (Constant.ofList.size() > 0) {
					nopayDialogShow();
				} else {
					toIndex();
				}
			}
		});

		// init camera button
		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		mIvTopBarCamare.setVisibility(View.INVISIBLE);

		// init ok button
		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
		mBtnTopBarOk.setVisibility(View.VISIBLE);
		mBtnTopBarOk.setText(R.string.upload);

		// init phone button
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.INVISIBLE);

		mBtnTopBarOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploads only 1 to 10 paths: 0 shows no_of, 11 shows max_of, and 10 passes.
				if (Constant.ofList.size() == 0) {
					UIHelper.showToast(OrderFormListActivity.this,
							R.string.no_of);
				} else if (Constant.ofList.size() > 10) {
					UIHelper.showToast(OrderFormListActivity.this,
							R.string.max_of);
				} else {
					// check login
					if (UIHelper.isLogin(OrderFormListActivity.this)) {
						UIHelper.showProDialog(OrderFormListActivity.this, "正在上传，请稍后。");

						// upload to server
						uploadForm();
					} else {
						// When not logged in, nothing is uploaded; the user must tap upload again
						// after logging in.
						Intent intent = new Intent(OrderFormListActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void uploadForm() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UploadZipUtils uploadZipUtils = new UploadZipUtils();
				// Runs on the worker thread and sends the entire list in one call.
				String result_path = uploadZipUtils.uploadZipFile(
						Constant.ofList, OrderFormListActivity.this);
				// A null path means the upload failed. Otherwise the path goes to RemarkActivity
				// as "transWhat", with "transWhich" set to TRANS_IMAGE.
				if (result_path != null) {
					Message message = new Message();
					message.obj = result_path;
					message.what = UPLOAD_SUCCESS;
					uploadHandler.sendMessage(message);
				} else {
					uploadHandler.sendEmptyMessage(UPLOAD_FAIL);
				}
			}
		}).start();
	}

	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the upload progress dialog for either outcome.
			UIHelper.dismissProDialog();
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				Intent intent = new Intent(OrderFormListActivity.this,RemarkActivity.class);
				Bundle b = new Bundle();
				b.putInt("transWhich", Constant.TRANS_IMAGE);
				// msg.obj is the non-null path string posted by uploadForm.
				b.putString("transWhat", msg.obj.toString());
				intent.putExtras(b);
				startActivity(intent);
				break;
			case UPLOAD_FAIL:
				UIHelper.showToast(OrderFormListActivity.this, R.string.upload_error);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initViews() {
		initTopBar();
		mLvOrderFormList = (ListView) findViewById(R.id.ofl_lv);
		mLvOrderFormList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						mLvOrderFormList
								.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
									@Override
									public void onCreateContextMenu(
											ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
										// 设置菜单标题
										menu.setHeaderTitle(R.string.of_menu_title);

										// 参数依次是：组ID、item的id、item的顺序、item的名字
										menu.add(0, 0, 0,
												R.string.of_menu_look);
										menu.add(0, 1, 0,
												R.string.of_menu_rename);
										menu.add(0, 2, 0, R.string.del);
									}
								});
						return false;
					}
				});
		mBtnGoon = (Button) findViewById(R.id.ofl_btn_goon);
		mBtnGoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGoonDialog();
			}
		});
		mLayoutGoon = (LinearLayout) findViewById(R.id.ofl_layout_goon);
		mLayoutGoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGoonDialog();
			}
		});
	}

	public void showGoonDialog() {
		Intent intent = new Intent(this, GoonDialog.class);
		startActivity(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Every back key event is consumed, but only the first down event acts, so holding or
		// releasing the key does not repeat the dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (Constant.ofList.size() > 0) {
					nopayDialogShow();
				} else {
					toIndex();
				}
			}
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	OrderFormListAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter on each resume makes the list reflect changes other screens made to
		// Constant.ofList while this one was hidden.
		adapter = new OrderFormListAdapter(OrderFormListActivity.this,
				Constant.ofList);
		mLvOrderFormList.setAdapter(adapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// 设置菜单标题
		menu.setHeaderTitle(R.string.of_menu_title);
		menu.add(0, 0, 0, R.string.of_menu_look);
		menu.add(0, 1, 0, R.string.of_menu_rename);
		menu.add(0, 2, 0, R.string.del);
	}

	/**
	 * look, rename & del
	 */
	 @Override  
	    public boolean onContextItemSelected(MenuItem item) {  
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();  
	        // The row id is used directly as the index into Constant.ofList.
	        int pos = (int)info.id;  
	         
	        switch(item.getItemId())  
	        {  
	            case 0:  
	        		Intent intent = new Intent(OrderFormListActivity.this,PreviewActivity.class);  
	        		intent.putExtra("path",Constant.ofList.get(pos));
	        		startActivity(intent);
	            	break;  
	            case 1:  
	            	renameDialog d = new renameDialog(OrderFormListActivity.this);
	            	d.setData(pos);
	    			d.show();
	            	break;  
	            case 2:  
	            	// Removes only the list entry and then redraws the list.
	            	Constant.ofList.remove(pos);
					adapter.notifyDataSetChanged();
	            	break;  
	        }  
	        return true;  
	    }  
	
	 /**
	  * Dialog that renames the file on disk and writes its new path back into Constant.ofList.
	  * setData must come before show, because onCreate, which runs on the first show, reads
	  * fileName.
	  */
	 class renameDialog extends Dialog {

			private EditText mEtContent;
			private Button mBtnOk;
			private Button mBtnCancel;
			int pos;
			File file;
			String fileName;
			public renameDialog(Context context) {
				super(context);
			}

			public void setData(int id) {
				file = new File(Constant.ofList.get(id));
				fileName = file.getName();
				pos = id;
			}
			
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.edit_dialog);
				mEtContent = (EditText) findViewById(R.id.edit_et);
				Display d = OrderFormListActivity.this.getWindowManager().getDefaultDisplay();
				mEtContent.setWidth(d.getWidth());
				// Splits the name at its last dot, so "scan.jpg" puts "scan" in the field and
				// keeps ".jpg" as ftype.
				String fname = fileName.substring(0,fileName.lastIndexOf("."));
				final String ftype = fileName.substring(fileName.lastIndexOf("."),fileName.length());
				mEtContent.setText(fname);
				mBtnOk = (Button) findViewById(R.id.edit_btn_ok);
				mBtnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(mEtContent.getText().toString()
								.trim())) {
							UIHelper.showToast(OrderFormListActivity.this,
									R.string.rename_in);
						} else {
							// The new path is built in ImageData.DIR_MANAGE with the trimmed input
							// plus the old extension, so "page1" becomes "page1.jpg" there; a name
							// that already exists is refused with rename_re.
							String newPath = ImageData.DIR_MANAGE +
									mEtContent.getText().toString()
									.trim() + ftype;
							if (new File(newPath).exists()) {
								UIHelper.showToast(OrderFormListActivity.this,
										R.string.rename_re);
							} else {

								// The list entry is updated only when renameTo succeeds; on
								// failure both the file and the list stay as they were.
								if (file.renameTo(new File(newPath))) {
									dismiss();


									Constant.ofList.set(pos, newPath);
									adapter.notifyDataSetChanged();
									UIHelper.showToast(OrderFormListActivity.this,
											R.string.rename_success);
								} else {
									dismiss();
									UIHelper.showToast(OrderFormListActivity.this,
											R.string.rename_fail);
								}
							}
						}
					}
				});
				mBtnCancel = (Button) findViewById(R.id.edit_btn_cancel);
				mBtnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
}
