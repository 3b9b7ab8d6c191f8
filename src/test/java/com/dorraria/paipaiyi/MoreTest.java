/*
 * Tests of the More menu: the help pager's page count, the explanation picture switching with the
 * locale, each row's target screen or call intent, the update check in both outcomes, sending a
 * suggestion and the About version title. The update test swaps in a second server that offers a
 * file, to drive the download path.
 */
package com.dorraria.paipaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.paipaiyi.views.AboutActivity;
import com.dorraria.paipaiyi.views.ExplainActivity;
import com.dorraria.paipaiyi.views.HelpActivity;
import com.dorraria.paipaiyi.views.MoreActivity;
import com.dorraria.paipaiyi.stub.PpyServer;
import com.dorraria.paipaiyi.views.SugActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** The More menu and the screens it opens. */
public class MoreTest extends AppRun {
	/**
	 * Captured when the test object is built and restored after each test, because one test
	 * changes the JVM-wide default locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private Activity more() throws Exception {
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_more);
		return next(index);
	}

	/**
	 * Opens More, clicks the given row and returns the screen that row started.
	 */
	private Activity row(int id) throws Exception {
		Activity more = more();
		click(more, id);
		return next(more);
	}

	@Test
	public void helpShowsFourPages() throws Exception {
		Activity help = row(R.id.more_layout_help);
		assertTrue(help instanceof HelpActivity);
		assertEquals(4, ((ViewPager) help.findViewById(R.id.help_vp)).getAdapter().getCount());
	}

	@Test
	public void explanationPictureFollowsTheLanguage() throws Exception {
		// The locale is set before the screen starts because the picture is chosen while the
		// screen is being created.
		Locale.setDefault(Locale.CHINA);
		Activity zh = row(R.id.more_layout_serve);
		assertTrue(zh instanceof ExplainActivity);
		assertEquals(R.drawable.sales, shadowOf(((ImageView) zh.findViewById(R.id.explain_iv)).getDrawable()).getCreatedFromResId());
		Locale.setDefault(Locale.ENGLISH);
		// Restarting with the same intent keeps everything but the language unchanged, so only the
		// locale can change the picture.
		Activity en = start(zh.getIntent());
		assertEquals(R.drawable.sales_en, shadowOf(((ImageView) en.findViewById(R.id.explain_iv)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void eachRowOpensItsScreenOrAction() throws Exception {
		Activity more = more();
		assertTrue(more instanceof MoreActivity);
		int[] rows = { R.id.more_layout_serve, R.id.more_layout_sug, R.id.more_layout_help, R.id.more_layout_about };
		Class<?>[] screens = { ExplainActivity.class, SugActivity.class, HelpActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(more, rows[i]);
			// Each row's intent is read before the next click because getNextStartedActivity
			// consumes it; otherwise the screens would pair up wrongly.
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		click(more, R.id.more_layout_phone);
		// The phone row first asks for confirmation; only the positive button starts the
		// ACTION_CALL intent.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void updateSaysNewestOrDownloadsAndInstalls() throws Exception {
		Activity more = more();
		click(more, R.id.more_layout_update);
		// With the server set up in AppRun, no update is offered, and the app reports the
		// newest-version toast.
		assertEquals(more.getString(R.string.newest), toast());

		File apk = File.createTempFile("ppy-2", ".apk");
		// 100000 zero bytes give a known length to compare against the saved download.
		Files.write(apk.toPath(), new byte[100000]);
		// The system property is pointed at the new server so that the app's next request reaches
		// it.
		server.stop();
		server = new PpyServer(2, apk).start(0);
		System.setProperty("ppy.server", server.url());
		click(more, R.id.more_layout_update);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(more.getString(R.string.soft_update_info), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		// Same name and full length show that the download kept the file's name and every byte.
		assertEquals(apk.getName(), saved.getName());
		assertEquals(100000, saved.length());
	}

	@Test
	public void suggestionNeedsATextThenReachesTheServer() throws Exception {
		Activity sug = row(R.id.more_layout_sug);
		// topbar_btn_ok is the button SugActivity's initTopBar relabels as send.
		click(sug, R.id.topbar_btn_ok);
		assertEquals(sug.getString(R.string.sug_in), toast());
		((EditText) sug.findViewById(R.id.sug_et_content)).setText("多一些语种");
		click(sug, R.id.topbar_btn_ok);
		assertEquals(sug.getString(R.string.sug_success), toast());
		// The server recorded the exact text typed, proving it reached the server unchanged.
		assertEquals("多一些语种", server.suggestions.get(0));
		assertTrue(sug.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Activity about = row(R.id.more_layout_about);
		// The title is the ver string formatted with "1.0".
		assertEquals(about.getString(R.string.ver, "1.0"), ((TextView) about.findViewById(R.id.title)).getText().toString());
	}
}
