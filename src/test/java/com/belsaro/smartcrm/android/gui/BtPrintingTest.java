/*
 * Tests the printer chooser on FrmConfig and printing from the post-save summary dialog and from
 * FrmRecordDetail, using Robolectric's Bluetooth shadows. pair registers a bonded device on the
 * default adapter and switches the adapter on. The app then finds the printer by the "name [MAC]"
 * string held in the printerid parameter. printed reads back what the app wrote through the shadow
 * RFCOMM socket. Error cases switch the adapter off, make connects throw, clear the printer id or
 * mark Bluetooth unsupported, and expect a toast for each.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Choosing the Bluetooth printer and printing over Robolectric's Bluetooth host (adapter, paired devices, RFCOMM socket). */
@RunWith(RobolectricTestRunner.class)
public class BtPrintingTest {

	/**
	 * Printer id in the "name [MAC]" form the chooser writes into txtPrinter and the printerid
	 * parameter holds. It must match a device registered by pair.
	 */
	private static final String ZEBRA = "Zebra QL [00:11:22:33:44:55]";

	private final AppRunner runner = new AppRunner();

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	/** Pairs a device with this name and address; the adapter is on. */
	static BluetoothDevice pair(String name, String mac) {
		// The default adapter is switched on here, so a test that needs Bluetooth off must turn it
		// off after pairing.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice d = adapter.getRemoteDevice(mac);
		shadowOf(d).setName(name);
		// Copies the bonds already set so earlier pairings remain, as pickerListsPairedPrinters
		// pairs two devices one after the other.
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(d);
		shadowOf(adapter).setBondedDevices(bonded);
		return d;
	}

