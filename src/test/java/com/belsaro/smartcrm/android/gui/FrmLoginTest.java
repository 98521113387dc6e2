/*
 * Checks the start-up path from splash to login, then the local login rules. openLogin stores a
 * server address, turns remote login off, and stores a user and password, so typed values are
 * checked against those settings. Admin credentials are handled separately. The tests cover a
 * cleared 0000 entry, a wrong password, a name typed in another case, admin entry with default and
 * configured credentials, the exit prompt and the about box.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmLoginTest {

	private final AppRunner runner = new AppRunner();

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	/** Start as the manifest does: splash with msgInit, then login with the version and the activation dialog. */
	@Test
	public void startShowsSplashThenLoginWithActivation() {
		// Starts as the package's launcher does, so the splash screen comes first and shows
		// msgInit.
		Activity splash = runner.launch();
		assertTrue(splash instanceof FrmStartSplash);
		assertEquals(splash.getString(R.string.msgInit), ((TextView) splash.findViewById(R.id.txtSplashMessage)).getText().toString());

		// Counts the tables in the app database, leaving out the metadata table Android adds, and
		// expects the 20 created at start-up.
		Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name<>'android_metadata'", null);
		c.moveToFirst();
		assertEquals(20, c.getInt(0));
		c.close();

		// Settling lets the splash hand over to login, which shows the version and the activation
		// dialog with its server URL field.
		Activity login = runner.settle();
		assertTrue(login instanceof FrmLogin);
		assertEquals("Versione 1.0", ((TextView) login.findViewById(R.id.txtMessage)).getText().toString());
		assertTrue(runner.describe(), runner.describe().contains("Finestra di dialogo"));
		assertTrue(AppRunner.dialog().findViewById(R.id.serverUrl) != null);
	}

	private FrmLogin openLogin() {
		// The address only fills the setting. With remotelogin 0, typed values are checked against
		// serveruser and serverpwd.
		AppParams.getInstance().setValue("serverurl", "http://127.0.0.1:1/smartcrmserver/syncserver");
		AppParams.getInstance().setValue("remotelogin", 0);
		AppParams.getInstance().setValue("serveruser", "mario");
		AppParams.getInstance().setValue("serverpwd", "rossi");
		return (FrmLogin) runner.start();
	}

	private void login(FrmLogin login, String user, String pwd) {
		((EditText) login.findViewById(R.id.txtUser)).setText(user);
		((EditText) login.findViewById(R.id.txtPwd)).setText(pwd);
		login.findViewById(R.id.home_btn_login).performClick();
		runner.settle();
	}

	@Test
	public void localLoginRules() {
		FrmLogin login = openLogin();

		// Entering 0000 in both fields clears them and keeps the screen open.
		login(login, "0000", "0000");
		assertEquals("", ((EditText) login.findViewById(R.id.txtUser)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.txtPwd)).getText().toString());
		assertFalse(login.isFinishing());

		login(login, "mario", "sbagliata");
		assertEquals(login.getString(R.string.msgLoginError), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// The user name matches regardless of case, and the password must match exactly. A normal
		// user is not admin, and a successful login closes the screen.
		login(login, "MARIO", "rossi");
		assertFalse(App.getInstance().isAdminUserLogged());
		assertTrue(login.isFinishing());
	}

	@Test
	public void adminLoginEntersAsAdmin() {
		FrmLogin login = openLogin();
		// With no admin settings stored, the pair admin/admin logs in as administrator.
		login(login, "admin", "admin");
		assertTrue(App.getInstance().isAdminUserLogged());
		assertTrue(login.isFinishing());
	}

	/** The administrator's name and password are settings that each device can change. */
	@Test
	public void adminCredentialsComeFromTheSettings() {
		AppParams.getInstance().setValue("adminuser", "capo");
		AppParams.getInstance().setValue("adminpwd", "segreta");
		FrmLogin login = openLogin();
		// Once adminuser and adminpwd are set, the default pair is refused like any wrong login.
		login(login, "admin", "admin");
		assertFalse(App.getInstance().isAdminUserLogged());
		assertEquals(login.getString(R.string.msgLoginError), ShadowToast.getTextOfLatestToast());
		login(login, "capo", "segreta");
		assertTrue(App.getInstance().isAdminUserLogged());
	}

	@Test
	public void exitAsksAndCloses() {
		FrmLogin login = openLogin();
		login.findViewById(R.id.home_btn_exit).performClick();
		AlertDialog dlg = (AlertDialog) AppRunner.dialog();
		assertTrue(runner.describe().contains(login.getString(R.string.exitDialog)));
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runner.settle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void aboutShowsVersion() {
		FrmLogin login = openLogin();
		// The about entry is the first item of the login menu.
		MenuItem about = shadowOf(login).getOptionsMenu().getItem(0);
		assertEquals(login.getString(R.string.aboutMenu), about.getTitle().toString());
		login.onOptionsItemSelected(about);
		assertEquals("Ver. 1.0", ((TextView) AppRunner.dialog().findViewById(R.id.txtVersion)).getText().toString());
	}
}
