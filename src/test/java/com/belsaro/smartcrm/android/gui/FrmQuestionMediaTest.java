/*
 * Robolectric tests for photo, gallery, signature and drawing questions in FrmQuestion. Camera and
 * gallery results are handed back with receiveResult; the gallery's file path comes from the
 * Gallery provider registered under MediaStore's authority. Signatures and drawings are made by
 * dispatching touch strokes to FrmDrawAndSignatureCapture and saving from its menu. The tests
 * check the JPEGs in getFilesDir, the bitmaps the preview ImageViews show, and the answers,
 * answersext and phototosend rows written on save.
 */
package com.belsaro.smartcrm.android.gui;

import static com.belsaro.smartcrm.android.Collections.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.model.Question;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FrmQuestionMediaTest {

	/**
	 * Drives the app for this test; settle lets the screen react before assertions.
	 */
	private final AppRunner runner = new AppRunner();

	/**
	 * AppRunner keeps static state (dialog(), shutDown()), so it is shut down after every test.
	 */
	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	/** The device's gallery: MediaStore answers a picked image's uri with its file path. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Only idd, text, tipo and the condition flags vary; every other Collections.q argument is 0
	 * or "".
	 */
	private static Question question(int idd, String desc, int tipo, String condizione) {
		return Collections.q(Collections.AGENDA, idd, desc, tipo, 0, 0, "", condizione, "", "", "", "", "", "");
	}

	/**
	 * Questions are stored before the screen opens; AppParams changed afterwards still apply if
	 * they are read later, as the gallery test relies on.
	 */
	private FrmQuestion open(Question... questions) throws Exception {
		Collections.questionnaire(Collections.AGENDA, "Agenda", "", questions);
		return Collections.open(runner);
	}

	/**
	 * A solid red bitmap of w by h, written at JPEG quality 90.
	 */
	private static void writeJpeg(File f, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static Bitmap read(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return b;
	}

	/** The picture an ImageView shows, or null while it shows its placeholder. */
	private static Bitmap shown(ImageView v) {
		// A drawable inflated from a resource reports its resource id, while a bitmap set at
		// runtime reports -1, so anything other than -1 means the placeholder.
		boolean placeholder = shadowOf(v.getDrawable()).getCreatedFromResId() != -1;
		return placeholder ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/**
	 * Formats as "WxH", or "none" for a null bitmap.
	 */
	private static String size(Bitmap b) {
		return b == null ? "none" : b.getWidth() + "x" + b.getHeight();
	}

	/** One stroke of the given number of touch events (down, moves, up); the up is left out when lift is false. */
	private static void stroke(Activity capture, int events, boolean lift) {
		View v = signView(capture);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int i = 1; i < events - 1; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + i * 6, 20 + i * 3, 0));
		}
		if (lift) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + events, MotionEvent.ACTION_UP, 20 + events * 6, 20 + events * 3, 0));
		}
	}

	private static View signView(Activity capture) {
		// The drawing view is the first child of signContent.
		return ((ViewGroup) capture.findViewById(R.id.signContent)).getChildAt(0);
	}

	/** Taps the preview of the signature or drawing question on screen and waits for the capture screen. */
	private Activity openCapture(FrmQuestion frm) {
		Collections.<ImageView>view(frm, R.id.imgSignPreview).performClick();
		return runner.settle();
	}

	/**
	 * Question 1's signature file: idq 10027 (as in answers.idq), idd 1, the current collection
	 * id, then "-sign.jpg".
	 */
	private static String sign() {
		return "10027-1-" + AppDataCollection.getInstance().getCurrentId() + "-sign.jpg";
	}

	/** The camera's shot is scaled into 800x600 (turned upright), previewed, and saved with its ext and phototosend rows. */
	@Test
	public void cameraPhotoIsScaledShownAndStored() throws Exception {
		FrmQuestion frm = open(question(1, "Foto del negozio?", 15, ""));
		ImageView img = Collections.view(frm, R.id.imgTakePhoto);
		img.performClick();
		ShadowActivity.IntentForResult camera = shadowOf(frm).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The request code is checked as given.
		assertEquals(1337, camera.requestCode);
		// The camera writes into the EXTRA_OUTPUT file, so the test puts its JPEG there before
		// returning RESULT_OK.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(shot, 1600, 1200);
		shadowOf(frm).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Collections.settle(runner);

		String[] files = frm.getFilesDir().list((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, files.length);
		// Camera photos use "_" after the collection id, unlike the "-sign.jpg" names.
		assertTrue(files[0], files[0].startsWith("10027-1-" + AppDataCollection.getInstance().getCurrentId() + "_"));
		assertEquals("600x800", size(read(new File(frm.getFilesDir(), files[0]))));
		assertEquals("600x800", size(shown(img)));
		// The camera's temporary file is removed once the scaled copy is stored.
		assertFalse(shot.exists());

		Collections.menu(runner, frm, R.string.save);
		assertTrue(runner.describe(), runner.describe().contains(frm.getString(R.string.msgFrmQuestionEndOk)));
		// The photo answer is [[#ext#]]; the file name goes to answersext.val01 and is queued in
		// phototosend.
		assertEquals("10027,1,[[#ext#]];", rows("SELECT idq,idd,val FROM answers"));
		assertEquals("10027,1," + files[0] + ";", rows("SELECT idq,idd,val01 FROM answersext"));
		assertEquals("10027,1," + files[0] + ";", rows("SELECT idq,idd,filepath FROM phototosend"));
	}

	/** |PHG| picks from the gallery: the picked file is read through MediaStore, fitted to mediacaptureurispecs, not turned, and kept. */
	@Test
	public void galleryPickIsFittedToSpecsAndKept() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "negozio.jpg");
		picked.getParentFile().mkdirs();
		writeJpeg(picked, 1200, 1600);
		Gallery.path = picked.getPath();
		FrmQuestion frm = open(question(1, "Foto dalla galleria?", 15, "|PHG|"));
		// Set after opening but before the pick; the scaled size below shows it is read when the
		// pick comes back.
		AppParams.getInstance().setValue("mediacaptureurispecs", "?width=400&height=300");

		ImageView img = Collections.view(frm, R.id.imgTakePhoto);
		img.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(frm).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(33647, pick.requestCode);
		// Any content uri works, since Gallery answers every query with the same path.
		shadowOf(frm).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Collections.settle(runner);
		assertEquals("225x300", size(shown(img)));
		// Unlike the camera shot, the picked original is left in place.
		assertTrue(picked.exists());
		String[] files = frm.getFilesDir().list((d, n) -> n.endsWith(".jpg"));
		assertEquals("225x300", size(read(new File(frm.getFilesDir(), files[0]))));
	}

	/** A signature and a drawing (colour from the picker) come back from the capture screen, are previewed and saved like photos. */
	@Test
	public void signatureAndDrawingAreCapturedShownAndStored() throws Exception {
		FrmQuestion frm = open(question(1, "Firma del cliente?", 13, ""), question(2, "Schizzo del locale?", 14, ""));
		Activity capture = openCapture(frm);
		assertTrue(capture instanceof FrmDrawAndSignatureCapture);
		// Tipo 13 captures a signature, with no colour menu; tipo 14 is a drawing.
		assertEquals("Acquisizione firma", capture.getActionBar().getSubtitle().toString());
		assertNull(Collections.menuItem(capture, R.string.choseColor));
		stroke(capture, 30, true);
		Collections.menu(runner, capture, R.string.save);
		assertTrue(runner.top() instanceof FrmQuestion);
		// The saved signature has the capture view's size in the default configuration, 320x422.
		assertEquals("320x422", size(shown(Collections.view(frm, R.id.imgSignPreview))));

		Collections.menu(runner, frm, R.string.nextMenu);
		capture = openCapture(frm);
		assertEquals("Disegno", capture.getActionBar().getSubtitle().toString());
		Collections.menu(runner, capture, R.string.choseColor);
		// The picker's swatches are the first child of the dialog content; tapping the third
		// closes the dialog.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) AppRunner.dialog().findViewById(android.R.id.content)).getChildAt(0);
		swatches.getChildAt(2).performClick();
		runner.settle();
		assertNull(AppRunner.dialog());
		// Without lift the path is still being drawn, so rendering the view shows the current
		// paint. The last paint used is red.
		stroke(capture, 30, false);
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888));
		signView(capture).draw(screen);
		assertEquals(Color.RED, shadowOf(screen).getDrawnPathPaint(shadowOf(screen).getPathPaintHistoryCount() - 1).getColor());
		// Down and up only, which ends the open stroke before saving.
		stroke(capture, 2, true);
		Collections.menu(runner, capture, R.string.save);
		// Same pattern as sign() but with idd 2.
		String drawing = "10027-2-" + AppDataCollection.getInstance().getCurrentId() + "-sign.jpg";
		assertNotNull(shown(Collections.view(frm, R.id.imgSignPreview)));

		Collections.menu(runner, frm, R.string.save);
		assertEquals("10027,1,[[#ext#]];10027,2,[[#ext#]];", rows("SELECT idq,idd,val FROM answers ORDER BY idd"));
		assertEquals("1," + sign() + ";2," + drawing + ";", rows("SELECT idd,val01 FROM answersext ORDER BY idd"));
		assertEquals("1," + sign() + ";2," + drawing + ";", rows("SELECT idd,filepath FROM phototosend ORDER BY idd"));
	}

	/** Fewer than 25 touch events, or strokes then Annulla (clear), return no file: msgInvalidSignature and the placeholder. */
	@Test
	public void tooFewTouchesOrClearedIsInvalid() throws Exception {
		FrmQuestion frm = open(question(1, "Firma del cliente?", 13, ""));
		Activity capture = openCapture(frm);
		// 24 events in all, down and up included: one short of the accepted count.
		stroke(capture, 24, true);
		Collections.menu(runner, capture, R.string.save);
		assertEquals(frm.getString(R.string.msgInvalidSignature), ShadowToast.getTextOfLatestToast());
		assertNull(shown(Collections.view(frm, R.id.imgSignPreview)));

		ShadowToast.reset();
		capture = openCapture(frm);
		stroke(capture, 30, true);
		// Cancel clears the 30-event stroke, so the following save has nothing to keep.
		Collections.menu(runner, capture, R.string.cancel);
		Collections.menu(runner, capture, R.string.save);
		assertEquals(frm.getString(R.string.msgInvalidSignature), ShadowToast.getTextOfLatestToast());
		assertNull(shown(Collections.view(frm, R.id.imgSignPreview)));
		assertFalse(new File(frm.getFilesDir(), sign()).exists());
	}

	/** A stored signature reopened on a screen of another size (turned device) is fitted in and shown, not swapped for a blank one. */
	@Test
	public void loadedSignatureOfAnotherSizeIsKept() throws Exception {
		FrmQuestion frm = open(question(1, "Firma del cliente?", 13, ""));
		Activity capture = openCapture(frm);
		stroke(capture, 30, true);
		Collections.menu(runner, capture, R.string.save);

		RuntimeEnvironment.setQualifiers("+land");
		capture = openCapture(frm);
		View sv = signView(capture);
		assertEquals("470x280", sv.getWidth() + "x" + sv.getHeight());
		Canvas screen = new Canvas(Bitmap.createBitmap(470, 280, Bitmap.Config.ARGB_8888));
		sv.draw(screen);
		// the 320x422 signature, fitted into 470x280, is drawn under the pen
		assertTrue(shadowOf(screen).getDescription(), shadowOf(screen).getDescription().contains("scaled to 212 x 280"));
		Collections.menu(runner, capture, R.string.save);
		// The new save takes the landscape view's size.
		assertEquals("470x280", size(shown(Collections.view(frm, R.id.imgSignPreview))));
	}

	/** Going back to answered photo, signature and drawing questions shows their stored pictures again. */
	@Test
	public void backShowsStoredPictures() throws Exception {
		FrmQuestion frm = open(question(1, "Foto del negozio?", 15, ""), question(2, "Firma del cliente?", 13, ""),
				question(3, "Schizzo del locale?", 14, ""), question(4, "Note?", 3, ""));
		Collections.<ImageView>view(frm, R.id.imgTakePhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(frm).getNextStartedActivityForResult();
		writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1600, 1200);
		shadowOf(frm).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Collections.settle(runner);
		for (int idd = 2; idd <= 3; idd++) {
			Collections.menu(runner, frm, R.string.nextMenu);
			Activity capture = openCapture(frm);
			stroke(capture, 30, true);
			Collections.menu(runner, capture, R.string.save);
		}
		Collections.menu(runner, frm, R.string.nextMenu);
		assertEquals("Note?", Collections.question(frm));

		Collections.menu(runner, frm, R.string.previousMenu);
		assertEquals("Schizzo del locale?", Collections.question(frm));
		// Each previous step reloads the stored file into the preview, at the size it was saved
		// with.
		assertEquals("320x422", size(shown(Collections.view(frm, R.id.imgSignPreview))));
		Collections.menu(runner, frm, R.string.previousMenu);
		assertEquals("Firma del cliente?", Collections.question(frm));
		assertEquals("320x422", size(shown(Collections.view(frm, R.id.imgSignPreview))));
		Collections.menu(runner, frm, R.string.previousMenu);
		assertEquals("600x800", size(shown(Collections.view(frm, R.id.imgTakePhoto))));
	}
}
