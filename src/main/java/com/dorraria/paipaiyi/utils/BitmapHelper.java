/*
 * Bitmap helpers: render a view into a new ARGB_8888 bitmap, and write a bitmap as a uniquely
 * named JPEG inside a directory.
 */
package com.dorraria.paipaiyi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 * 
 * @ClassName: BitmapHelper
 */
public class BitmapHelper {

	/**
	 * 把控件当前显示的样子画成图片
	 */
	public static Bitmap viewToBitmap(View view, int width, int height) {
		// The view draws from its own origin into a bitmap of the given size; anything beyond
		// width and height is clipped.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 以新的文件名保存为 JPEG，返回路径，失败返回 null
	 */
	public static String saveBitmap2file(Bitmap bitmap, File dir) {
		try {
			dir.mkdirs();
			// createTempFile picks a new name starting with ppy and ending with .jpg, so repeated
			// saves never overwrite each other.
			File file = File.createTempFile("ppy", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(file);
			// Quality 90 of 100; any exception along the way, including a failed mkdirs, ends in a
			// null return.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
