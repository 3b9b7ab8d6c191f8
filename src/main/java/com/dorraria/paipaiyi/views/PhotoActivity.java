/*
 * Decodes the photo at the path passed in the intent, applies the "angle" extra as a rotation, and
 * shows it in a PhotoView. Each tap on the rotate icon or on one of the three buttons first
 * captures the view into curBitmap and saves it under ImageData.DIR_MOVE. Rotate then turns the
 * source a further 90 degrees. The area and daub buttons pass the original and saved paths to the
 * crop or daub screen, while the whole button saves again under DIR_MANAGE and moves on to the
 * order list. mPhotoActivity, mOriginalBitmap and curBitmap are public static, so other classes
 * can read them.
 */
package com.dorraria.paipaiyi.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.ImageData;
import com.dorraria.paipaiyi.customs.photoview.PhotoView;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.BitmapHelper;

import java.io.File;

/**
 * 处理图片
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Points at the most recently created instance; it is set in onCreate.
	 */
	public static PhotoActivity mPhotoActivity = null;
	/**
	 * Holds the decoded and rotated source, and each rotate tap replaces it with a new rotated
	 * copy.
	 */
	public static Bitmap mOriginalBitmap;
	public static Bitmap curBitmap;
	private Button mBtnDaub;
	private Button mBtnArea;
	private Button mBtnWhole;
	private String mOriginalPath;
	private PhotoView mPvPhoto;
	private ImageView mIvRotate;
	/**
	 * Starting rotation in degrees from the intent; later rotate taps change mOriginalBitmap but
	 * not this field.
	 */
	private int mAngle = 0;
	private TextView mTvTopBarTitle;
	private Button mBtnTopBarBack;
	private ImageView mIvTopBarCamare;
	private Button mBtnTopBarOk;
	private Button mBtnTopBarPhone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);
		mPhotoActivity = this;
		getIntentData();
		initViews();
	}
		
	private void getIntentData() {
		// Both "originalPath" and "angle" come from getExtras(), so the intent must carry extras;
		// a missing "angle" reads as 0, which skips rotation.
		mOriginalPath = getIntent().getExtras().getString("originalPath");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 1 decodes the file at full resolution.
		opts.inSampleSize = 1;
		mOriginalBitmap = BitmapFactory.decodeFile(mOriginalPath, opts);
		mAngle = getIntent().getExtras().getInt("angle");
		if(mAngle != 0){
			mOriginalBitmap = getRotateBitmap(mOriginalBitmap, mAngle);
		}
	}
	
	/**
	 * createBitmap sizes the result to fit the rotated image, e.g. a 400x300 bitmap rotated 90
	 * degrees becomes 300x400; the true flag turns on filtering.
	 */
	private Bitmap getRotateBitmap(Bitmap bitmap, int rotate) {
		Matrix m = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		m.setRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
	}

	private void initViews() {
		initTopBar();
		mPvPhoto = (PhotoView) findViewById(R.id.photo_pv);
		mPvPhoto.setImageBitmap(mOriginalBitmap);
		mBtnDaub = (Button) findViewById(R.id.photo_btn_daub);
		mBtnDaub.setOnClickListener(this);
		mBtnArea = (Button) findViewById(R.id.photo_btn_area);
		mBtnArea.setOnClickListener(this);
		mBtnWhole = (Button) findViewById(R.id.photo_btn_whole);
		mBtnWhole.setOnClickListener(this);
		mIvRotate = (ImageView) findViewById(R.id.photo_iv_rotate);
		mIvRotate.setOnClickListener(this);
	}
	
	private void initTopBar() {
		mTvTopBarTitle = (TextView) findViewById(R.id.topbar_tv_title);
		mTvTopBarTitle.setText(R.string.img_operate);
		mBtnTopBarBack = (Button) findViewById(R.id.topbar_btn_back);
		mBtnTopBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIvTopBarCamare = (ImageView) findViewById(R.id.topbar_iv_camare);
		mIvTopBarCamare.setVisibility(View.INVISIBLE);
		mBtnTopBarOk = (Button) findViewById(R.id.topbar_btn_ok);
		mBtnTopBarOk.setVisibility(View.INVISIBLE);
		mBtnTopBarPhone = (Button) findViewById(R.id.topbar_btn_phone);
		mBtnTopBarPhone.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Runs before the switch on every click, rotate included, so movePath already exists for
		// whichever branch uses it.
		curBitmap = BitmapHelper.viewToBitmap(mPvPhoto, mPvPhoto.getWidth(), mPvPhoto.getHeight());
		String movePath = BitmapHelper.saveBitmap2file(curBitmap, new File(ImageData.DIR_MOVE));
		switch (v.getId()) {
		case R.id.photo_iv_rotate:
			// Each tap rotates the bitmap that is already rotated, so four taps bring it back to
			// the starting orientation.
			mOriginalBitmap = getRotateBitmap(mOriginalBitmap, 90);
			mPvPhoto.setImageBitmap(mOriginalBitmap);
			break;
		case R.id.photo_btn_area:
			Intent cropIntent = new Intent(PhotoActivity.this, CropImageActivity.class);
			cropIntent.putExtra("originalPath", mOriginalPath);
			cropIntent.putExtra("movePath", movePath);
			startActivity(cropIntent);
			break;
		case R.id.photo_btn_daub:
			Intent intent = new Intent(PhotoActivity.this, DaubActivity.class);
			intent.putExtra("originalPath", mOriginalPath);
			intent.putExtra("movePath", movePath);
			startActivity(intent);
			
			break;
		case R.id.photo_btn_whole:
			// The same snapshot is saved a second time, under DIR_MANAGE, and only that path is
			// passed to the order list.
			String managePath = BitmapHelper.saveBitmap2file(curBitmap, new File(ImageData.DIR_MANAGE));
			Intent listIntent = new Intent(this, OrderFormListActivity.class);
			listIntent.putExtra("managePath", managePath);
			startActivity(listIntent);
			// Finishing here takes this screen off the stack, so back from the order list does not
			// return to it.
			finish();
			// curBitmap is recycled only after both saves have used it, then set to null so later
			// readers find no bitmap.
			if(curBitmap != null && !curBitmap.isRecycled()){
				curBitmap.recycle();
				curBitmap = null;
				System.out.println("PhotoActivity.curBitmap recyBitmap");
			}
			break;
		default:
			break;
		}
	}
	
	private void toDaub() {
		curBitmap = BitmapHelper.viewToBitmap(mPvPhoto, mPvPhoto.getWidth(), mPvPhoto.getHeight());
		String movePath = BitmapHelper.saveBitmap2file(curBitmap, new File(ImageData.DIR_MOVE));
		Intent intent = new Intent(PhotoActivity.this, DaubActivity.class);
		intent.putExtra("originalPath", mOriginalPath);
		intent.putExtra("movePath", movePath);
		startActivity(intent);
	}
	
}
