/*
 * Thin subclass of the PhotoView library widget that only forwards the three standard View
 * constructors, so layouts and code can refer to it under this package.
 */
package com.dorraria.paipaiyi.customs.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片控件
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
}
