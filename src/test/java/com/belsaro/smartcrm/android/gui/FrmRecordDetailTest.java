/*
 * Exercises the record detail screen opened from a lookup row, together with the attachment
 * preview it launches. A local HttpServer serves one PDF document, and docMissing switches it to
 * answering 404. openDetail inserts a customer definition, a record whose fields carry link
 * prefixes, and a DETAIL segment naming its media, then opens the detail through a type-126 lookup
 * question. row and clickLink reach the field rows by index, in the order of the definition's
 * columns. The tests check the shown text, the intents the links start, the thumbnails, the chart
 * and the downloaded file.
 */
package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.artfulbits.aiCharts.ChartView;
import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.FileImageDecoder;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.StandInServer;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppGlobalConstant;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The record detail opened from a lookup row, its links, chart and media, and the attachment preview it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class FrmRecordDetailTest {

	/** An 8x8 red PNG. */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mM4wMDwHx9mGBkKAIu/b8GbLdMjAAAAAElFTkSuQmCC", 0);
	/**
	 * The exact bytes the server returns for /doc/listino.pdf. The attachment test compares the
	 * downloaded file against this text.
	 */
	private static final byte[] PDF = "%PDF-1.4 listino".getBytes();

	private final AppRunner runner = new AppRunner();
	private StandInServer srv;
	private HttpServer server;
	/**
	 * Volatile because the HttpServer handler reads it on its own thread while the test thread
	 * sets it.
	 */
	private volatile boolean docMissing;

	@After
	public void tearDown() {
		if (srv != null) srv.stop();
		if (server != null) server.stop(0);
		AppRunner.shutDown();
	}

	/** Serves a document on 127.0.0.1 as an outside web site does; returns its address. */
	private String serve() throws Exception {
		// Port 0 lets the system pick a free port, and the returned address carries that port. Any
		// other path, or any request while docMissing is set, gets a 404 with length -1, meaning
		// no body.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = ex.getRequestURI().getPath().equals("/doc/listino.pdf") && !docMissing ? PDF : null;
			ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null) ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Customer C1 with a link in each field and a DETAIL segment from the sync server; opens its detail from the lookup row as the user does. */
	private Activity openDetail(String base) throws Exception {
		// The first media name is written under the server's data folder at resources/DETAIL. The
		// other two are written under the public download folder in "detail".
		srv = new StandInServer();
		File jpg = new File(srv.data, "resources/DETAIL/negozio.jpg");
		jpg.getParentFile().mkdirs();
		Files.write(jpg.toPath(), PNG);
		ADAOFactory f = AppDb.getInstance().getDAOFactory();
		// The columns, in order, give rows 0 to 6 of the detail: name, phone, e-mail, address,
		// site, document and map. row and clickLink use these indexes.
		f.getDAOTabGenDef().insertRecord(FrmQuestionLookupTest.def("CLIENTI", "Ragione sociale", "Telefono", "E-mail", "Indirizzo", "Sito", "Listino", "Mappa"), false);
		f.getDAOTabGen().insertRecord(FrmQuestionLookupTest.tg("CLIENTI", "C1", "Rossi Srl", "phone://02123", "email://info@rossi.it", "navigate://Via Roma 1",
				"web://http://www.rossi.it", "web://" + base + "/doc/listino.pdf[Listino 2024]", "maps://Via Roma 1"), false);
		f.getDAOTabGenFirstSegment().insertRecord(new TabGenFirstSegment("C1", "DETAIL", "CLIENTI", 0, "negozio.jpg", "foto vetrina.jpg", "giro.mp4", "", "", "", "", "", "", ""), false);
		File dir = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/detail");
		dir.mkdirs();
		Files.write(new File(dir, "foto vetrina.jpg").toPath(), PNG);
		Files.write(new File(dir, "giro.mp4").toPath(), new byte[] { 0, 0, 0 });
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Cliente?", 126, 0, 0, "", "", "CLIENTI", "", "", "", "", ""));
		FrmQuestion q = Collections.open(runner);
		// Called after the form is open, and before the lookup row is tapped.
		srv.useAs("", "");
		LinearLayout rows = (LinearLayout) FrmQuestionLookupTest.shown(q, R.id.listLayoutResult);
		rows.getChildAt(0).findViewById(R.id.itemButton).performClick();
		// settle returns the activity now on top, which is the detail screen.
		return runner.settle();
	}

	private static View row(Activity detail, int i) {
		return ((LinearLayout) detail.findViewById(R.id.detailLinearContainer)).getChildAt(i);
	}

	private static Intent clickLink(Activity detail, int i) {
		row(detail, i).findViewById(R.id.itemButtonHiperlink).performClick();
		// Returns the intent the link started, so each test checks where a link leads without
		// leaving the screen.
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void detailShowsFieldsLinksAndMedia() throws Exception {
		Activity detail = openDetail(serve());
		assertTrue(detail instanceof FrmRecordDetail);
		String screen = runner.describe();
		assertTrue(screen, screen.contains("Ragione sociale\n  Rossi Srl\n  Telefono\n  02123\n"));
		assertTrue(screen, screen.contains("Listino\n  Listino 2024\n"));
		assertEquals(0xfff2f2f2, ((ColorDrawable) row(detail, 1).getBackground()).getColor());

		assertEquals("tel:02123", clickLink(detail, 1).getData().toString());
		Intent mail = clickLink(detail, 2);
		assertEquals("text/plain", mail.getType());
		assertEquals("info@rossi.it", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("google.navigation:q=Via+Roma+1", clickLink(detail, 3).getData().toString());
		assertEquals("geo:0,0?q=Via+Roma+1", clickLink(detail, 6).getData().toString());
		assertEquals("http://www.rossi.it", clickLink(detail, 4).getStringExtra("url"));

		LinearLayout thumbs = (LinearLayout) detail.findViewById(R.id.thumbContainer);
		// Three thumbnails, one for each media name. The first two decode to bitmaps, and tapping
		// the third one swaps the main image for the video view.
		assertEquals(3, thumbs.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertTrue(((ImageView) thumbs.getChildAt(i).findViewById(R.id.thumbImage)).getDrawable() instanceof BitmapDrawable);
		}
		ImageView main = (ImageView) detail.findViewById(R.id.detailPinchImage);
		assertNotNull(main.getDrawable());
		thumbs.getChildAt(2).findViewById(R.id.thumbImage).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detailVideo).getVisibility());
		assertEquals(View.GONE, main.getVisibility());
		// Zoom toggles the weight of the image area from 1 to 0 and back.
		detail.findViewById(R.id.btnZoom).performClick();
		assertEquals(0f, ((LinearLayout.LayoutParams) detail.findViewById(R.id.mainImgLayout).getLayoutParams()).weight, 0f);
		detail.findViewById(R.id.btnZoom).performClick();
		assertEquals(1f, ((LinearLayout.LayoutParams) detail.findViewById(R.id.mainImgLayout).getLayoutParams()).weight, 0f);
	}

	@Test
	public void numericRecordShowsPieChartAndLabelWithoutBracket() throws Exception {
		ADAOFactory f = AppDb.getInstance().getDAOFactory();
		f.getDAOTabGenDef().insertRecord(FrmQuestionLookupTest.def("VENDITE", "Mese", "Nord", "Sud"), false);
		f.getDAOTabGen().insertRecord(FrmQuestionLookupTest.tg("VENDITE", "V1", "Gennaio", "120", "80"), false);
		f.getDAOTabGenDef().insertRecord(FrmQuestionLookupTest.def("DOC", "Titolo", "Documento"), false);
		f.getDAOTabGen().insertRecord(FrmQuestionLookupTest.tg("DOC", "D1", "Catalogo", "web://http://x/catalogo.pdf[Catalogo"), false);
		Collections.questionnaire(Collections.AGENDA, "Visita", "", Collections.q(1, "Note?", 3));
		FrmQuestion q = Collections.open(runner);

		q.showDetail("DOC", "D1");
		Activity detail = runner.settle();
		assertTrue(runner.describe(), runner.describe().contains("Documento\n  http://x/catalogo.pdf[Catalogo\n"));
		// Back closes this detail before the second record is opened.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		runner.settle();

		q.showDetail("VENDITE", "V1");
		detail = runner.settle();
		// The VENDITE record has numeric values, so the detail offers a chart item first. Choosing
		// it flips to child 1, which shows one pie point per numeric column, labelled with the
		// column name and value (for example "Sud 80").
		Menu menu = shadowOf(detail).getOptionsMenu();
		assertEquals(detail.getString(R.string.chart), menu.getItem(0).getTitle().toString());
		detail.onOptionsItemSelected(menu.getItem(0));
		assertEquals(1, ((ViewFlipper) detail.findViewById(R.id.mainViewFlipper)).getDisplayedChild());
		assertEquals("Gennaio", ((TextView) detail.findViewById(R.id.itemChartText)).getText().toString());
		ChartView chart = (ChartView) ((LinearLayout) detail.findViewById(R.id.chartLinearContainer)).getChildAt(1);
		assertEquals(2, chart.getSeries().get(0).getPoints().size());
		assertEquals("Sud 80", chart.getSeries().get(0).getPoints().get(1).getLabel());
	}

	private static MenuItem item(Activity a, int titleId) {
		MenuItem item = Collections.menuItem(a, titleId);
		// The title string is used as the failure message, so a missing item names itself.
		assertNotNull(a.getString(titleId), item);
		return item;
	}

	@Test
	public void attachmentPreviewDownloadsAndOffersApps() throws Exception {
		String base = serve();
		Activity detail = openDetail(base);
		row(detail, 5).findViewById(R.id.itemButtonHiperlink).performClick();
		Activity preview = runner.settle();
		assertTrue(preview instanceof FrmAttachmentPreview);
		// The preview wraps the encoded document address in a viewer address passed as "url". It
		// offers Previous and Next items.
		assertEquals("http://docs.google.com/gview?embedded=true&mobile=true&url=" + Uri.encode(base + "/doc/listino.pdf"), preview.getIntent().getStringExtra("url"));
		item(preview, R.string.previousMenu);
		item(preview, R.string.nextMenu);

		// Open-with downloads the file into the public download folder, keeping its
		// /doc/listino.pdf path, and then starts a chooser around an ACTION_VIEW intent typed from
		// the file.
		preview.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(preview, R.string.openWithMenu));
		runner.settle();
		File doc = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/doc/listino.pdf");
		assertEquals("%PDF-1.4 listino", new String(Files.readAllBytes(doc.toPath())));
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", view.getType());
		assertEquals(Intent.ACTION_VIEW, view.getAction());

		// The local copy is deleted and the server answers 404, so a second open-with fails with
		// the unable-to-download message.
		docMissing = true;
		assertTrue(doc.delete());
		preview.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(preview, R.string.openWithMenu));
		runner.settle();
		assertTrue(runner.describe(), runner.describe().contains(preview.getString(R.string.msgUnableToDownloadFile)));

		preview.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		runner.settle();
		row(detail, 4).findViewById(R.id.itemButtonHiperlink).performClick();
		preview = runner.settle();
		// For a plain web page, open-with-browser wraps a view intent whose data is the page
		// address in a chooser.
		preview.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(preview, R.string.openWithBrowserMenu));
		Intent browser = ((Intent) shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals("http://www.rossi.it", browser.getData().toString());
	}
}
