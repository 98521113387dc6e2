/*
 * Lazily creates one shared text-to-speech wrapper, built on the App instance as context, that
 * speaks text aloud. The engine reports back asynchronously through onInit, which sets Italian as
 * the language. ttsAvailable turns true only when that language is supported and has data.
 */
package com.belsaro.smartcrm.android.app;

import android.speech.tts.TextToSpeech;

import com.belsaro.android.lib.log.Log;

import java.util.Locale;

public class AppTtsProcess implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener{

	private static AppTtsProcess me = null;

	private TextToSpeech mTts = null;
	private boolean ttsAvailable = false;

	private AppTtsProcess() throws Exception{
		_init(true);
	}

	private void _init(boolean create){
		mTts = new TextToSpeech(App.getInstance(), this);
		mTts.setOnUtteranceCompletedListener(this);
		Log.println("AutoSyncProcess - " + (create? "Created" : "Initialized") + " succesfuly.");
	}

	public static AppTtsProcess getInstance(){
		if (me==null){
			try {
				// If the constructor throws, me stays null, so this call returns null and the next
				// call tries again.
				me = new AppTtsProcess();
			} catch (Exception E) {
				Log.println("AutoSyncProcess - getInstance() failed.");
				Log.printException(me, E);
			}
		}
		return me;
	}

	public void speak(String text){
		// QUEUE_FLUSH drops any utterance still queued or speaking, so only the latest text is
		// heard.
		mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	public void shutdown(){
		try {
			mTts.shutdown();
		} catch (Exception e) {}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Set preferred language to Italian.
			// Note that a language may not be available, and the result will indicate this.
			int result = mTts.setLanguage(Locale.ITALIAN);

			// Both results leave ttsAvailable false.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language data is missing or the language is not supported.
				Log.println("SpeakProcess Language is not available.");

			} else {
				ttsAvailable = true;
				Log.println("SpeakProcess init succesfull.");
			}

		} else {
			// Initialization failed.
			Log.println("SpeakProcess init error.");
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
	}
}
