/*
 * Robolectric tests of the account flows, built on AppRun. They reach the login screen through the
 * index's orders button while logged out, then walk registration through its validation toasts,
 * log in with wrong and right passwords, and log out from More. Each test checks the toasts, the
 * "ppysp_info" preferences the app writes and the user records the server holds.
 */
package com.dorraria.paipaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.dorraria.paipaiyi.views.IndexActivity;
import com.dorraria.paipaiyi.views.LoginActivity;
import com.dorraria.paipaiyi.views.RegActivity;

import org.junit.Test;

/** Register, log in and log out against the server stand-in. */
public class AccountTest extends AppRun {

	private SharedPreferences prefs() {
		// Same preference file name that AppRun's loggedIn and guided write to, so both sides see
		// the same values.
		return context.getSharedPreferences("ppysp_info", Context.MODE_PRIVATE);
	}

	/** The index's orders button asks a user who is not logged in to log in. */
	private Activity loginScreen() throws Exception {
		// guided is set first so the launcher opens the index rather than the guide.
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_ofl);
		Activity login = next(index);
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void expectToast(Activity a, int button, int message) throws Exception {
		click(a, button);
		assertEquals(a.getString(message), toast());
	}

	@Test
	public void registerChecksTheFieldsThenSavesTheNewUser() throws Exception {
		// Pre-registers this address, so the later submit with it ends on the reg_re toast instead
		// of creating a user.
		server.handle("mob/Reg", params("email", "taken@example.com", "psd", "secret1"), null, null);
		Activity login = loginScreen();
		click(login, R.id.topbar_btn_ok);
		Activity reg = next(login);
		assertTrue(reg instanceof RegActivity);
		// Each step fills one more field, so the checks are asserted in order: empty email,
		// malformed email, empty password, a password too short ("12345" fails, "123456" passes),
		// then a mismatched repeat.
		expectToast(reg, R.id.reg_btn_ok, R.string.reg_name_null);
		type(reg, R.id.reg_et_email, "not-an-email");
		expectToast(reg, R.id.reg_btn_ok, R.string.reg_mail_error);
		type(reg, R.id.reg_et_email, "taken@example.com");
		expectToast(reg, R.id.reg_btn_ok, R.string.reg_psd_null);
		type(reg, R.id.reg_et_psd, "12345");
		expectToast(reg, R.id.reg_btn_ok, R.string.reg_psd_min);
		type(reg, R.id.reg_et_psd, "123456");
		type(reg, R.id.reg_et_repsd, "1234567");
		expectToast(reg, R.id.reg_btn_ok, R.string.reg_psdre_error);
		type(reg, R.id.reg_et_repsd, "123456");
		expectToast(reg, R.id.reg_btn_ok, R.string.reg_re);

		// A fresh address passes every check. The app then saves email, password and the
		// server-issued id, finishes both reg and login, and opens the index.
		type(reg, R.id.reg_et_email, "new@example.com");
		click(reg, R.id.reg_btn_ok);
		assertEquals("new@example.com", prefs().getString("email", null));
		assertEquals("123456", prefs().getString("psd", null));
		assertEquals("new@example.com", server.users.get(prefs().getString("id", null)).email);
		assertTrue(reg.isFinishing());
		assertTrue(login.isFinishing());
		assertTrue(next(reg) instanceof IndexActivity);
	}

	@Test
	public void logInChecksTheFieldsAndThePair() throws Exception {
		String id = server.handle("mob/Reg", params("email", "a@example.com", "psd", "secret1"), null, null);
		Activity login = loginScreen();
		expectToast(login, R.id.login_btn, R.string.mail_null);
		type(login, R.id.login_et_email, "a@");
		expectToast(login, R.id.login_btn, R.string.wrong_mail);
		type(login, R.id.login_et_email, "a@example.com");
		expectToast(login, R.id.login_btn, R.string.psd_null);
		type(login, R.id.login_et_psd, "wrong1");
		// A wrong password only toasts error_user; the screen stays open for another try.
		expectToast(login, R.id.login_btn, R.string.error_user);
		assertFalse(login.isFinishing());

		type(login, R.id.login_et_psd, "secret1");
		expectToast(login, R.id.login_btn, R.string.login_ok);
		// The stored id must be the one the server returned at registration, proving the login
		// reply is saved.
		assertEquals(id, prefs().getString("id", null));
		assertEquals("a@example.com", prefs().getString("email", null));
		assertEquals("secret1", prefs().getString("psd", null));
		assertTrue(login.isFinishing());
	}

	@Test
	public void logOutClearsTheUserAndOpensLogin() throws Exception {
		// loggedIn writes the preferences directly, so this test starts already logged in.
		loggedIn("b@example.com");
		guided();
		Activity index = launch();
		click(index, R.id.index_btn_more);
		Activity more = next(index);
		Button logout = (Button) more.findViewById(R.id.more_btn_logout);
		// While logged in, the More screen labels this button with the logout string.
		assertEquals(more.getString(R.string.logout), logout.getText().toString());
		click(more, R.id.more_btn_logout);
		assertFalse(prefs().contains("id"));
		assertFalse(prefs().contains("email"));
		assertFalse(prefs().contains("psd"));
		assertTrue(more.isFinishing());
		assertTrue(next(more) instanceof LoginActivity);
	}
}
