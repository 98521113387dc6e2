/*
 * Sends a titled list of label/value fields to a paired Bluetooth printer on a background thread.
 * The caller builds it with the field vectors, optionally sets a BtPrintListener, then calls
 * startPrint, which reports the start and launches run on this thread. run splits the device
 * address out of the printer name and checks the adapter. It then opens an RFCOMM socket with
 * retries, writes the page in one of three byte formats picked by printerType, and reports the
 * outcome through the listener. A separate set of reflective helpers wraps BluetoothDevice pairing
 * calls for callers that need them.
 */
package com.belsaro.smartcrm.android.advancedfeatures.btprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.Vector;

public class BtPrint extends Thread {

    /**
     * Number of connect attempts; each attempt gets a new socket, and a failure on the last one
     * ends the print.
     */
    private static final int BT_CONNECT_RETRY_COUNT = 5;

    /**
     * Layout values for the printerType 2 output, written into each TEXT command in the order font
     * family, font size, x offset, y; the heights are added to a running y position.
     */
    private static final int ZEBRA_LEFT_OFFSET = 0;
    /**
     * Wrap width for field values in the printerType 2 output; labels and the title are not
     * wrapped.
     */
    private static final int ZEBRA_MAX_LINE_CHARS_COUNT = 48;

    private static final int ZEBRA_TITLE_FONT_SIZE = 2;
    private static final int ZEBRA_TITLE_INTERLINE_HEIGHT = 45;
    private static final int ZEBRA_TITLE_FONT_FAMILY = 5;

    private static final int ZEBRA_SUBTITLE_FONT_SIZE = 0;
    /**
     * Wrap width for the subtitle, applied after its whitespace has been collapsed.
     */
    private static final int ZEBRA_MAX_LINE_SUBTITLE_CHARS_COUNT = 48;
    private static final int ZEBRA_SUBTITLE_FONT_FAMILY = 7;

    /**
     * Extra gap added above each label on top of the normal line step, so fields stand apart.
     */
    private static final int ZEBRA_BLANCK_INTERLINE_HEIGHT = 14;

    private static final int ZEBRA_LABEL_FONT_SIZE = 0;
    private static final int ZEBRA_LABEL_FONT_FAMILY = 5;

    private static final int ZEBRA_NORMAL_FONT_SIZE = 0;
    private static final int ZEBRA_NORMAL_INTERLINE_HEIGHT = 28;
    private static final int ZEBRA_NORMAL_FONT_FAMILY = 7;

    /**
     * Selects which of the three output formats run writes: 1, 2 or 3.
     */
    private int printerType;
    /**
     * Display name followed by the device address in square brackets; run splits it into both
     * parts.
     */
    private String printerName;
    private String title;
    private String subTitle;
    /**
     * Parallel vectors: entry i of vLabels is printed above entry i of vData, starting at
     * startIndex, so vData needs at least as many entries as vLabels.
     */
    private Vector<String> vLabels;
    private Vector<String> vData;
    private int startIndex;

    /**
     * Default adapter captured at construction; it is null on a device without Bluetooth, which
     * run reports as unsupported.
     */
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * Optional; every callback in run is skipped while this is null.
     */
    private BtPrintListener btpl = null;

