package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.PreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/** Barcode scanner and NFC tag into the focused field of a question. */
@RunWith(RobolectricTestRunner.class)
public class FrmQuestionCaptureTest {

	private final AppRunner runner = new AppRunner();

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	private static Question text(int idd, String desc, String flags) {
		return Collections.q(Collections.AGENDA, idd, desc, 3, 0, 0, "", flags, "", "", "", "", "", "");
	}

	private static View shown(FrmQuestion f, int id) {
		return ((ViewFlipper) f.findViewById(R.id.mainViewFlipper)).getCurrentView().findViewById(id);
	}

	private static String field(FrmQuestion f, int id) {
		return ((TextView) shown(f, id)).getText().toString();
	}

	/**
	 * Taps the barcode button: the scanner (the stand-in, a camera device) starts and comes back
	 * without a scan; then hands back what a scanner returns, as Android would, to the screen whose
	 * field has the focus (Robolectric's Activity.getCurrentFocus only reports what it is told).
	 */
	private void scan(FrmQuestion f, int button, String... codes) {
		shown(f, button).performClick();
		runner.settle();
		ArrayList<String> formats = new ArrayList<>();
		for (String c : codes) formats.add("EAN_13");
		Intent data = new Intent().putStringArrayListExtra("SCAN_RESULT", new ArrayList<>(Arrays.asList(codes)))
				.putStringArrayListExtra("SCAN_RESULT_FORMAT", formats);
		shadowOf(f).setCurrentFocus(f.getWindow().getCurrentFocus());
		shadowOf(f).receiveResult(new Intent(f, CaptureActivity.class).setAction("com.google.zxing.client.android.SCAN"), Activity.RESULT_OK, data);
		runner.settle();
	}

	/** |BC|: the scanner gets the question's options and its code goes into the field. */
	@Test
	public void barcodeGoesIntoTheField() throws Exception {
		Collections.questionnaire(Collections.AGENDA, "Visita", "", text(1, "Codice articolo?", "|BC|CF|"), text(2, "Note?", ""));
		FrmQuestion f = Collections.open(runner);
		scan(f, R.id.imgTakeBarcode, "8001234567890");
		assertTrue(PreferencesManager.getInstance().getCapturePreferences().getBoolean("preferences_front_camera_mode", false));
		assertEquals("Codice articolo?", Collections.question(f));
		assertEquals("8001234567890", field(f, R.id.txtInput));
	}

	/** Several codes are joined "(A) (B)"; a code ending in [NEXT] is written without it and moves on. */
	@Test
	public void barcodeJoinsCodesAndNextAdvances() throws Exception {
		Collections.questionnaire(Collections.AGENDA, "Visita", "", text(1, "Colli?", "|BO|"), text(2, "Lotto?", "|BO|"), text(3, "Note?", ""));
		FrmQuestion f = Collections.open(runner);
		scan(f, R.id.imgTakeBarcode, "111", "222");
		assertEquals("(111) (222)", field(f, R.id.txtInput));
		Collections.menu(runner, f, R.string.nextMenu);
		scan(f, R.id.imgTakeBarcode, "L-77[NEXT]");
		assertEquals("Note?", Collections.question(f));
		Collections.menu(runner, f, R.string.previousMenu);
		assertEquals("L-77", field(f, R.id.txtInput));
	}

	/** A lookup's barcode button puts the code into the search field and runs the search on it. */
	@Test
	public void lookupBarcodeRunsTheSearch() throws Exception {
		ADAOFactory db = AppDb.getInstance().getDAOFactory();
		db.getDAOTabGenDef().insertRecord(new TabGenDef("PROD", "PROD", 0, 0, 0, "", "", 1, "Prodotto", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), false);
		db.getDAOTabGen().insertRecord(new TabGen("PROD", "P1", "Pasta 8001", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), false);
		db.getDAOTabGen().insertRecord(new TabGen("PROD", "P2", "Riso 8002", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), false);
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Prodotto?", 12, 0, 0, "", "|BC|", "PROD", "", "", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		scan(f, R.id.btnSearchBarcode, "8002");
		assertEquals("8002", field(f, R.id.txtSearch));
		LinearLayout rows = (LinearLayout) shown(f, R.id.linearLayoutResult);
		assertEquals(1, rows.getChildCount());
		assertEquals("Riso 8002", ((TextView) rows.getChildAt(0).findViewById(R.id.itemValue)).getText().toString());
	}

	/** Taps the NFC button and returns the reader screen, with Robolectric's NFC host on. */
	private Activity openNfcReader(FrmQuestion f) {
		shown(f, R.id.imgTakeNfc).performClick();
		return runner.settle();
	}

	/** Delivers a tag intent to the reader as the foreground dispatch would. */
	private void discover(FrmQuestion f, Activity reader, Bundle tagExtras) {
		Intent pending = shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(reader)).getIntent()).getSavedIntent();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(reader, new Intent(pending).putExtras(tagExtras));
		shadowOf(f).setCurrentFocus(f.getWindow().getCurrentFocus());
		runner.settle();
	}

	private FrmQuestion openNfcQuestion() throws Exception {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Collections.questionnaire(Collections.AGENDA, "Visita", "", text(1, "Tag dell'impianto?", "|NF|"));
		return Collections.open(runner);
	}

	/** |NF|: FrmNfcReader asks for the tag; a tag without NDEF text gives its id in hex. */
	@Test
	public void nfcTagIdGoesIntoTheField() throws Exception {
		FrmQuestion f = openNfcQuestion();
		Activity reader = openNfcReader(f);
		assertTrue(reader instanceof FrmNfcReader);
		assertTrue(runner.describe(), runner.describe().contains(reader.getString(R.string.msgScanNfc)));

		Bundle tag = new Bundle();
		tag.putParcelable(NfcAdapter.EXTRA_TAG, Tag.createMockTag(new byte[] { 0x04, (byte) 0xA2, 0x1F }, new int[0], new Bundle[0], 0L));
		discover(f, reader, tag);
		assertEquals(f, runner.top());
		assertEquals("04a21f", field(f, R.id.txtInput));
	}

	/** An intent without tag shows msgNfcReadingError and the reader waits; an NDEF text record gives its text. */
	@Test
	public void nfcReadsNdefTextOrShowsError() throws Exception {
		FrmQuestion f = openNfcQuestion();
		Activity reader = openNfcReader(f);
		discover(f, reader, new Bundle());
		assertEquals(reader, runner.top());
		assertTrue(runner.describe(), runner.describe().contains(reader.getString(R.string.msgNfcReadingError)));

		Bundle ndef = new Bundle();
		ndef.putParcelableArray(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { new NdefMessage(NdefRecord.createTextRecord("it", "Caldaia 7")) });
		discover(f, reader, ndef);
		assertEquals("Caldaia 7", field(f, R.id.txtInput));
	}
}
