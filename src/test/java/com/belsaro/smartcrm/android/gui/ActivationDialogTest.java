/*
 * Drives the first-run activation dialog against a StandInServer that each test starts fresh and
 * stops afterwards. activate fills in user, password and server address and presses the activation
 * button. Each test then settles the app and checks one of two outcomes: the saved account, the
 * synced data and the restart message, or the error shown and the parameters left untouched.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.StandInServer;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run: the login screen's activation dialog with server credentials, against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationDialogTest {

	private final AppRunner runner = new AppRunner();
	private StandInServer srv;

	@Before
	public void setUp() throws Exception {
		srv = new StandInServer();
	}

	@After
	public void tearDown() {
		srv.stop();
		AppRunner.shutDown();
	}

	/**
	 * Starts the app through StandInServer, which leaves the activation dialog showing. The server
	 * field gets the server's address with a trailing slash. Returns the dialog so callers can
	 * inspect it after the click.
	 */
	private Dialog activate(String user, String pwd) {
		StandInServer.startApp(runner);
		Dialog d = AppRunner.dialog();
		((EditText) d.findViewById(R.id.txtUser)).setText(user);
		((EditText) d.findViewById(R.id.txtPwd)).setText(pwd);
		((EditText) d.findViewById(R.id.serverUrl)).setText(srv.address() + "/");
		d.findViewById(R.id.btnActivationCode).performClick();
		return d;
	}

	@Test
	public void activationStoresAccountLogsInSyncsAndAsksForRestart() throws Exception {
		activate("mario", "rossi");
		// the sync starts only when the login has ended, which a busy host may take longer to do than a settle
		for (int i = 0; i < 5 && !runner.describe().contains(runner.top().getString(R.string.msgActivationRestart)); i++) StandInServer.settleAfterSync(runner);

		assertTrue(runner.describe(), runner.describe().contains(runner.top().getString(R.string.msgActivationRestart)));
		// The stored URL is the typed address plus the sync path, without doubling the trailing
		// slash typed into the field.
		assertEquals(srv.address() + "/smartcrmserver/syncserver", AppParams.getInstance().getStringValue("serverurl"));
		assertEquals("mario", AppParams.getInstance().getStringValue("serveruser"));
		assertEquals("rossi", AppParams.getInstance().getStringValue("serverpwd"));
		// Two questionnaires and four tabgen records are what the sync brought in for this
		// account. The wrong-password test shows none arrive without a login.
		assertEquals(2, AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecordCount());
		assertEquals(4, AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecordCount());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndRestoresTheOldValues() throws Exception {
		// sbagliata is a password the server rejects, so login fails and nothing is synced.
		Dialog d = activate("mario", "sbagliata");
		runner.settle();

		// After a failure the dialog stays open for another try.
		assertTrue(d.isShowing());
		assertEquals("Nome utente e/o password errati.", ((TextView) d.findViewById(R.id.txtSyncMessage)).getText().toString());
		assertTrue(d.findViewById(R.id.btnActivationCode).isEnabled());
		// Server URL and user stay empty as before activation, so a failed attempt stores nothing.
		assertEquals("", AppParams.getInstance().getStringValue("serverurl"));
		assertEquals("", AppParams.getInstance().getStringValue("serveruser"));
		assertEquals(0, AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecordCount());
	}
}