    public BtPrint(int printerType, String printerName, String title, String subTitle, Vector<String> vLabels, Vector<String> vData, int startIndex) {
        this.printerType = printerType;
        this.printerName = printerName;
        this.title = title;
        this.subTitle = subTitle;
        this.vLabels = vLabels;
        this.vData = vData;
        this.startIndex = startIndex;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    /**
     * Set this before startPrint so the listener also receives onStartBtPrint, which startPrint
     * fires at once.
     */
    public void setBtPrintListener(BtPrintListener btpl) {
        this.btpl = btpl;
    }

    /**
     * Fires onStartBtPrint on the calling thread, then starts run on a new thread; since
     * Thread.start may be called only once, each instance prints once.
     */
    public void startPrint() {
        if (btpl != null) {
            btpl.onStartBtPrint();
        }
        this.start();
    }

    public void run() {

        // Stays false unless the whole write completes without error; it is the value passed to
        // onEndBtPrint.
        boolean done = false;

        String paramPrinterName = printerName;
        String paramPrinterAddress = "";

        // For example "Desk printer [addr]" gives address "addr" and name "Desk printer". An empty
        // name leaves the address empty, which fails checkBluetoothAddress below and is reported
        // as printer not found.
        if (paramPrinterName.length() > 0) {
            int IdxStartUid = paramPrinterName.indexOf("[");
            int idxEndUid = paramPrinterName.indexOf("]");
            paramPrinterAddress = paramPrinterName.substring(IdxStartUid + 1, idxEndUid);
            paramPrinterName = paramPrinterName.substring(0, IdxStartUid).trim();
        }

        if (bluetoothAdapter == null) {

            if (btpl != null) {
                btpl.onErrorBtUnsupported();
                btpl.onEndBtPrint(done);
            }

        } else {

            if (!bluetoothAdapter.isEnabled()) {

                if (btpl != null) {
                    btpl.onErrorBtIsOff();
                    btpl.onEndBtPrint(done);
                }

            } else {


                // getRemoteDevice throws on an address that is not one (no printer chosen).
                BluetoothDevice printer = BluetoothAdapter.checkBluetoothAddress(paramPrinterAddress) ? bluetoothAdapter.getRemoteDevice(paramPrinterAddress) : null;

                if (printer == null) {

                    if (btpl != null) {
                        btpl.onErrorBtPrinterNotFound(paramPrinterName);
                        btpl.onEndBtPrint(done);
                    }

                } else {

                    // Serial Port Profile UUID
                    UUID  BPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    // Declared outside the try so the finally block can close whatever was opened.
                    BluetoothSocket socket = null;
                    PrintWriter pw = null;

                    try {

                        // Tries up to 5 times with a fresh socket each time and stops at the first
                        // successful connect. Failed attempts are only printed; the last one goes to
                        // the catch below.
                        for (int i = 0; i < BT_CONNECT_RETRY_COUNT; i++) {

                            try {

                                socket = printer.createRfcommSocketToServiceRecord(BPP);
                                socket.connect();
                                break;

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (i == BT_CONNECT_RETRY_COUNT - 1) throw ex;
                                try {
                                    // The failed socket is closed before the next attempt creates
                                    // a new one; errors from the close are ignored.
                                    socket.close();
                                } catch (Exception closeEx) {
                                }
                            }
                        }

                        // The whole label is built in memory first, because the header line needs
                        // the final height, and that is known only after every line has been
                        // placed.
                        if (printerType == 2) {

                            StringBuffer sb = new StringBuffer();

                            // Worked example: the title sits at y 20 and y becomes 65; one
                            // subtitle line at 65 leaves y at 93; one field adds 14, so its label
                            // sits at 107 (y 135) and one value line at 135 (y 163), giving a
                            // header height of 163 + 80 = 243.
                            int y = 20;

                            sb.append("TEXT " + ZEBRA_TITLE_FONT_FAMILY + " " + ZEBRA_TITLE_FONT_SIZE + " " + ZEBRA_LEFT_OFFSET + " " + y + " " + title + "\r\n");
                            y += ZEBRA_TITLE_INTERLINE_HEIGHT;

                            // Collapsing runs of whitespace, and turning null into an empty
                            // string, keeps the fixed-width wrap from spending characters on
                            // repeated blanks.
                            subTitle = removeDoubleSpace(subTitle);
                            Vector<String> vDataLines = getDataLines(subTitle, ZEBRA_MAX_LINE_SUBTITLE_CHARS_COUNT);

                            for (int iLines = 0, sLines = vDataLines.size(); iLines < sLines; iLines++) {
                                String subTitleLine = vDataLines.get(iLines);
                                sb.append("TEXT " + ZEBRA_SUBTITLE_FONT_FAMILY + " " + ZEBRA_SUBTITLE_FONT_SIZE + " " + ZEBRA_LEFT_OFFSET + " " + y + " " + subTitleLine + "\r\n");
                                y += ZEBRA_NORMAL_INTERLINE_HEIGHT;
                            }

                            // For each field...
                            for (int i = startIndex, s = vLabels.size(); i < s; i++) {

                                y += ZEBRA_BLANCK_INTERLINE_HEIGHT;
                                sb.append("TEXT " + ZEBRA_LABEL_FONT_FAMILY + " " + ZEBRA_LABEL_FONT_SIZE + " " + ZEBRA_LEFT_OFFSET + " " + y + " " + vLabels.get(i) + "\r\n");
                                y += ZEBRA_NORMAL_INTERLINE_HEIGHT;

                                // Line breaks inside a value are joined with spaces, so the value
                                // is rewrapped purely by width; a value of at most 48 characters
                                // stays one line.
                                vDataLines = getDataLines(vData.get(i).replaceAll("[\\r\\n]+", " "), ZEBRA_MAX_LINE_CHARS_COUNT);

                                for (int iLines = 0, sLines = vDataLines.size(); iLines < sLines; iLines++) {
                                    sb.append("TEXT " + ZEBRA_NORMAL_FONT_FAMILY + " " + ZEBRA_NORMAL_FONT_SIZE + " " + ZEBRA_LEFT_OFFSET + " " + y + " " + vDataLines.get(iLines) + "\r\n");
                                    y += ZEBRA_NORMAL_INTERLINE_HEIGHT;
                                }
                            }

                            sb.append("ENDML\r\n");
                            sb.append("PRINT\r\n");

                            // Label header with the total height
                            sb.insert(0, "! 0 200 200 " + (y + 80) + " 1\r\n");

                            // The buffer is sent in one write and flushed; PrintWriter does not
                            // throw on write errors, and these are picked up by checkError after
                            // the wait.
                            pw = new PrintWriter(socket.getOutputStream());
                            pw.write(sb.toString());
                            pw.flush();

                        } else if (printerType == 3){


                            // printerType 3: each text block is preceded by a three-byte mode
                            // sequence and ended with println; the stream is flushed after the
                            // header and after each field.
                            pw = new PrintWriter(socket.getOutputStream());

                            try {
                                // Pauses 200 ms after opening the stream and before the first
                                // bytes; the same pause comes before each field's flush.
                                Thread.sleep(200);
                            } catch (Exception ex) {
                            }

                            pw.write(0x1B);
                            pw.write(0x21); pw.write(0x11);
                            pw.println(title);
                            pw.flush();

                            pw.write(0x1B);
                            pw.write(0x21); pw.write(0x41);
                            pw.println(subTitle);

                            // println of "\n" writes two line ends, leaving a blank line between
                            // the subtitle and the first field.
                            pw.println("\n");
                            pw.flush();

                            pw.write(0x1B);
                            pw.write(0x21); pw.write(0x00);
                            pw.flush();

                            // For each field...
                            for (int i = startIndex, s = vLabels.size(); i < s; i++) {

                                pw.write(0x1B); pw.write(0x21); pw.write(0x08);
                                pw.println(vLabels.get(i));
                                // Values are split on "\n" only and each piece is trimmed; blank
                                // pieces are dropped, so a value made only of newlines prints just
                                // its label and the trailing empty line.
                                StringTokenizer stk = new StringTokenizer(vData.get(i), "\n");

                                while (stk.hasMoreElements()) {

                                    String data = StringUtil.trim(stk.nextString());

                                    if (data.length() > 0) {
                                        pw.write(0x1B); pw.write(0x21); pw.write(0x01);
                                        pw.println(data);
                                    }
                                }

                                pw.write(0x1B); pw.write(0x21); pw.write(0x01);
                                pw.println("");

                                try {
                                    Thread.sleep(200);
                                } catch (Exception ex) {
                                }

                                pw.flush();
                            }

                            // Five trailing line feeds end the output after the last field.
                            pw.print("\n\n\n\n\n");
                            pw.flush();

                        } else if (printerType == 1) {

                            // Same order as printerType 3 (header, then each label followed by its
                            // trimmed non-empty value lines), but with a different set of control
                            // bytes before each part.
                            pw = new PrintWriter(socket.getOutputStream());

                            try {
                                Thread.sleep(200);
                            } catch (Exception ex) {
                            }

                            pw.write(0x7);
                            pw.write(0x1);
                            pw.write(0x2);
                            pw.write(0x3);


                            pw.write(0x1B);
                            pw.write(0x51); // TITLE

                            pw.println(title);
                            pw.flush();

                            pw.write(0x1B);
                            pw.write(0x71); pw.write(0x04);
                            pw.write(0x1); // SUBTITLE


                            pw.println(subTitle);
                            pw.println("\n");
                            pw.flush();

                            pw.write(0x4);
                            pw.flush();

                            for (int i = startIndex, s = vLabels.size(); i < s; i++) {

                                pw.write(0x1); // LABEL
                                pw.println(vLabels.get(i));

                                StringTokenizer stk = new StringTokenizer(vData.get(i), "\n");

                                int count = 0;

                                while (stk.hasMoreElements()) {

                                    String data = StringUtil.trim(stk.nextString());

                                    if (data.length() > 0) {

                                        pw.write(0x4);
                                        // The first value line is printed as is and every later
                                        // one gets an extra line end; for example the lines A, B,
                                        // C come out as A, B, blank, C, blank.
                                        pw.println(data + (count > 0 ? "\n" : ""));
                                        count++;
                                    }
                                }

                                pw.write(0x4);
                                pw.println("");

                                try {
                                    Thread.sleep(200);
                                } catch (Exception ex) {
                                }

                                pw.flush();
                            }

                            pw.print("\n\n\n\n\n");
                            pw.flush();

                        }

                        // Wait before closing the connection
                        try {
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                        }

                        // PrintWriter hides IOExceptions, so checkError, which also flushes, is
                        // how a broken connection surfaces here; it is turned into the error path
                        // below.
                        if (pw != null && pw.checkError()) {
                            throw new IOException("Write to printer failed");
                        }

                        done = true;

                    } catch (Exception ex) {

                        // Every failure in the try, including a failed connect or write, is
                        // reported as printer not found, and done stays false.
                        if (btpl != null) {
                            btpl.onErrorBtPrinterNotFound(paramPrinterName);
                        }

                        Log.printException(this, ex);

                    } finally {

                        // Each close has its own try, so a failure or a null in the first one does
                        // not skip the socket close.
                        try {
                            pw.close();
                        } catch (Exception ex) {
                        }
                        try {
                            socket.close();
                        } catch (Exception ex) {
                        }
                    }

                    // Runs after the finally block, so the listener hears the end only after the
                    // socket has been closed.
                    if (btpl != null) {
                        btpl.onEndBtPrint(done);
                    }
                }
            }
        }
    }

    /**
     * Returns "" for null; otherwise it trims and replaces each run of whitespace, including tabs
     * and line breaks, with one space, e.g. " a \n  b " becomes "a b".
     */
    private String removeDoubleSpace(final String s) {

        String sRet = "";

        if (s != null) {
            sRet = s.trim().replaceAll("\\s+", " ");
        }

        return sRet;
    }

    /**
     * Returns the public method with exactly this signature, or null when the lookup fails for any
     * reason, so the static initializers below never throw from here.
     */
    private static Method getMethod(final Class cls, final String name, final Class[] parm) {

        Method m = null;

        try {
            m = cls.getMethod(name, parm);
        } catch (Exception ex) {
            m = null;
        }

        return m;
    }

    /**
     * Looked up once when the class loads; each field stays null if BluetoothDevice exposes no
     * such public method on this platform.
     */
    private static final Method _setPin = BtPrint.getMethod(BluetoothDevice.class, "setPin", new Class[] { byte[].class });
    private static final Method _setPasskey = BtPrint.getMethod(BluetoothDevice.class, "setPasskey", new Class[] { int.class });
    private static final Method _setPairingConfirmation = BtPrint.getMethod(BluetoothDevice.class, "setPairingConfirmation", new Class[] { boolean.class });


    /**
     * Invokes BluetoothDevice.setPin on the given device and returns its result. When the method
     * was not found, that is logged, the invoke fails into the catch, and the call returns false.
     */
    public boolean setPin(BluetoothDevice device, byte[] pin) {

        boolean booleanValue;

        if (_setPin == null) {
            Log.println("BluetoothDevice.setPin() method not found.");
        }

        try {
            booleanValue = (Boolean) _setPin.invoke(device, pin);
        } catch (Exception tex) {
            Log.printException(this,tex);
            booleanValue = false;
        }

        return booleanValue;
    }

    /**
     * Same pattern as setPin, for setPasskey: returns the invoked result, or false after logging
     * any failure.
     */
    public boolean setPasskey(BluetoothDevice device, int passkey) {

        boolean booleanValue;

        if (_setPasskey == null) {
            Log.println("BluetoothDevice.setPasskey() method not found.");
        }

        try {
            booleanValue = (Boolean) _setPasskey.invoke(device, passkey);
        } catch (Exception tex) {
            Log.printException(this,tex);
            booleanValue = false;
        }

        return booleanValue;
    }

    /**
     * Same pattern as setPin, for setPairingConfirmation: returns the invoked result, or false
     * after logging any failure.
     */
    public boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) {

        boolean booleanValue;

        if (_setPairingConfirmation == null) {
            Log.println("BluetoothDevice.setPairingConfirmation() method not found.");
        }

        try {
            booleanValue = (Boolean) _setPairingConfirmation.invoke(device, confirm);
        } catch (Exception tex) {
            Log.printException(this,tex);
            booleanValue = false;
        }

        return booleanValue;
    }

    /**
     * Cuts the text into fixed-width chunks and trims each one; for example 100 characters at
     * width 48 give chunks 0–47, 48–95 and 96–99, and 96 characters give exactly two chunks with
     * no empty tail.
     */
    private Vector getDataLines(String sData, int maxLineLength) {

        Vector vRet = new Vector();

        int dataLength = sData.length();

        if (dataLength > maxLineLength) {

            int completeLineCount = dataLength / maxLineLength;
            int partialLineCharsCount = dataLength % maxLineLength;

            for (int i = 0; i < completeLineCount; i++) {
                vRet.add(sData.substring(i * maxLineLength, ((i + 1) * maxLineLength)).trim());
            }
            if (partialLineCharsCount > 0) {
                vRet.add(sData.substring(completeLineCount * maxLineLength).trim());
            }

        } else {

            // Text that fits, including the empty string, comes back as one untrimmed line.
            vRet.add(sData);
        }

        return vRet;
    }
}
