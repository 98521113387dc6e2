package com.belsaro.smartcrm.android.advancedfeatures.btprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.belsaro.smartcrm.android.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

/** The two printer formats BtPrint writes to the RFCOMM socket of Robolectric's Bluetooth host. */
@RunWith(RobolectricTestRunner.class)
public class BtPrintTest {

	private final StringBuilder events = new StringBuilder();

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	/** Prints to a paired, reachable printer and returns what reached it. */
	private String print(int printerType, String title, String subTitle, String[] labels, String[] data, int startIndex) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		BtPrint bt = new BtPrint(printerType, "P1 [00:11:22:33:44:55]", title, subTitle, new Vector<>(Arrays.asList(labels)), new Vector<>(Arrays.asList(data)), startIndex);
		bt.setBtPrintListener(new BtPrintListener() {
			public void onStartBtPrint() { events.append("start;"); }
			public void onEndBtPrint(boolean success) { events.append("end ").append(success).append(';'); }
			public void onErrorBtUnsupported() { events.append("unsupported;"); }
			public void onErrorBtIsOff() { events.append("off;"); }
			public void onErrorBtPrinterNotFound(String name) { events.append("notfound ").append(name).append(';'); }
		});
		bt.startPrint();
		InputStream in = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		bt.join();
		return out.toString("UTF-8");
	}

	/** Type 2 (Zebra CPCL): positioned TEXT lines, subtitle spaces collapsed, 48-character wrapping, fields from startIndex, height in the header. */
	@Test
	public void zebraLabel() throws Exception {
		String digits = "012345678901234567890123456789012345678901234567890123456789";
		String out = print(2, "Rapportino", "  Cliente \n  Rossi ", new String[] { "Chiave", "Note" }, new String[] { "K1", digits }, 1);
		assertEquals("! 0 200 200 271 1\r\n"
				+ "TEXT 5 2 0 20 Rapportino\r\n"
				+ "TEXT 7 0 0 65 Cliente Rossi\r\n"
				+ "TEXT 5 0 0 107 Note\r\n"
				+ "TEXT 7 0 0 135 012345678901234567890123456789012345678901234567\r\n"
				+ "TEXT 7 0 0 163 890123456789\r\n"
				+ "ENDML\r\nPRINT\r\n", out);
		assertEquals("start;end true;", events.toString());
	}

	/** Type 3: escape-prefixed text lines; data split on newlines, trimmed, blank lines dropped. */
	@Test
	public void escapeTextFormat() throws Exception {
		String out = print(3, "Ordine", "Cliente Rossi", new String[] { "Chiave", "Articoli" }, new String[] { "K1", " Pasta \n\n  Riso\n" }, 1);
		assertEquals("\u001b!\u0011Ordine\n"
				+ "\u001b!\u0041Cliente Rossi\n\n\n"
				+ "\u001b!\u0000"
				+ "\u001b!\u0008Articoli\n"
				+ "\u001b!\u0001Pasta\n"
				+ "\u001b!\u0001Riso\n"
				+ "\u001b!\u0001\n"
				+ "\n\n\n\n\n", out);
		assertEquals("start;end true;", events.toString());
	}
}
