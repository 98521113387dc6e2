package com.belsaro.smartcrm.android;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (the Application from the manifest, then the launcher activity)
 * and prints the screen that waits for the user. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AppRunner runner = new AppRunner();
		runner.start();
		System.out.println("\n" + runner.describe());
	}

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}
}
