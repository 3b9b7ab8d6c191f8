/*
 * Runs as a dialog-styled activity offering camera capture, gallery pick or cancel. Both image
 * sources go through TakePhoto, and the result comes back in onActivityResult. There the image's
 * file path is resolved, either from the gallery's content URI through the MediaStore DATA column
 * or from TakePhoto's current photo file. Its EXIF orientation is then turned into an angle in
 * degrees, and the path and angle are handed to PhotoActivity before this activity finishes. The
 * camera's output path is kept in saved state under "photoFile" so it survives the activity being
 * recreated.
 */
package com.dorraria.paipaiyi.views.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorraria.paipaiyi.R;
import com.dorraria.paipaiyi.utils.BaseActivity;
import com.dorraria.paipaiyi.utils.TakePhoto;
import com.dorraria.paipaiyi.utils.UIHelper;
import com.dorraria.paipaiyi.views.PhotoActivity;

import java.io.File;

public class GoonDialog extends BaseActivity implements View.OnClickListener {

    private Button mBtnCamere, mBtnCancel, mBtnImg;
    /**
     * Created lazily on the first camera or gallery press, or rebuilt in onCreate from saved
     * state. The camera branch of onActivityResult needs it and its mCurrentPhotoFile to be set.
     */
    private TakePhoto mTakePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.goon_dialog);

        initViews();
        // Recreated while the camera was open: its output file comes back from the saved state.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            mTakePhoto = new TakePhoto(this, this);
            mTakePhoto.mCurrentPhotoFile = new File(savedInstanceState.getString("photoFile"));
        }

    }

    private void initViews() {
        mBtnCamere = (Button) findViewById(R.id.goon_btn_camera);
        mBtnCamere.setOnClickListener(this);
        mBtnCancel = (Button) findViewById(R.id.goon_btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnImg = (Button) findViewById(R.id.goon_btn_img);
        mBtnImg.setOnClickListener(this);

        // Stretches the camera button to the full display width.
        Display d = getWindowManager().getDefaultDisplay();
        mBtnCamere.setWidth(d.getWidth());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goon_btn_camera:
            if (mTakePhoto == null) {
                mTakePhoto = new TakePhoto(this, this);
            }
            // 检测SD卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mTakePhoto.doTakePhoto();

            } else {
                UIHelper.showToast(this, R.string.check_sd);
            }
            break;
        case R.id.goon_btn_img:
            if (mTakePhoto == null) {
                mTakePhoto = new TakePhoto(this, this);
            }
            // Gallery picks are not gated on the storage state.
            mTakePhoto.doPickPhotoFromGallery();
            break;
        case R.id.goon_btn_cancel:
            finish();
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a capture has assigned a photo file, so a recreated dialog only
        // restores TakePhoto when there is a file to return to.
        if (mTakePhoto != null && mTakePhoto.mCurrentPhotoFile != null) {
            outState.putString("photoFile", mTakePhoto.mCurrentPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera or gallery result closes the dialog without opening
        // PhotoActivity.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        String originalPath = "";
        // PHOTO_PICKED_WITH_DATA is the gallery pick; every other request code is treated as a
        // camera capture.
        if (requestCode == TakePhoto.PHOTO_PICKED_WITH_DATA) {// 选择图片
            // Returning here, and in the cursor checks below, leaves the dialog open so the user
            // can choose again.
            if (data == null) {
                UIHelper.showToast(this, "选取图片有误，请重新操作");
                return;
            }
            Uri uri = data.getData();
            // Only the file-path column is requested, since the path is all that is read from the
            // row.
            String[] proj = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            try {
                // A source without a cursor, the DATA column or a row gives no path to read.
                int column_index = cursor == null ? -1
                        : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index < 0 || !cursor.moveToFirst()) {
                    UIHelper.showToast(this, "选取图片有误，请重新操作");
                    return;
                }

                originalPath = cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // Uses the file TakePhoto assigned when the capture started, or the one restored from
            // saved state after recreation.
            originalPath = mTakePhoto.mCurrentPhotoFile.getAbsolutePath();
            System.out.println(originalPath);
        }

        // Stays 0 when the EXIF data can't be read or the orientation is a value the switch
        // doesn't list, such as a mirrored orientation.
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(originalPath);
            // A missing orientation tag falls back to ORIENTATION_UNDEFINED, which maps to 0
            // below.
            int angleInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            System.out.println("angleInt = " + angleInt);
            switch (angleInt) {
            case ExifInterface.ORIENTATION_NORMAL:
                angle = 0;
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
                angle = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            }
        } catch (Exception e) {

        }

        // PhotoActivity receives the image path and a rotation of 0, 90, 180 or 270.
        Intent i = new Intent(this, PhotoActivity.class);
        i.putExtra("originalPath", originalPath);
        i.putExtra("angle", angle);

        startActivity(i);

        // Finishing here means going back from PhotoActivity skips this dialog.
        finish();
    }
}
