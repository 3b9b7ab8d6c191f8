/*
 * Drives the picture path end to end under Robolectric. goon registers MediaStoreProvider under
 * the media store authority and opens the chooser from the index. photo answers the chooser's
 * camera intent by writing a picture to the path behind its output URI, and each test then goes on
 * to the photo, crop, daub, preview or pending-list screen. MediaStoreProvider.paths is static, so
 * the URIs handed out by add and call keep counting up within a run. Results are read through
 * shared static state: PhotoActivity.mOriginalBitmap, Constant.ofList and the files under
 * ImageData.DIR_MANAGE.
 */
package com.dorraria.paipaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorraria.paipaiyi.constants.Constant;
import com.dorraria.paipaiyi.constants.ImageData;
import com.dorraria.paipaiyi.views.CropImageActivity;
import com.dorraria.paipaiyi.views.DaubActivity;
import com.dorraria.paipaiyi.views.IndexActivity;
import com.dorraria.paipaiyi.views.LoginActivity;
import com.dorraria.paipaiyi.views.OrderFormListActivity;
import com.dorraria.paipaiyi.views.PhotoActivity;
import com.dorraria.paipaiyi.views.PreviewActivity;
import com.dorraria.paipaiyi.views.RemarkActivity;
import com.dorraria.paipaiyi.views.dialogs.GoonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

/** Take or pick a photo, work on it, and the pending list it ends in. */
public class PhotoTest extends AppRun {

	/** The device's media store, as far as the camera and gallery need it: files and their content URIs. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Shared by every provider instance and every test, it maps each content URI handed out to
		 * the file path behind it. Entries are never removed, so its size only grows.
		 */
		static final Map<Uri, String> paths = new HashMap<>();

		/**
		 * The URI is numbered by the map's current size, so with two entries the next path gets
		 * one ending in /2. As nothing is removed, each call gets a URI not used before.
		 */
		static Uri add(String path) {
			Uri uri = Uri.parse("content://media/external/images/media/" + paths.size());
			paths.put(uri, path);
			return uri;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever method is called, arg is registered as a new file path, and its URI comes
			// back under Intent.EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any query is answered with one row holding the path in the DATA column. For a URI
			// that add never gave out, that row holds null.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { paths.get(uri) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a 200x100 picture of one colour with the given EXIF orientation. */
	static File picture(File file, int color, int orientation) throws Exception {
		// The parent directories are created first, so the picture can be written into a folder
		// that does not exist yet.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// The EXIF tag is written into the finished JPEG after compress, because compress writes
		// no orientation. saveAttributes then rewrites the file with the tag.
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	/**
	 * The provider is registered under MediaStore.AUTHORITY before launching, so the app's
	 * media-store calls reach MediaStoreProvider. The index's camera button must then lead to a
	 * GoonDialog.
	 */
	private Activity goon() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_camare);
		Activity goon = next(index);
		assertTrue(goon instanceof GoonDialog);
		return goon;
	}

	private Activity photo(int orientation) throws Exception {
		return photo(orientation, false);
	}

	/** A photo of 200x100, turned by its EXIF angle, on the photo screen; the chooser may be recreated meanwhile. */
	private Activity photo(int orientation, boolean recreated) throws Exception {
		// External storage is set to mounted first, so the camera path is only tested with storage
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity goon = goon();
		click(goon, R.id.goon_btn_camera);
		// The camera intent is taken before any recreation, and its result is then delivered to
		// whichever instance goon now holds. With recreated true, the originalPath check passes
		// only if the output path survives the saved state.
		Intent camera = shadowOf(goon).getNextStartedActivity();
		if (recreated) {
			Bundle saved = new Bundle();
			new Instrumentation().callActivityOnSaveInstanceState(goon, saved);
			goon = Robolectric.buildActivity(GoonDialog.class, goon.getIntent()).setup(saved).get();
		}
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output URI is one the provider handed out, so its path is looked up in paths, and
		// the test writes the camera's picture there itself.
		String output = MediaStoreProvider.paths.get(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		picture(new File(output), Color.WHITE, orientation);
		shadowOf(goon).receiveResult(camera, Activity.RESULT_OK, null);
		Activity photo = next(goon);
		assertTrue(photo instanceof PhotoActivity);
		assertEquals(output, photo.getIntent().getStringExtra("originalPath"));
		return photo;
	}

	/**
	 * listFiles gives null while the folder does not exist, so the count is 0 before the first
	 * save.
	 */
	private static File[] managed() {
		File[] files = new File(ImageData.DIR_MANAGE).listFiles();
		return files == null ? new File[0] : files;
	}

	/** A drag over the picture the crop or daub screen shows, at points given as fractions of it. */
	private static void drag(Activity screen, int holder, float[][] points) {
		Bitmap shown = BitmapFactory.decodeFile(screen.getIntent().getStringExtra("movePath"));
		View v = ((ViewGroup) screen.findViewById(holder)).getChildAt(0);
		// Fractions of the decoded movePath picture are mapped to view coordinates, taking the
		// picture as drawn fitted and centred. For a 400x400 view and a 200x100 picture, scale =
		// min(2, 4) = 2, the picture fills 400x200, left = 0 and top = 100, so (0.5, 0.5) lands at
		// (200, 200).
		float w = shown.getWidth(), h = shown.getHeight(), scale = Math.min(v.getWidth() / w, v.getHeight() / h);
		float left = (v.getWidth() - w * scale) / 2, top = (v.getHeight() - h * scale) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is the press and the last the release, with moves between. A single
			// point sends only ACTION_DOWN, and every event carries the same time t.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, left + points[i][0] * w * scale, top + points[i][1] * h * scale, 0));
		}
	}

