/*
 * Drives the app from its launcher intent through the splash to the question screen, and from
 * there into settings. agenda() seeds questionnaire 10027 with one question and a server URL, and
 * each test picks the login type before starting. The splash is settled until another activity is
 * on top. loginStarted drains the queue of started activities to see whether the login screen was
 * launched. In settings, row 1 toggles logintype, which confirm stores and cancel discards. Row 3
 * returns to the question screen with the server URL dialog.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.Questionnaire;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final AppRunner runner = new AppRunner();

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	private static void agenda() throws Exception {
		AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().insertRecord(new Questionnaire(10027, "Agenda", "it", 1), false);
		AppDb.getInstance().getDAOFactory().getDAOQuestions().insertRecord(new Question(10027, 1, "Appuntamento?", 3, 0, 1, "", 0, "", "", "", "", "", "", "", "", "", ""), false);
		AppParams.getInstance().setValue("serverurl", "http://127.0.0.1:1/smartcrmserver/syncserver");
	}

	/** True if the app started the login screen since the last call. */
	private static boolean loginStarted() {
		boolean login = false;
		// Drains the queue, so a later call only sees activities started after this one. The flag
		// stays true once any intent names FrmLogin.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			login |= i.getComponent() != null && i.getComponent().getClassName().equals(FrmLogin.class.getName());
		}
		return login;
	}

	/** Clicks the row of a preference as the user taps it (0 and 2 are the category headers). */
	private static void tap(SettingsActivity settings, int position) {
		ListView list = settings.getListView();
		// Builds the row's view from the adapter so the click reaches the preference as a real tap
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Starts the app from its launcher entry; the splash waits a second in the background before it moves on. */
	private Activity startApp(Intent launch) {
		Activity top = runner.start(launch);
		// Settles at most five times. If the splash is still on top, it is returned and the
		// caller's instanceof check fails.
		for (int i = 0; i < 5 && top instanceof FrmStartSplash; i++) {
			top = runner.settle();
		}
		return top;
	}

	private Activity startApp() {
		return startApp(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	private SettingsActivity openSettings(Activity question) {
		question.findViewById(R.id.config).performClick();
		// Settling returns the new top activity; the cast throws if the config button opened
		// anything other than SettingsActivity.
		return (SettingsActivity) runner.settle();
	}

	@Test
	public void splashWithoutLoginOpensTheQuestionnaire() throws Exception {
		agenda();
		// With login type 3 the splash goes straight to the questionnaire, and no login screen is
		// started.
		AppParams.getInstance().setValue("logintype", 3);
		Activity top = startApp();
		assertTrue(runner.describe(), top instanceof FrmQuestion);
		assertFalse(loginStarted());
		assertEquals(10027, AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq());
		assertTrue(runner.describe(), runner.describe().contains("Appuntamento?"));
	}

	@Test
	public void splashWithExternalIdqOpensTheQuestionnaire() throws Exception {
		agenda();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The questionnaire id is passed as the string extra externalidq, and logintype is not
		// set.
		Activity top = startApp(launch.putExtra("externalidq", "10027"));
		assertTrue(runner.describe(), top instanceof FrmQuestion);
		assertFalse(loginStarted());
	}

	@Test
	public void settingsStoreLoginTypeAndAskForActivation() throws Exception {
		agenda();
		AppParams.getInstance().setValue("logintype", 3);
		Activity question = startApp();
		SettingsActivity settings = openSettings(question);
		assertTrue(((CheckBoxPreference) settings.findPreference("logintype")).isChecked());

		// Row 1 is the logintype checkbox. Tapping it clears the check that type 3 set, and
		// confirm then saves 0.
		tap(settings, 1);
		settings.findViewById(R.id.confirm).performClick();
		runner.settle();
		assertEquals(0, AppParams.getInstance().getIntValue("logintype"));

		settings = openSettings(question);
		// Row 3 closes settings onto the question screen and opens a dialog containing the
		// serverUrl field.
		tap(settings, 3);
		Activity top = runner.settle();
		assertTrue(top instanceof FrmQuestion);
		assertTrue(AppRunner.dialog().findViewById(R.id.serverUrl) != null);
	}

	@Test
	public void cancelledSettingsDoNotChangeTheNextStart() throws Exception {
		agenda();
		AppParams.getInstance().setValue("logintype", 3);
		Activity question = startApp();
		SettingsActivity settings = openSettings(question);
		tap(settings, 1);
		settings.findViewById(R.id.cancel).performClick();
		runner.settle();
		// Cancel discards the cleared checkbox, so the stored value is still 3.
		assertEquals(3, AppParams.getInstance().getIntValue("logintype"));

		// Next start: the splash takes over what the settings screen left
		Activity top = startApp();
		assertEquals(3, AppParams.getInstance().getIntValue("logintype"));
		assertTrue(runner.describe(), top instanceof FrmQuestion);
	}
}
