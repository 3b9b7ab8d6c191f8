/*
 * Exercises the translation entry points behind the index's text-translation chooser. choose opens
 * the chooser, clicks one of its buttons and returns the next screen; names and pick read and
 * click the rows of the file chooser's list. Document orders are browsed from external storage,
 * refused above the size limit, gated by login and uploaded as a zip, while text orders carry the
 * typed text itself. The order form's checks, its prefilled contact fields and the order the
 * server finally records are tested last, against the server's stored state.
 */
package com.dorraria.paipaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorraria.paipaiyi.constants.Constant;
import com.dorraria.paipaiyi.constants.ImageData;
import com.dorraria.paipaiyi.views.DocTransActivity;
import com.dorraria.paipaiyi.views.FileChooseActivity;
import com.dorraria.paipaiyi.views.LoginActivity;
import com.dorraria.paipaiyi.views.OrderFormActivity;
import com.dorraria.paipaiyi.views.RemarkActivity;
import com.dorraria.paipaiyi.views.TextTransActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/** Document and text translation and the order form. */
public class TranslateTest extends AppRun {

	/** The index's text-translation button and the chooser's choice. */
	private Activity choose(int choice) throws Exception {
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_texttranslate);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		// The chooser must be showing before the click and closed after it, whichever button is
		// pressed. For cancel nothing starts, so the result is null.
		chooser.findViewById(choice).performClick();
		assertFalse(chooser.isShowing());
		return next(index);
	}

	private List<String> names(Activity files) {
		ListView lv = (ListView) files.findViewById(R.id.fc_lv);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			names.add(((TextView) lv.getChildAt(i).findViewById(R.id.fc_tv_name)).getText().toString());
		}
		// Only the rows laid out as children are read, and the names are sorted so the checks do
		// not depend on the list's order.
		names.sort(null);
		return names;
	}

	private void pick(Activity files, String name) throws Exception {
		ListView lv = (ListView) files.findViewById(R.id.fc_lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (name.equals(((TextView) lv.getChildAt(i).findViewById(R.id.fc_tv_name)).getText().toString())) {
				// Every visible row whose name matches is clicked, with its index passed as both
				// position and id.
				lv.performItemClick(lv.getChildAt(i), i, i);
			}
		}
		settle();
	}

	@Test
	public void chooserOpensDocumentOrTextOrCloses() throws Exception {
		assertTrue(choose(R.id.texttrans_btn_doc) instanceof DocTransActivity);
		assertTrue(choose(R.id.texttrans_btn_text) instanceof TextTransActivity);
		assertEquals(null, choose(R.id.texttrans_btn_cancel));
	}

	@Test
	public void documentIsBrowsedLimitedAndUploaded() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// lost+found is created only to check that the chooser leaves it out of the listing.
		new File(sd, "lost+found").mkdirs();
		File docs = new File(sd, "docs");
		docs.mkdirs();
		Files.write(new File(docs, "letter.txt").toPath(), "请翻译这封信".getBytes("UTF-8"));
		try (RandomAccessFile big = new RandomAccessFile(new File(docs, "big.pdf"), "rw")) {
			// 5 * 1024 * 1024 + 1 = 5242881 bytes, one byte over 5 MiB, which the chooser refuses
			// with upload_max.
			big.setLength(5 * 1024 * 1024 + 1);
		}
		Activity doc = choose(R.id.texttrans_btn_doc);
		click(doc, R.id.doctrans_btn_getdoc);
		Activity files = next(doc);
		assertTrue(files instanceof FileChooseActivity);
		assertTrue(names(files).contains("docs"));
		assertFalse(names(files).contains("lost+found"));
		pick(files, "docs");
		assertEquals(List.of("big.pdf", "letter.txt"), names(files));
		// Both back and home, taken from inside docs, lead to a listing that shows docs again, so
		// the test reopens docs after each.
		click(files, R.id.fc_iv_back);
		assertTrue(names(files).contains("docs"));
		pick(files, "docs");
		click(files, R.id.fc_iv_home);
		assertTrue(names(files).contains("docs"));
		pick(files, "docs");

		pick(files, "big.pdf");
		assertEquals(files.getString(R.string.upload_max), toast());
		// Picking an allowed file without login goes to the login screen. After loggedIn, the same
		// pick uploads the file and opens the remark screen with transWhich 1.
		pick(files, "letter.txt");
		assertTrue(next(files) instanceof LoginActivity);
		loggedIn("d@example.com");
		pick(files, "letter.txt");
		Activity remark = next(files);
		assertTrue(remark instanceof RemarkActivity);
		assertEquals(1, remark.getIntent().getIntExtra("transWhich", -1));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.files.get(remark.getIntent().getStringExtra("transWhat"))));
		assertEquals("letter.txt", zip.getNextEntry().getName());
		assertEquals("请翻译这封信", new String(zip.readAllBytes(), "UTF-8"));
	}

	@Test
	public void textIsTypedThenOrdered() throws Exception {
		String id = loggedIn("t@example.com");
		// An order submitted straight to the server stores a receiving email and phone for the
		// user, and the remark screen is then expected to show both prefilled.
		server.handle("mob/SubmitOrder", params("id", id, "type", "fast", "content", "x", "email", "r@example.com", "phone", "13800138000"), null, null);
		Activity text = choose(R.id.texttrans_btn_text);
		click(text, R.id.topbar_btn_ok);
		// OK with no text gives text_in and stays on the screen. With text, transWhich is 2 and
		// transWhat is the text itself, not an uploaded name.
		assertEquals(text.getString(R.string.text_in), toast());
		((EditText) text.findViewById(R.id.texttrans_et_content)).setText("你好世界");
		click(text, R.id.topbar_btn_ok);
		Activity remark = next(text);
		assertEquals(2, remark.getIntent().getIntExtra("transWhich", -1));
		assertEquals("你好世界", remark.getIntent().getStringExtra("transWhat"));

		EditText email = (EditText) remark.findViewById(R.id.remark_et_email);
		EditText phone = (EditText) remark.findViewById(R.id.remark_et_phone);
		assertEquals("r@example.com", email.getText().toString());
		assertEquals("13800138000", phone.getText().toString());
	}

	@Test
	public void orderFormChecksThenSubmitsAndClearsThePendingPictures() throws Exception {
		String id = loggedIn("o@example.com");
		File managed = new File(ImageData.DIR_MANAGE, "one.jpg");
		managed.getParentFile().mkdirs();
		managed.createNewFile();
		Constant.ofList.add(managed.getPath());
		Activity text = choose(R.id.texttrans_btn_text);
		((EditText) text.findViewById(R.id.texttrans_et_content)).setText("你好世界");
		click(text, R.id.topbar_btn_ok);
		Activity remark = next(text);
		EditText email = (EditText) remark.findViewById(R.id.remark_et_email);
		EditText phone = (EditText) remark.findViewById(R.id.remark_et_phone);
		// With no earlier order, the email field holds the login email.
		assertEquals("o@example.com", email.getText().toString());

		email.setText("");
		click(remark, R.id.topbar_btn_ok);
		assertEquals(remark.getString(R.string.mail_null), toast());
		email.setText("o@");
		click(remark, R.id.topbar_btn_ok);
		assertEquals(remark.getString(R.string.reg_mail_error), toast());
		email.setText("o@example.com");
		phone.setText("12345");
		click(remark, R.id.topbar_btn_ok);
		assertEquals(remark.getString(R.string.phoneno_error), toast());
		// An empty email, a malformed one and a short phone each stop with their own toast, and no
		// order reaches the server.
		assertTrue(server.orders.isEmpty());

		phone.setText("13912345678");
		((Spinner) remark.findViewById(R.id.remark_sp_tlan)).setSelection(1);
		((Spinner) remark.findViewById(R.id.remark_sp_level)).setSelection(1);
		// settle lets the spinners' selections take effect before OK. Position 1 of each becomes
		// tlan en-ch and level 2.
		settle();
		click(remark, R.id.topbar_btn_ok);
		assertTrue(next(remark) instanceof OrderFormActivity);
		assertTrue(Constant.ofList.isEmpty());
		// A submitted order empties the pending list and deletes its managed file.
		assertFalse(managed.exists());
		Map<String, String> order = server.orders.values().iterator().next();
		assertEquals(id, order.get("user"));
		assertEquals("fast", order.get("type"));
		assertEquals("en-ch", order.get("tlan"));
		assertEquals("2", order.get("level"));
		// The server prices a fast order as (length * RATE[level] + 99) / 100. For the
		// four-character text at level 2 that is (4 * 15 + 99) / 100 = 159 / 100 = 1.
		assertEquals("4", order.get("word_count"));
		assertEquals("1", order.get("price"));
		assertEquals("13912345678", order.get("phone"));
	}
}
