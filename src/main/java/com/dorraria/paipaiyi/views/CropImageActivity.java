/*
 * Crop screen. It loads the image named by the "movePath" extra and lets the user drag a
 * rectangular selection over it. On save it writes the selected region as a JPEG under
 * ImageData.DIR_MANAGE, opens OrderFormListActivity with that path as "managePath", and finishes.
 * CropView keeps the selection in bitmap coordinates and maps every touch through FitBitmapView's
 * conversion before any hit test or edit.
 */
package com.dorraria.paipaiyi.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.constants.ImageData;
import com.dorraria.paipaiyi.customs.FitBitmapView;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.BitmapHelper;

import java.io.File;

/**
 * 区域翻译：拖动选区选出要翻译的部分，保存后加入待上传列表
 */
public class CropImageActivity extends BaseActivity {
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_view);
		// The extra must name a decodable image file, since CropView reads the bitmap's size in
		// its constructor.
		Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("movePath"));
		mCropView = new CropView(this, bitmap);
		((FrameLayout) findViewById(R.id.image)).addView(mCropView);
		Button ok = initTopBar(R.string.area_word);
		ok.setText(R.string.save);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveBitmap2file returns null on failure, and that null is still passed on as
				// managePath.
				String managePath = BitmapHelper.saveBitmap2file(mCropView.getCropBitmap(),
						new File(ImageData.DIR_MANAGE));
				Intent intent = new Intent(CropImageActivity.this, OrderFormListActivity.class);
				intent.putExtra("managePath", managePath);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 图片和选区：拖动选区的角改变大小，拖动选区内部移动选区
	 */
	static class CropView extends FitBitmapView {
		private static final float TOUCH = 40; // 角的触摸范围（控件像素）
		private static final float MIN = 10; // 选区最小边长（图片像素）
		private RectF mCrop; // 选区，图片坐标
		private int mCorner = -1; // 0 左上，1 右上，2 左下，3 右下，4 移动
		private float mLastX, mLastY;
		private Paint mPaint = new Paint();

		CropView(Context context, Bitmap bitmap) {
			super(context, bitmap);
			float w = bitmap.getWidth(), h = bitmap.getHeight();
			// The selection starts as the middle half on each axis: an 800x600 image gives
			// (200,150) to (600,450).
			mCrop = new RectF(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.YELLOW);
		}

		@Override
		protected void drawOver(Canvas canvas, float scale) {
			// Dividing by scale keeps the outline about 3 screen pixels wide after the canvas has
			// been scaled.
			mPaint.setStrokeWidth(3 / scale);
			canvas.drawRect(mCrop, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = toBitmapX(event.getX()), y = toBitmapY(event.getY());
			float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The hit radius in bitmap pixels, TOUCH / scale: at scale 0.5 the 40-pixel radius
				// becomes 80 image pixels.
				float r = toBitmapX(TOUCH) - toBitmapX(0);
				float[][] corners = { { mCrop.left, mCrop.top }, { mCrop.right, mCrop.top },
						{ mCrop.left, mCrop.bottom }, { mCrop.right, mCrop.bottom } };
				// A press inside the rectangle defaults to moving it, and a press outside does
				// nothing unless a corner is near.
				mCorner = mCrop.contains(x, y) ? 4 : -1;
				// Corners are tested after the inside test, so a corner hit wins; when several
				// corners are in range on a small selection, the last one in order wins.
				for (int i = 0; i < 4; i++) {
					if (Math.abs(x - corners[i][0]) < r && Math.abs(y - corners[i][1]) < r) {
						mCorner = i;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (mCorner == 4) {
					// The offset is clamped so the rectangle keeps its size and stays wholly
					// inside the bitmap.
					mCrop.offset(clamp(x - mLastX, -mCrop.left, bw - mCrop.right),
							clamp(y - mLastY, -mCrop.top, bh - mCrop.bottom));
				}
				// Each dragged edge is clamped between the image border and the opposite edge less
				// MIN, so the selection never flips over or shrinks below 10 pixels.
				if (mCorner == 0 || mCorner == 2) {
					mCrop.left = clamp(x, 0, mCrop.right - MIN);
				}
				if (mCorner == 1 || mCorner == 3) {
					mCrop.right = clamp(x, mCrop.left + MIN, bw);
				}
				if (mCorner == 0 || mCorner == 1) {
					mCrop.top = clamp(y, 0, mCrop.bottom - MIN);
				}
				if (mCorner == 2 || mCorner == 3) {
					mCrop.bottom = clamp(y, mCrop.top + MIN, bh);
				}
				invalidate();
			}
			// Saved on every event so the next MOVE delta is measured from the previous point;
			// DOWN sets the starting point.
			mLastX = x;
			mLastY = y;
			return true;
		}

		private static float clamp(float v, float min, float max) {
			return Math.max(min, Math.min(max, v));
		}

		/**
		 * 选区内的图片
		 */
		Bitmap getCropBitmap() {
			Rect r = new Rect();
			mCrop.round(r);
			// Trims the rounded rectangle to the bitmap so createBitmap always gets bounds inside
			// the image.
			r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		}
	}
}
