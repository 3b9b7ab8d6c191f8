/*
 * Base view that draws a bitmap scaled uniformly to fit and centred, then lets a subclass draw
 * over it and read touches in bitmap pixels. onSizeChanged computes the shared scale and offsets.
 * onDraw applies them before calling drawOver, and toBitmapX and toBitmapY undo them for touch
 * coordinates.
 */
package com.dorraria.paipaiyi.customs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 按比例居中显示一张图片，子类在图片坐标中绘制并处理触摸
 */
public abstract class FitBitmapView extends View {
	protected Bitmap mBitmap;
	// 图片在控件中的缩放和位置
	private float mScale = 1, mLeft, mTop;

	public FitBitmapView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Takes the smaller ratio so the whole bitmap fits: a 1000x500 bitmap in a 400x400 view
		// gets min(0.4, 0.8) = 0.4, drawn as 400x200 with mLeft 0 and mTop (400 - 200) / 2 = 100.
		mScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
		mLeft = (w - mBitmap.getWidth() * mScale) / 2;
		mTop = (h - mBitmap.getHeight() * mScale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(mLeft, mTop);
		canvas.scale(mScale, mScale);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		// Runs inside the translated and scaled canvas, so subclasses draw in bitmap pixels;
		// restore then removes both transforms.
		drawOver(canvas, mScale);
		canvas.restore();
	}

	/**
	 * 在图片坐标中画在图片上面的内容
	 */
	protected abstract void drawOver(Canvas canvas, float scale);

	/**
	 * 控件坐标换成图片坐标
	 */
	protected float toBitmapX(float x) {
		// Inverse of onDraw's translate-then-scale: with mLeft 0 and scale 0.4, view x 200 maps to
		// bitmap x 500.
		return (x - mLeft) / mScale;
	}

	protected float toBitmapY(float y) {
		return (y - mTop) / mScale;
	}
}
