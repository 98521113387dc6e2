/*
 * Drives the configuration screen through the dashboard's options menu and checks it against the
 * shared AppParams store. Settings written before the screen opens must show up as checked radio
 * buttons and as field text. The Save menu item must write the edited values back and close the
 * screen. A second test stores values that break the location and sync rules, then expects Save to
 * show one toast per broken rule, keep the screen open and leave the store unchanged.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.app.AppParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmConfigTest {

	private final AppRunner runner = new AppRunner();

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	/**
	 * Finds the options-menu item whose title equals the localized string for titleId and passes
	 * it to the activity, as a user tap would. Matching is by text, so changing a string's wording
	 * breaks the lookup. The first match wins, and a missing title fails the test with the label
	 * that was looked for.
	 */
	private static void select(Activity a, int titleId) {
		Menu menu = shadowOf(a).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(a.getString(titleId))) {
				a.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + a.getString(titleId));
	}

	/** The dashboard's menu opens the configuration. */
	private FrmConfig openConfig() {
		Activity dash = runner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), FrmDataCollectionChoice.class.getName()));
		select(dash, R.string.configMenu);
		// Selecting the menu item only asks for the new screen. settle lets that screen start, and
		// the cast fails at once if any screen other than the configuration comes up.
		return (FrmConfig) runner.settle();
	}

	@Test
	public void showsAndSavesTheStoredSettings() {
		AppParams p = AppParams.getInstance();
		p.setValue("serverurl", "http://srv.example/smartcrmserver/syncserver");
		p.setValue("remotelogin", 1);
		p.setValue("serveruser", "mario");
		p.setValue("serverpwd", "rossi");
		p.setValue("logintype", 2);
		p.setValue("synctype", 2);
		p.setValue("syncinterval", 300);
		p.setValue("requestsyncconfirm", 1);
		p.setValue("printerid", "Zebra QL [00:11:22:33:44:55]");
		p.setValue("printertype", 2);

		FrmConfig config = openConfig();
		String screen = runner.describe();
		// The screen description marks checked choices with "[x] ". So each assertion ties a
		// stored code to its radio button: logintype 2, synctype 2 and printertype 2 each select
		// the option checked here.
		assertTrue(screen, screen.contains("[x] " + config.getString(R.string.numericUser)));
		assertTrue(screen, screen.contains("[x] " + config.getString(R.string.syncautoendcollectionno)));
		assertTrue(screen, screen.contains("[x] " + config.getString(R.string.printTypeZebra)));
		assertTrue(screen, screen.contains("http://srv.example/smartcrmserver/syncserver") && screen.contains("300"));
		// The user field shows "--" rather than the stored user name, yet Save still keeps the
		// stored name, as the later assertions show.
		assertEquals("--", ((EditText) config.findViewById(R.id.txtUser)).getText().toString());

		// The picker opens; cancelling it keeps the printer
		config.findViewById(R.id.btnSelectPrinter).performClick();
		assertTrue(runner.describe(), runner.describe().contains(config.getString(R.string.printerDialogPickerTitle)));
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Zebra QL [00:11:22:33:44:55]", ((EditText) config.findViewById(R.id.txtPrinter)).getText().toString());

		// Switching the printer type is the only edit. After Save, printertype reads 1, while
		// every other setting asserted below keeps the value stored at the start.
		config.findViewById(R.id.rbPrintTypeCustomSprint).performClick();
		select(config, R.string.save);
		assertEquals(config.getString(R.string.msgConfDataSaved), ShadowToast.getTextOfLatestToast());
		assertTrue(config.isFinishing());
		assertEquals(1, p.getIntValue("printertype"));
		assertEquals("Zebra QL [00:11:22:33:44:55]", p.getStringValue("printerid"));
		assertEquals("mario", p.getStringValue("serveruser"));
		assertEquals("rossi", p.getStringValue("serverpwd"));
		assertEquals(1, p.getIntValue("requestsyncconfirm"));
		assertEquals(300, p.getIntValue("syncinterval"));
		assertEquals(2, p.getIntValue("logintype"));
	}

	@Test
	public void saveRefusesWrongIntervals() {
		AppParams p = AppParams.getInstance();
		// Three rules are broken at once. A validity of 60 seconds is not greater than the
		// location interval of 60, an accuracy of 0 counts as missing, and a sync interval of 0 is
		// refused while synctype is 2.
		p.setValue("loctype", 1);
		p.setValue("locints", 60);
		p.setValue("locpositionvalidsec", 60);
		p.setValue("locpositionaccuracymeters", 0);
		p.setValue("synctype", 2);
		p.setValue("syncinterval", 0);
		p.setValue("printertype", 2);

		FrmConfig config = openConfig();
		config.findViewById(R.id.rbPrintTypeCustomSprint).performClick();
		select(config, R.string.save);
		assertTrue(ShadowToast.showedToast(config.getString(R.string.msgConfValidityGreaterThenLocInterval)));
		assertTrue(ShadowToast.showedToast(config.getString(R.string.msgConfAccurancyRequired)));
		assertTrue(ShadowToast.showedToast(config.getString(R.string.msgSyncIntervalRequired)));
		// Validation blocks the save. No saved toast appears, the screen stays open, and
		// printertype keeps 2 despite the radio click.
		assertFalse(ShadowToast.showedToast(config.getString(R.string.msgConfDataSaved)));
		assertFalse(config.isFinishing());
		assertEquals(2, p.getIntValue("printertype"));
	}
}
