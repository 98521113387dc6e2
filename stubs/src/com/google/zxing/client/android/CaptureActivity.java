// Stand-in for zxing's camera scanner CaptureActivity: there is no camera scanning here. It takes the
// PREFERENCES extra into PreferencesManager, as the scanner would, and returns RESULT_CANCELED without a scan.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable prefs = getIntent() != null ? getIntent().getSerializableExtra("PREFERENCES") : null;
		if (prefs instanceof CapturePreferences) {
			PreferencesManager.getInstance().setCapturePreferences((CapturePreferences) prefs);
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