	/** The RFCOMM socket the app opens to this device. */
	static BluetoothSocket socket(BluetoothDevice printer) throws IOException {
		// printed and printErrorsAreShown reach the device's socket through this call, always with
		// this fixed service UUID.
		return printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/** Everything written to the printer, read until the app closes the socket. */
	static String printed(BluetoothDevice printer) throws IOException {
		// The sink of the shadow socket yields the bytes the app wrote to its output stream.
		InputStream in = shadowOf(socket(printer)).getOutputStreamSink();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at end of stream, so this blocks until
		// the app closes its side; call it only after Print has been pressed.
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		// Decoded as UTF-8 so accented text, such as Città in recordDetailIsPrinted, compares
		// equal.
		return out.toString("UTF-8");
	}

	/** FrmConfig's printer button lists the paired devices as "name [MAC]"; OK puts the checked one into the field. */
	@Test
	public void pickerListsPairedPrinters() {
		FrmConfig config = (FrmConfig) runner.start(new Intent(RuntimeEnvironment.getApplication(), FrmConfig.class));
		config.findViewById(R.id.btnSelectPrinter).performClick();
		// With nothing paired, the button shows a message instead of a list, and the negative
		// button closes it before any pairing.
		assertTrue(runner.describe(), runner.describe().contains(config.getString(R.string.msgBTNoPrinterPaired)));
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		pair("Zebra QL", "00:11:22:33:44:55");
		pair("Stampante B", "66:77:88:99:AA:BB");
		config.findViewById(R.id.btnSelectPrinter).performClick();
		String screen = runner.describe();
		// Each row shows name and MAC on two lines, while the radio button's tag holds them on one
		// line with a space, the form that ends up in the field.
		assertTrue(screen, screen.contains("Zebra QL\n[00:11:22:33:44:55]") && screen.contains("Stampante B\n[66:77:88:99:AA:BB]"));
		AlertDialog dlg = (AlertDialog) AppRunner.dialog();
		RadioButton b = (RadioButton) dlg.findViewById(R.id.mainLayout).findViewWithTag("Stampante B [66:77:88:99:AA:BB]");
		b.performClick();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The chosen printer reaches txtPrinter only after the queued work runs.
		runner.settle();
		assertEquals("Stampante B [66:77:88:99:AA:BB]", ((EditText) config.findViewById(R.id.txtPrinter)).getText().toString());
	}

	/**
	 * Stores the printer settings and builds an agenda questionnaire whose condition carries the
	 * |PS:title/subtitle| summary and whose only question is flagged |P|. It answers that question
	 * with ABC-123 and saves, then returns the summary dialog that saving shows.
	 */
	private AlertDialog saveWithSummary(String printerId, int printerType) throws Exception {
		AppParams.getInstance().setValue("printerid", printerId);
		AppParams.getInstance().setValue("printertype", printerType);
		Collections.questionnaire(Collections.AGENDA, "Visita", "|PS:Rapportino/Cliente Rossi|",
				Collections.q(Collections.AGENDA, 1, "Codice?", 3, 0, 0, "", "|P|", "", "", "", "", "", ""));
		FrmQuestion f = Collections.open(runner);
		((EditText) f.findViewById(R.id.txtInput)).setText("ABC-123");
		Collections.menu(runner, f, R.string.save);
		return (AlertDialog) AppRunner.dialog();
	}

	/** |PS:title/subtitle|: after saving, Print sends title, subtitle, label and answer to the stored Zebra printer; OK starts the agenda again. */
	@Test
	public void summaryIsPrintedAfterSave() throws Exception {
		BluetoothDevice printer = pair("Zebra QL", "00:11:22:33:44:55");
		// Printer type 2 here; recordDetailIsPrinted uses type 3.
		AlertDialog dlg = saveWithSummary(ZEBRA, 2);
		String screen = runner.describe();
		assertTrue(screen, screen.contains(dlg.getContext().getString(R.string.msgPrintDataCollectionSummary)));

		dlg.findViewById(R.id.btnPrint).performClick();
		// Print is disabled while the job runs. printed blocks until the socket closes, and only
		// after settle is the button enabled again.
		assertTrue(!dlg.findViewById(R.id.btnPrint).isEnabled());
		String out = printed(printer);
		assertTrue(out, out.contains("Rapportino") && out.contains("Cliente Rossi") && out.contains("Codice?") && out.contains("ABC-123"));
		runner.settle();
		assertTrue(dlg.findViewById(R.id.btnPrint).isEnabled());

		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Collections.settle(runner);
		// OK closes the summary and starts the agenda over, so the first question's input is empty
		// again.
		assertTrue(AppRunner.dialog() == null);
		assertEquals("", ((EditText) Collections.view((FrmQuestion) runner.top(), R.id.txtInput)).getText().toString());
	}

	private void printAndSettle(AlertDialog dlg) {
		dlg.findViewById(R.id.btnPrint).performClick();
		runner.settle();
	}

	/** Bluetooth off, a printer that does not answer, no printer chosen, no Bluetooth at all: a message each, and Print again. */
	@Test
	public void printErrorsAreShown() throws Exception {
		BluetoothDevice printer = pair("Zebra QL", "00:11:22:33:44:55");
		AlertDialog dlg = saveWithSummary(ZEBRA, 2);
		Activity a = runner.top();

		// Every case below reuses the same summary dialog, each time checking that a message
		// appears and Print can be pressed again.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		printAndSettle(dlg);
		assertEquals(a.getString(R.string.msgBTOff), ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.findViewById(R.id.btnPrint).isEnabled());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// the printer does not answer: every connect fails
		shadowOf(socket(printer)).setConnectException(new IOException("spenta"));
		socket(printer).close();
		printAndSettle(dlg);
		// The message takes the printer's name from the stored id.
		assertEquals("Stampante Bluetooth Zebra QL non trovata.", ShadowToast.getTextOfLatestToast());

		AppParams.getInstance().setValue("printerid", "");
		printAndSettle(dlg);
		// With printerid empty the message is built the same way, leaving two spaces where the
		// name would be.
		assertEquals("Stampante Bluetooth  non trovata.", ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.findViewById(R.id.btnPrint).isEnabled());

		// Bluetooth reported as unsupported gives its own message, distinct from the adapter being
		// off.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		printAndSettle(dlg);
		assertEquals(a.getString(R.string.msgBTUnsupported), ShadowToast.getTextOfLatestToast());
	}

	/** FrmRecordDetail's print button sends the record (from its second field) in the other printer format. */
	@Test
	public void recordDetailIsPrinted() throws Exception {
		BluetoothDevice printer = pair("MyPrint", "00:11:22:33:44:66");
		AppParams.getInstance().setValue("printerid", "MyPrint [00:11:22:33:44:66]");
		AppParams.getInstance().setValue("printertype", 3);
		ADAOFactory f = AppDb.getInstance().getDAOFactory();
		// Definition CLIENTI has title Scheda cliente, subtitle Zona nord and field labels Codice,
		// Ragione sociale and Città. The record below fills those fields with C001, Rossi Srl and
		// Milano.
		f.getDAOTabGenDef().insertRecord(new TabGenDef("CLIENTI", "Clienti", 0, 0, 0, "Scheda cliente", "Zona nord", 1, "Codice", "Ragione sociale", "Città",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), false);
		f.getDAOTabGen().insertRecord(new TabGen("CLIENTI", "C001", "C001", "Rossi Srl", "Milano", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), false);
		Collections.questionnaire(Collections.AGENDA, "Visita", "", Collections.q(1, "Note?", 3));
		FrmQuestion fq = Collections.open(runner);
		fq.showDetail("CLIENTI", "C001");
		// settle returns the activity on top, which must be the record detail opened by
		// showDetail.
		Activity detail = runner.settle();
		assertTrue(detail instanceof FrmRecordDetail);

		detail.findViewById(R.id.btnPrintDetail).performClick();
		// The start toast shows at once, before the printout has been read.
		assertEquals(detail.getString(R.string.msgBTStartPrint), ShadowToast.getTextOfLatestToast());
		String out = printed(printer);
		// Title, subtitle and the second and third fields with their labels are printed, while the
		// first field's label Codice and its value C001 are left out.
		assertTrue(out, out.contains("Scheda cliente") && out.contains("Zona nord") && out.contains("Ragione sociale") && out.contains("Rossi Srl")
				&& out.contains("Città") && out.contains("Milano") && !out.contains("Codice") && !out.contains("C001"));
		runner.settle();
		// Once the job has ended and the app has settled, the detail's print button is usable
		// again.
		assertTrue(detail.findViewById(R.id.btnPrintDetail).isEnabled());
	}
}
