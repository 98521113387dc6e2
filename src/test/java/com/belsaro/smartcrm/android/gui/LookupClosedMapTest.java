package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.Places;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.dao.ADAOFactory;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class LookupClosedMapTest {

	private final AppRunner runner = new AppRunner();

	@Before
	public void setUp() {
		// Places is installed as a shadow through @Config, so addresses registered in one test
		// would otherwise carry over into the next.
		Places.clear();
		// The fix sent in the map step comes from this provider, so the provider is enabled before
		// the screen opens.
		shadowOf(FrmMapsTest.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	private static TabGen cliente(String key, String name, String address) {
		return new TabGen("CLIENTI", key, name, "maps://" + address, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}

	/** |MP:3000| on a closed single lookup: "here" and the rows within 3 km are markers; tapping one selects its row, which is stored. */
	@Test
	public void closedLookupOnTheMapSelectsTheTappedRow() throws Exception {
		ADAOFactory db = AppDb.getInstance().getDAOFactory();
		db.getDAOTabGenDef().insertRecord(new TabGenDef("CLIENTI", "CLIENTI", 0, 0, 0, "", "", 1, "Ragione sociale", "Indirizzo",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), false);
		db.getDAOTabGen().insertRecord(cliente("C001", "Rossi Srl", "Via Dante 1, Milano"), false);
		db.getDAOTabGen().insertRecord(cliente("C002", "Bianchi Spa", "Corso Como 5, Milano"), false);
		db.getDAOTabGen().insertRecord(cliente("C003", "Verdi Snc", "Via Po 1, Torino"), false);
		// With the fix at 45.4642, 9.19, Rossi is about 0.4 km away, Bianchi about 2 km and Turin
		// about 125 km. Only the first two are inside the 3000 m of |MP:3000|.
		Places.add(45.4660, 9.1850, "Via Dante 1, Milano");
		Places.add(45.4820, 9.1870, "Corso Como 5, Milano");
		Places.add(45.0680, 7.6900, "Via Po 1, Torino");
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Cliente visitato?", 126, 0, 0, "", "|MP:3000|", "CLIENTI", "", "", "", "", ""),
				Collections.q(2, "Note?", 3));
		FrmQuestion f = Collections.open(runner);
		View panel = ((ViewFlipper) f.findViewById(R.id.mainViewFlipper)).getCurrentView();
		TextView selected = (TextView) panel.findViewById(R.id.txtSelectedRecord);
		assertEquals(f.getString(R.string.updatePosition), selected.getText().toString());
		assertEquals(View.GONE, panel.findViewById(R.id.listLayoutResult).getVisibility());

		FrmMapsTest.fix(LocationManager.NETWORK_PROVIDER, 45.4642, 9.19);
		runner.settle();
		assertEquals(f.getString(R.string.noSelected), selected.getText().toString());
		ViewGroup container = (ViewGroup) panel.findViewById(R.id.mapsLayoutContainer);
		MapView mv = null;
		// Keeps the last MapView child. If there is none, mv stays null and the next assertion
		// fails.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof MapView) mv = (MapView) container.getChildAt(i);
		}
		// 45.4642 degrees in microdegrees is 45464200, so the map is centred on the fix.
		assertEquals(45464200, FrmMapsTest.center(mv).getLatitudeE6());
		StringBuilder markers = new StringBuilder();
		// Each overlay is cast to an ItemizedOverlay holding one marker, so the string lists the
		// marker titles in overlay order.
		for (Overlay o : mv.getOverlays()) {
			markers.append(((ItemizedOverlay<?>) o).getItem(0).getTitle()).append(';');
		}
		assertEquals(f.getString(R.string.imHere) + ";Bianchi Spa;Rossi Srl;", markers.toString());

		// the user zooms in (the stand-in map has no zoom buttons) and taps just above the tip of Rossi's marker
		mv.getController().setZoom(14);
		// Index 2 is Rossi because, as asserted above, the overlays run here, Bianchi, Rossi.
		GeoPoint rossi = ((ItemizedOverlay<?>) mv.getOverlays().get(2)).getItem(0).getPoint();
		Point px = mv.getProjection().toPixels(rossi, null);
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, make a single tap rather than a drag.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y - 10, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y - 10, 0));
		runner.settle();
		assertEquals(f.getString(R.string.selected) + ": Rossi Srl - Via Dante 1, Milano", selected.getText().toString());
		assertTrue(runner.describe(), runner.describe().contains("Rossi Srl\nVia Dante 1, Milano\n"));

		Collections.menu(runner, f, R.string.nextMenu);
		Collections.menu(runner, f, R.string.save);
		// Next and save together leave one answersext row: idd 1, with the key written as
		// |CLIENTI|-|C001|.
		assertEquals("1,|CLIENTI|-|C001|;", Collections.rows("SELECT idd, keyval FROM answersext"));
	}
}
