package com.belsaro.smartcrm.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.gui.FrmStartSplash;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.syncserver.SyncServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The sync server stand-in (stubs/syncserver) started in-process on a free loopback port, serving a
 * copy of stubs/data that a test may change, and keeping what it receives in that copy.
 */
public class StandInServer {

	public final SyncServer server;
	public final File data;

	public StandInServer() throws IOException {
		data = Files.createTempDirectory("syncdata").toFile();
		Path from = new File("stubs/data").toPath();
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path rel = from.relativize(p);
				if (rel.startsWith("received")) continue;
				if (Files.isDirectory(p)) Files.createDirectories(data.toPath().resolve(rel));
				else Files.copy(p, data.toPath().resolve(rel));
			}
		}
		server = new SyncServer(data, new File(data, "received"));
		server.start(0);
	}

	/** The address a user types in the activation dialog. */
	public String address() {
		return server.getAddress();
	}

	/** Stores the server address and account as the activation does. */
	public void useAs(String user, String pwd) {
		AppParams.getInstance().setValue("serverurl", address() + "/smartcrmserver/syncserver");
		AppParams.getInstance().setValue("serveruser", user);
		AppParams.getInstance().setValue("serverpwd", pwd);
	}

	/** Starts the app at its login screen (the app is activated: serverurl is set). */
	public static Activity startApp(AppRunner runner) {
		Activity a = runner.start(new Intent(RuntimeEnvironment.getApplication(), FrmStartSplash.class));
		for (int i = 0; i < 10 && a instanceof FrmStartSplash; i++) a = runner.settle();	// a busy host may take longer than a settle
		return a;
	}

	/**
	 * Activated for this server with the agenda questionnaire on the device, logs in remotely as mario
	 * and waits for the sync that a new user starts: the questionnaire screen is then in front.
	 */
	public Activity openQuestionScreen(AppRunner runner) throws Exception {
		useAs("", "");
		AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().insertRecord(new Questionnaire(10027, "Agenda", "it", 1), false);
		AppDb.getInstance().getDAOFactory().getDAOQuestions().insertRecord(new Question(10027, 1, "Cliente visitato", 3, 0, 1, "", 1, "", "", "", "", "", "", "", "", "", ""), false);
		Activity login = startApp(runner);
		((EditText) login.findViewById(R.id.txtUser)).setText("mario");
		((EditText) login.findViewById(R.id.txtPwd)).setText("rossi");
		login.findViewById(R.id.home_btn_login).performClick();
		return settleAfterSync(runner);
	}

	/** Runs the app until the sync has ended and its progress screen has closed. */
	public static Activity settleAfterSync(AppRunner runner) throws InterruptedException {
		runner.settle();
		for (int i = 0; i < 100 && com.belsaro.smartcrm.android.app.AppSyncProcess.getInstance().isSyncNow(); i++) {
			Thread.sleep(100);
			runner.settle();
		}
		Thread.sleep(1600);
		return runner.settle();
	}

	/** Writes a file of the server's data folder, e.g. "tables/configtable.txt". */
	public void write(String relPath, String text) throws IOException {
		File f = new File(data, relPath);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A file the server received for a user ("answers.txt", "media/x.jpg", ...), or null. */
	public byte[] received(String user, String relPath) throws IOException {
		File f = new File(new File(new File(data, "received"), user), relPath);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	public String receivedText(String user, String relPath) throws IOException {
		byte[] b = received(user, relPath);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	public void stop() {
		server.stop();
	}
}
