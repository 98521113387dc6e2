package com.belsaro.smartcrm.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belsaro.smartcrm.android.AppRunner;
import com.belsaro.smartcrm.android.Collections;
import com.belsaro.smartcrm.android.Places;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** FrmMaps: the address chosen on the map goes into the text field. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class FrmMapsTest {

	/** Microdegrees per map pixel at the zoom FrmMaps sets (the stand-in's deepest level). */
	private static final double E6_PER_PIXEL = 360e6 / (256.0 * Math.pow(2, 21));

	private final AppRunner runner = new AppRunner();
	private FrmQuestion question;

	@Before
	public void setUp() {
		Places.clear();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		AppRunner.shutDown();
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A location fix from the provider, as the device would deliver it. */
	static void fix(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
	}

	private FrmMaps openMaps(String flags) throws Exception {
		Collections.questionnaire(Collections.AGENDA, "Visita", "",
				Collections.q(Collections.AGENDA, 1, "Indirizzo di consegna?", 3, 0, 0, "", flags, "", "", "", "", "", ""));
		question = Collections.open(runner);
		question.findViewById(R.id.imgTakeMapsAddress).performClick();
		return (FrmMaps) runner.settle();
	}

	/** A finger tap on the map, dy pixels above its centre, as the screen delivers it (window coordinates). */
	private void tapAboveCentre(Activity maps, int dy) {
		MapView mv = (MapView) maps.findViewById(R.id.mapview);
		int[] at = new int[2];
		mv.getLocationInWindow(at);
		float x = at[0] + mv.getWidth() / 2, y = at[1] + mv.getHeight() / 2 - dy;
		long t = SystemClock.uptimeMillis();
		maps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		maps.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The point at the middle of the map view. */
	static GeoPoint center(MapView mv) {
		return mv.getProjection().fromPixels(mv.getWidth() / 2, mv.getHeight() / 2);
	}

	private static GeoPoint marker(MapView mv) {
		assertEquals(1, mv.getOverlays().size());
		return ((ItemizedOverlay<?>) mv.getOverlays().get(0)).getItem(0).getPoint();
	}

	/** |MO|: the first fix is centred with a marker and offered; a tap offers the address there; OK writes it into the field. */
	@Test
	public void addressFromTheMapGoesIntoTheField() throws Exception {
		Places.add(45.4642, 9.19, "Piazza del Duomo, 20122 Milano MI");
		Places.add(45.4642 + 100 * E6_PER_PIXEL / 1e6, 9.19, "Galleria Vittorio Emanuele II", "20121 Milano MI");
		FrmMaps maps = openMaps("|MO|");
		assertTrue(runner.describe(), runner.describe().contains("Ricerca della posizione..."));

		fix(LocationManager.NETWORK_PROVIDER, 45.4642, 9.19);
		runner.settle();
		MapView mv = (MapView) maps.findViewById(R.id.mapview);
		assertEquals(45464200, center(mv).getLatitudeE6());
		assertEquals(45464200, marker(mv).getLatitudeE6());
		String screen = runner.describe();
		assertTrue(screen, screen.contains(maps.getString(R.string.msgConfirmAddress) + ":\nPiazza del Duomo, 20122 Milano MI\n"));
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		tapAboveCentre(maps, 100);
		screen = runner.describe();
		assertTrue(screen, screen.contains(":\nGalleria Vittorio Emanuele II 20121 Milano MI\n"));
		// the field keeps the focus (Robolectric's Activity.getCurrentFocus reports only what it is told)
		shadowOf(question).setCurrentFocus(question.getWindow().getCurrentFocus());
		((AlertDialog) AppRunner.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(question, runner.settle());
		assertEquals("Galleria Vittorio Emanuele II 20121 Milano MI", ((EditText) question.findViewById(R.id.txtInput)).getText().toString());
	}

	/** The search moves the map and its marker to the place found; the menu toggles the satellite view; |MF:GPS| listens to GPS. */
	@Test
	public void searchSatelliteAndGpsProvider() throws Exception {
		Places.add(45.4700, 9.1950, "Via Manzoni 10, 20121 Milano MI");
		FrmMaps maps = openMaps("|MF:GPS|");
		assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

		((EditText) maps.findViewById(R.id.txtSearch)).setText("manzoni");
		maps.findViewById(R.id.btnSearch).performClick();
		MapView mv = (MapView) maps.findViewById(R.id.mapview);
		assertEquals(45470000, center(mv).getLatitudeE6());
		assertEquals(9195000, marker(mv).getLongitudeE6());

		MenuItem satellite = Collections.menuItem(maps, R.string.showSatellite);
		maps.onOptionsItemSelected(satellite);
		assertTrue(mv.isSatellite());
		assertEquals(maps.getString(R.string.showMappa), satellite.getTitle().toString());
		maps.onOptionsItemSelected(satellite);
		assertFalse(mv.isSatellite());
	}

	/** Leaving the screen before any fix takes its location listener away: a later fix asks nothing. */
	@Test
	public void locationListenerGoesWithTheScreen() throws Exception {
		FrmMaps maps = openMaps("|MO|");
		assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
		maps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(runner.settle() instanceof FrmQuestion);
		assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners().size());
		fix(LocationManager.NETWORK_PROVIDER, 45.4642, 9.19);
		runner.settle();
		assertNull(AppRunner.dialog());
	}
}
