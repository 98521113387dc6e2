package com.belsaro.smartcrm.android.gui;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.gui.model.FrmModel;

import java.util.Arrays;

/**
 * Waits for an NFC tag and returns its value in the extra "nfcvalue": the text of its first NDEF
 * text record, else the tag id in hex.
 */
public class FrmNfcReader extends FrmModel {

	public static final String KEY_EXTRA_NFC_VALUE = "nfcvalue";

	private NfcAdapter nfcAdapter = null;
	private TextView txtScanNfcMessage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_nfc_reader);

		txtScanNfcMessage = (TextView)findViewById(R.id.txtScanNfcMessage);
		txtScanNfcMessage.setText(R.string.msgScanNfc);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// While this screen is in front every tag comes to onNewIntent.
		if (nfcAdapter != null) {
			Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, 0), null, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		String value = null;
		try {
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null && rawMsgs.length > 0) {
				value = getText(((NdefMessage)rawMsgs[0]).getRecords()[0]);
			}
			if (value == null) {
				Tag tag = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				value = StringUtil.getHexString(tag.getId());
			}
		} catch (Exception e) {
			Log.printException(this, e);
		}

		if (value == null) {
			txtScanNfcMessage.setText(R.string.msgNfcReadingError);
			return;
		}
		Intent result = new Intent();
		result.putExtra(KEY_EXTRA_NFC_VALUE, value);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * The text of a well-known text record: a status byte (bit 7 UTF-16, bits 0-5 the language
	 * code's length), the language code, then the text. Null for any other record.
	 */
	private String getText(NdefRecord record) throws Exception {
		if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
			return null;
		}
		byte[] payload = record.getPayload();
		String encoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
		int languageLength = payload[0] & 0x3F;
		return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, encoding);
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
	}
}
