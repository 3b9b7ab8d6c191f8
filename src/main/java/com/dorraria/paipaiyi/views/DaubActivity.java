/*
 * Daub screen. It loads the image named by "movePath" and lets the user paint translucent strokes
 * over the areas to translate. On save it draws the strokes onto a copy of the image, writes that
 * as a JPEG under ImageData.DIR_MANAGE, and opens OrderFormListActivity with "managePath".
 * DaubView keeps strokes as Paths in bitmap coordinates. The same drawOver therefore renders them
 * on screen through the fit transform and onto the full-size copy.
 */
package com.dorraria.paipaiyi.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 涂抹翻译：用手指涂出要翻译的部分，保存后加入待上传列表
 */
public class DaubActivity extends BaseActivity {
	private DaubView mDaubView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daub_view);
		// The extra must name a decodable image, since DaubView reads its size to set the stroke
		// width.
		Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("movePath"));
		mDaubView = new DaubView(this, bitmap);
		((FrameLayout) findViewById(R.id.daub_layout)).addView(mDaubView);
		findViewById(R.id.daub_iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes every stroke at once and redraws.
				mDaubView.clear();
			}
		});
		Button ok = initTopBar(R.string.daub_word);
		ok.setText(R.string.save);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null path from a failed save is still passed on as managePath.
				String managePath = BitmapHelper.saveBitmap2file(mDaubView.getDaubBitmap(),
						new File(ImageData.DIR_MANAGE));
				Intent intent = new Intent(DaubActivity.this, OrderFormListActivity.class);
				intent.putExtra("managePath", managePath);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 图片和涂抹的笔画，笔画用半透明颜色
	 */
	static class DaubView extends FitBitmapView {
		private List<Path> mPaths = new ArrayList<Path>(); // 笔画，图片坐标
		private Paint mPaint = new Paint();

		DaubView(Context context, Bitmap bitmap) {
			super(context, bitmap);
			// The high byte 0x80 is the alpha, so strokes are about half transparent.
			mPaint.setColor(0x80FFD700);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			// Stroke width in bitmap pixels, a twentieth of the longer side: a 2000x1500 image
			// gives 100-pixel strokes, drawn smaller on screen by the view's scale.
			mPaint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 20f);
		}

		@Override
		protected void drawOver(Canvas canvas, float scale) {
			for (Path p : mPaths) {
				canvas.drawPath(p, mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = toBitmapX(event.getX()), y = toBitmapY(event.getY());
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Each touch-down starts a new Path, so strokes stay separate.
				Path p = new Path();
				p.moveTo(x, y);
				mPaths.add(p);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && !mPaths.isEmpty()) {
				// MOVE extends the latest stroke; the emptiness check covers a MOVE that arrives
				// with no DOWN before it.
				mPaths.get(mPaths.size() - 1).lineTo(x, y);
			}
			// Redraws on every event, including UP and CANCEL.
			invalidate();
			return true;
		}

		void clear() {
			mPaths.clear();
			invalidate();
		}

		/**
		 * 涂抹后的图片
		 */
		Bitmap getDaubBitmap() {
			// A mutable copy, so the bitmap on screen is not changed; DaubView's drawOver ignores
			// its scale argument, so strokes land at their stored bitmap coordinates.
			Bitmap out = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			drawOver(new Canvas(out), 1);
			return out;
		}
	}
}
