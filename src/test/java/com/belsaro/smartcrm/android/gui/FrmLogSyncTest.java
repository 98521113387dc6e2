/*
 * Runs two syncs with StandInServer, the first on the way to the question screen and the second
 * with a wrong password. It then opens the sync log, checks the order of its entries, and checks
 * that the log's menu clears them.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync log screen after a sync with the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FrmLogSyncTest {

	private final AppRunner runner = new AppRunner();
	private StandInServer srv;

	@After
	public void tearDown() {
		srv.stop();
		AppRunner.shutDown();
	}

	@Test
	public void showsEachSyncAndItsMenuClearsThem() throws Exception {
		srv = new StandInServer();
		// Reaches the question screen through a first sync. useAs then sets a wrong password, so
		// the next sync, started from that screen's button, is refused.
		srv.openQuestionScreen(runner);
		srv.useAs("mario", "sbagliata");
		runner.top().findViewById(R.id.synchronize).performClick();
		StandInServer.settleAfterSync(runner);

		FrmLogSync log = (FrmLogSync) runner.start(new Intent(RuntimeEnvironment.getApplication(), FrmLogSync.class));
		String text = ((TextView) log.findViewById(R.id.txtLog)).getText().toString();
		assertTrue(text, text.indexOf(log.getString(R.string.msgSyncEndNoOk)) >= 0);
		// Newest entries come first: the failed sync's end, then its login error, then the end of
		// the earlier successful sync.
		assertTrue(text, text.indexOf(log.getString(R.string.msgSyncLoginError)) > text.indexOf(log.getString(R.string.msgSyncEndNoOk)));
		assertTrue(text, text.indexOf(log.getString(R.string.msgSyncEndOk)) > text.indexOf(log.getString(R.string.msgSyncLoginError)));

		// The first menu item clears the log, which then holds only the empty-log sentence.
		log.onOptionsItemSelected(shadowOf(log).getOptionsMenu().getItem(0));
		assertEquals("Nessuna sincronizzazione effettuata dall'ultimo avvio di Mdc.", ((TextView) log.findViewById(R.id.txtLog)).getText().toString());
	}
}
