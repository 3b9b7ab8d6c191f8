/*
 * Starts the camera or the gallery picker from the given activity with fixed request codes, so
 * results arrive in that activity's onActivityResult. After doTakePhoto, mCurrentPhotoFile holds
 * the path the camera was asked to write to. The result handler reads it from this same instance.
 */
package com.dorraria.paipaiyi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorraria.paipaiyi.constants.ImageData;

import java.io.File;

/**
 * 拍照或从相册选取图片
 * 
 * @ClassName: TakePhoto
 */
public class TakePhoto {
	/**
	 * 拍照的请求码
	 */
	public static final int CAMERA_WITH_DATA = 3023;
	/**
	 * 相册选图的请求码，GoonDialog 按此区分结果
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;

	private Activity mActivity;
	/**
	 * 拍照保存的文件
	 */
	public File mCurrentPhotoFile;

	public TakePhoto(Activity activity, Context context) {
		this.mActivity = activity;
	}

	public void doTakePhoto() {
		File dir = new File(ImageData.DIR_ORIGINAL);
		dir.mkdirs();
		// The name is a millisecond timestamp, so each call points at a new file, and the field is
		// overwritten with the latest path.
		mCurrentPhotoFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera app to write the full-size image to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		mActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	public void doPickPhotoFromGallery() {
		// The picked image comes back as a content URI in the result intent, not as a file path.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}
}
