/*
 * Checks three effects of the sync server. A server-sent usentpdatetime makes AppDateTime report
 * NTP time. A required server time that is not obtained keeps the user on the login screen. The
 * splash logo and background are downloaded and shown. Each test gets a new StandInServer, which
 * is stopped after it along with the app runner. Table files are written as a T= table line, a TF=
 * field line and V= value lines, with fields split by |?|.
 */
package com.belsaro.smartcrm.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.StandInServer;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.app.AppGlobalConstant;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.gui.FrmLogin;
import com.belsaro.smartcrm.android.gui.FrmStartSplash;
import com.belsaro.smartcrm.android.gui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Server time and server images, from the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeAndImagesTest {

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
	public void usentpdatetimeFromTheServerMakesTheAppUseTheServerTime() throws Exception {
		// Sets usentpdatetime to 60 through configtable rows, which the login sync loads.
		srv.write("tables/configtable.txt", "T=configtable\nTF=paramname|?|paramvalue\nRO=1\nV=usentpdatetime|?|60\n");
		srv.openQuestionScreen(runner);
		assertEquals(60, AppParams.getInstance().getIntValue("usentpdatetime"));

		// the first request goes about ten seconds after the start
		for (int i = 0; i < 150 && !AppDateTime.getInstance().getCurrentDateTime().isNtp(); i++) Thread.sleep(100);
		// The loop above polls every 100 ms for up to 15 s. After it, the time must be marked NTP
		// and lie within 3 s of the device clock.
		AppDateTime.DateTimeData now = AppDateTime.getInstance().getCurrentDateTime();
		assertTrue(now.isNtp());
		assertTrue(Math.abs(now.getDate().getTime() - System.currentTimeMillis()) < 3000);
	}

	@Test
	public void withoutServerTimeARequiredOneStopsTheQuestionnaire() throws Exception {
		srv.useAs("", "");
		AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().insertRecord(new Questionnaire(10027, "Agenda", "it", 1), false);
		AppParams.getInstance().setValue("serverlluser", "mario");
		// Makes server time mandatory for the login that follows.
		AppParams.getInstance().setValue("ntpdatetimerequired", 1);
		FrmLogin login = (FrmLogin) StandInServer.startApp(runner);
		((EditText) login.findViewById(R.id.txtUser)).setText("mario");
		((EditText) login.findViewById(R.id.txtPwd)).setText("rossi");
		login.findViewById(R.id.home_btn_login).performClick();
		runner.settle();

		// The NTP error toast is shown, and the login activity is not finishing, so the user stays
		// on it.
		assertEquals(login.getString(R.string.msgNtpErrror), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void splashLogoAndBackgroundComeFromTheServer() throws Exception {
		srv.openQuestionScreen(runner);
		File root = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME);
		// Polls for up to 5 s, in 100 ms steps, for the background image to land under the public
		// download folder.
		for (int i = 0; i < 50 && !new File(root, "immagini/sfondo.png").exists(); i++) Thread.sleep(100);
		// Equal file lengths show that the server's logo and background arrived whole.
		assertEquals(new File(srv.data, "resources/immagini/logo.png").length(), new File(root, "immagini/logo.png").length());
		assertEquals(new File(srv.data, "resources/immagini/sfondo.png").length(), new File(root, "immagini/sfondo.png").length());

		Activity splash = Robolectric.buildActivity(FrmStartSplash.class).setup().get();
		ImageView img = (ImageView) splash.findViewById(R.id.imgSplash);
		// A freshly built splash decodes the downloaded image into a bitmap 320 pixels wide.
		assertEquals(320, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		// let the splash's start task end: it is one per process, and the next test's splash waits for it
		for (int i = 0; i < 30 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		Thread.sleep(700);
	}
}
