package com.belsaro.smartcrm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belsaro.smartcrm.android.app.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would under Robolectric: the launcher activity from the manifest, then
 * every activity the app starts, with results handed back to the activity below, while the main
 * looper and the background threads run, until the screen waits for the user.
 */
public class AppRunner {

	private static final long QUIET_MS = 1300;
	private static final long MAX_MS = 20000;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();

	/** The runner of the test that runs: shutDown pauses its screen in front. */
	private static AppRunner current;

	public AppRunner() {
		current = this;
	}

	/** Starts the app's own launcher entry (the one under the application's label), and runs until the screen waits. */
	public Activity start() {
		return start(launchIntent());
	}

	private static Intent launchIntent() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo ri : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			if (ri.activityInfo.labelRes == 0) {
				return main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
			}
		}
		throw new IllegalStateException("no launcher entry under the application's label");
	}

	public Activity start(Intent intent) {
		push(intent, -1);
		return settle();
	}

	/** Creates the launcher activity and shows it, without running what it starts. */
	public Activity launch() {
		push(launchIntent(), -1);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the looper and follows started and finished activities until nothing changes for a while. */
	public Activity settle() {
		long quietSince = System.currentTimeMillis();
		long start = quietSince;
		while (System.currentTimeMillis() - quietSince < QUIET_MS && System.currentTimeMillis() - start < MAX_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (step()) {
				quietSince = System.currentTimeMillis();
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		return top();
	}

	private boolean step() {
		boolean changed = false;
		Activity top = top();
		if (top != null) {
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null) {
				push(next.intent, next.requestCode);
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				ActivityController<? extends Activity> c = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				try { c.pause().stop().destroy(); } catch (Exception e) { }
				if (i > 0 && i == stack.size() && requestCode >= 0) {
					Activity parent = stack.get(i - 1).get();
					shadowOf(parent).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (i == stack.size() && !stack.isEmpty()) {
					ActivityController<? extends Activity> parent = stack.get(stack.size() - 1);
					if (!parent.get().isFinishing()) {
						parent.restart().resume();
					}
				}
				changed = true;
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty() && !top().isFinishing()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(cls, intent));
			requestCodes.add(requestCode);
			stack.get(stack.size() - 1).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The dialog in front, if any. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return (d != null && d.isShowing()) ? d : null;
	}

	/** Activity name, the visible texts of the screen, the dialog in front and the last toast. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("Schermata: ").append(a == null ? "nessuna" : a.getClass().getSimpleName()).append('\n');
		if (a != null) {
			if (a.getActionBar() != null && a.getActionBar().getSubtitle() != null) {
				sb.append("  [barra] ").append(a.getActionBar().getSubtitle()).append('\n');
			}
			texts(a.getWindow().getDecorView(), sb, "  ");
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("Finestra di dialogo:\n");
			texts(d.getWindow().getDecorView(), sb, "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("Messaggio: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && !(v instanceof Button)) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && ((TextView) v).getHint() != null) {
				t = "(" + ((TextView) v).getHint() + ")";
			}
			if (t.length() > 0) {
				sb.append(indent).append(t).append('\n');
			}
		} else if (v instanceof CompoundButton) {
			sb.append(indent).append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(((Button) v).getText()).append('\n');
		} else if (v instanceof Button) {
			sb.append(indent).append("[pulsante] ").append(((Button) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb, indent);
			}
		}
	}

	/**
	 * Closes the app's database and forgets its process-wide singletons, which outlive one test in
	 * Robolectric's class loader, so that the next test starts like a fresh process.
	 */
	public static void shutDown() {
		// the screen in front is left as by the user, so the threads it runs (GPS watcher, sync monitor) stop with the test
		if (current != null && !current.stack.isEmpty()) {
			try { current.stack.get(current.stack.size() - 1).pause(); } catch (Exception e) { }
		}
		current = null;
		if (App.getInstance() != null) {
			App.getInstance().shutDown();
		}
		String[] singletons = { "App", "AppActivationProcess", "AppAutoSyncProcess", "AppDataCollection", "AppDateTime",
				"AppDb", "AppParams", "AppSyncLog", "AppSyncProcess", "AppTtsProcess", "AppVendorCustomization", "AppGpsProcess" };
		for (String name : singletons) {
			try {
				Class<?> cls = Class.forName("com.belsaro.smartcrm.android.app." + name);
				for (Field f : cls.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