	@Test
	public void cameraPhotoReachesThePhotoScreenTurnedByItsExifAngle() throws Exception {
		// EXIF 90 gives angle 90, and the 200x100 picture is held as 100 wide and 200 high, that
		// is, turned a quarter.
		Activity photo = photo(ExifInterface.ORIENTATION_ROTATE_90, true);
		assertEquals(90, photo.getIntent().getIntExtra("angle", -1));
		assertEquals(100, PhotoActivity.mOriginalBitmap.getWidth());
		assertEquals(200, PhotoActivity.mOriginalBitmap.getHeight());
	}

	@Test
	public void galleryPickReachesThePhotoScreen() throws Exception {
		String path = picture(new File(context.getCacheDir(), "gallery.jpg"), Color.BLUE,
				ExifInterface.ORIENTATION_ROTATE_180).getAbsolutePath();
		Activity goon = goon();
		click(goon, R.id.goon_btn_img);
		Intent pick = shadowOf(goon).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A URI that no provider answers must end in the error toast and start nothing. Only then
		// is a real gallery URI delivered for the same pick intent.
		shadowOf(goon).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://no.provider/1")));
		assertEquals("选取图片有误，请重新操作", toast());
		assertNull(shadowOf(goon).getNextStartedActivity());
		shadowOf(goon).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(path)));
		Activity photo = next(goon);
		assertEquals(path, photo.getIntent().getStringExtra("originalPath"));
		// The gallery picture was saved with EXIF 180, and it reaches the photo screen as angle
		// 180.
		assertEquals(180, photo.getIntent().getIntExtra("angle", -1));
	}

	@Test
	public void rotateTurnsThenWholeGoesToThePendingList() throws Exception {
		Activity photo = photo(ExifInterface.ORIENTATION_NORMAL);
		click(photo, R.id.photo_iv_rotate);
		// One turn of the 200x100 picture makes it 100 wide.
		assertEquals(100, PhotoActivity.mOriginalBitmap.getWidth());
		int before = managed().length;
		click(photo, R.id.photo_btn_whole);
		// Taking the whole picture stores exactly one new file in the managed folder.
		assertEquals(before + 1, managed().length);
		Activity list = next(photo);
		assertTrue(list instanceof OrderFormListActivity);
		assertTrue(new File(Constant.ofList.get(0)).exists());
		// A second list screen built from the same intent, with saved state, must not add the
		// picture to Constant.ofList again.
		Robolectric.buildActivity(OrderFormListActivity.class, list.getIntent()).setup(new Bundle()).get();
		assertEquals(1, Constant.ofList.size());
	}

	@Test
	public void cropSavesTheChosenArea() throws Exception {
		Activity photo = photo(ExifInterface.ORIENTATION_NORMAL);
		click(photo, R.id.photo_btn_area);
		Activity crop = next(photo);
		assertTrue(crop instanceof CropImageActivity);
		// the area starts as the middle half; its lower right corner is dragged further out
		drag(crop, R.id.image, new float[][] { { 0.75f, 0.75f }, { 0.8f, 0.8f }, { 0.95f, 0.95f }, { 0.95f, 0.95f } });
		// shown is read from movePath after the drag. The moved corner ends at 0.95 while the
		// other stays at 0.25, so the saved crop is 0.95 - 0.25 = 0.7 of each side, allowing one
		// pixel either way.
		Bitmap shown = BitmapFactory.decodeFile(crop.getIntent().getStringExtra("movePath"));
		click(crop, R.id.topbar_btn_ok);
		Activity list = next(crop);
		assertTrue(list instanceof OrderFormListActivity);
		Bitmap saved = BitmapFactory.decodeFile(Constant.ofList.get(0));
		assertEquals(0.7 * shown.getWidth(), saved.getWidth(), 1);
		assertEquals(0.7 * shown.getHeight(), saved.getHeight(), 1);
	}

	@Test
	public void daubMarksThePictureWhereDaubed() throws Exception {
		Activity photo = photo(ExifInterface.ORIENTATION_NORMAL);
		click(photo, R.id.photo_btn_daub);
		Activity daub = next(photo);
		assertTrue(daub instanceof DaubActivity);
		String source = daub.getIntent().getStringExtra("movePath");
		// A horizontal stroke at mid-height from 0.1 to 0.9 of the width crosses the centre but
		// not the corner. So the centre pixel must change, and pixel (1, 1) must stay as it is in
		// source.
		drag(daub, R.id.daub_layout, new float[][] { { 0.1f, 0.5f }, { 0.5f, 0.5f }, { 0.9f, 0.5f }, { 0.9f, 0.5f } });
		click(daub, R.id.topbar_btn_ok);
		assertTrue(next(daub) instanceof OrderFormListActivity);
		Bitmap before = BitmapFactory.decodeFile(source), after = BitmapFactory.decodeFile(Constant.ofList.get(0));
		int x = after.getWidth() / 2, y = after.getHeight() / 2;
		assertNotEquals(before.getPixel(x, y), after.getPixel(x, y));
		assertEquals(before.getPixel(1, 1), after.getPixel(1, 1));
	}

	/** The whole photo in the pending list. */
	private Activity pending() throws Exception {
		Activity photo = photo(ExifInterface.ORIENTATION_NORMAL);
		click(photo, R.id.photo_btn_whole);
		return next(photo);
	}

	/** Long-presses the list's first row and picks the given item of the menu that opens. */
	private void menu(Activity list, int item) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.ofl_lv);
		// The menu's items are used by position: 0 opens the preview, 1 renames and 2 deletes.
		// settle runs before and after the item click, so the dialog exists when it is clicked and
		// its effect has happened on return.
		lv.getChildAt(0).performLongClick();
		settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	/**
	 * Types name into the rename dialog, presses OK and expects the toast of the given string
	 * resource.
	 */
	private void rename(Activity list, String name, int message) throws Exception {
		menu(list, 1);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit_et)).setText(name);
		edit.findViewById(R.id.edit_btn_ok).performClick();
		assertEquals(list.getString(message), toast());
	}

	@Test
	public void pendingListLooksRenamesDeletesAndAsksOnLeaving() throws Exception {
		Activity list = pending();
		menu(list, 0);
		Activity preview = next(list);
		assertTrue(preview instanceof PreviewActivity);
		assertNotNull(((ImageView) preview.findViewById(R.id.preview_pv)).getDrawable());
		click(preview, R.id.topbar_btn_back);
		// Draws the preview's window after back was pressed. There is no assertion, so this passes
		// as long as drawing the closing screen throws nothing.
		View closing = preview.getWindow().getDecorView();
		closing.draw(new Canvas(Bitmap.createBitmap(closing.getWidth(), closing.getHeight(), Bitmap.Config.ARGB_8888)));

		// A blank name, a name already taken in the managed folder and a free name give three
		// different toasts. Only the last renames the entry, to DIR_MANAGE plus the name and .jpg.
		rename(list, " ", R.string.rename_in);
		new File(ImageData.DIR_MANAGE, "taken.jpg").createNewFile();
		rename(list, "taken", R.string.rename_re);
		rename(list, "menu", R.string.rename_success);
		assertEquals(ImageData.DIR_MANAGE + "menu.jpg", Constant.ofList.get(0));
		assertTrue(new File(Constant.ofList.get(0)).exists());

		click(list, R.id.ofl_btn_goon);
		assertTrue(next(list) instanceof GoonDialog);
		// With a picture still pending, back shows the drop_of alert.
		click(list, R.id.topbar_btn_back);
		assertEquals(list.getString(R.string.drop_of), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// After the only row is deleted the list is empty, and back then finishes the screen and
		// opens the index.
		menu(list, 2);
		assertEquals(0, ((ListView) list.findViewById(R.id.ofl_lv)).getAdapter().getCount());
		click(list, R.id.topbar_btn_back);
		assertTrue(list.isFinishing());
		assertTrue(next(list) instanceof IndexActivity);
	}

	@Test
	public void uploadTakesOneToTenPicturesFromALoggedInUser() throws Exception {
		Activity list = pending();
		String picture = Constant.ofList.get(0);
		// An empty list gives no_of, and eleven entries give max_of. After trimming to one entry,
		// a user who is not logged in is sent to the login screen.
		Constant.ofList.clear();
		click(list, R.id.topbar_btn_ok);
		assertEquals(list.getString(R.string.no_of), toast());
		for (int i = 0; i < 11; i++) {
			Constant.ofList.add(picture);
		}
		click(list, R.id.topbar_btn_ok);
		assertEquals(list.getString(R.string.max_of), toast());
		Constant.ofList.subList(1, 11).clear();
		click(list, R.id.topbar_btn_ok);
		assertTrue(next(list) instanceof LoginActivity);

		loggedIn("p@example.com");
		// Once logged in, the same button opens the remark screen with transWhich 0 and, as
		// transWhat, the name the server stored the upload under. That zip's first entry is the
		// picture under its own file name, byte for byte.
		click(list, R.id.topbar_btn_ok);
		Activity remark = next(list);
		assertTrue(remark instanceof RemarkActivity);
		assertEquals(0, remark.getIntent().getIntExtra("transWhich", -1));
		String name = remark.getIntent().getStringExtra("transWhat");
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.files.get(name)));
		assertEquals(new File(picture).getName(), zip.getNextEntry().getName());
		assertTrue(Arrays.equals(Files.readAllBytes(new File(picture).toPath()), zip.readAllBytes()));
	}
}
