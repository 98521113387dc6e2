/*
 * Tests remote login against StandInServer. A good login stores the user and syncs the
 * questionnaires. A refused login keeps the login screen open, reports the error, and stores no
 * user, and the same screen then accepts the right password.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

/** Remote login (remotelogin 1, the default) against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FrmLoginRemoteTest {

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

	@Test
	public void loginOpensTheQuestionnaireAndANewUserSyncs() throws Exception {
		Activity a = srv.openQuestionScreen(runner);

		assertTrue(runner.describe(), a instanceof FrmQuestion);
		// After login the user is stored under serverlluser, and the first sync has brought two
		// questionnaires.
		assertEquals("mario", AppParams.getInstance().getStringValue("serverlluser"));
		assertEquals(2, AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecordCount());
	}

	@Test
	public void refusedLoginShowsTheError() throws Exception {
		// useAs gets empty values here, while the user and password are typed into the login form.
		srv.useAs("", "");
		FrmLogin login = (FrmLogin) StandInServer.startApp(runner);
		((EditText) login.findViewById(R.id.txtUser)).setText("mario");
		((EditText) login.findViewById(R.id.txtPwd)).setText("sbagliata");
		login.findViewById(R.id.home_btn_login).performClick();
		runner.settle();

		assertEquals(login.getString(R.string.msgLoginError), ShadowToast.getTextOfLatestToast());
		// The error appears twice, as a toast and in the screen's message line, and serverlluser
		// stays empty.
		assertEquals(login.getString(R.string.msgLoginError), ((TextView) login.findViewById(R.id.txtMessage)).getText().toString());
		assertFalse(login.isFinishing());
		assertEquals("", AppParams.getInstance().getStringValue("serverlluser"));

		// the same screen logs in with the right password
		((EditText) login.findViewById(R.id.txtPwd)).setText("rossi");
		login.findViewById(R.id.home_btn_login).performClick();
		StandInServer.settleAfterSync(runner);
		assertEquals("mario", AppParams.getInstance().getStringValue("serverlluser"));
	}
}
