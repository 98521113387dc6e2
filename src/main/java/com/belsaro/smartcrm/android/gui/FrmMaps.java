/*
 * Lets the user pick a street address on a map and hands it back to the calling activity. On each
 * resume a location listener takes a single fix from the GPS or the network provider, places a
 * marker there and turns the point into an address shown in a confirmation dialog. The search
 * button geocodes typed text and moves the marker. A single tap below the search bar is turned
 * into a map point and offered for confirmation the same way. Confirming sets RESULT_OK with the
 * address under KEY_EXTRA_MAPS_ADDRESS_VALUE and closes the screen.
 */
package com.belsaro.smartcrm.android.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.belsaro.android.lib.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FrmMaps extends MapActivity {

	private LinearLayout mLayoutSearch = null;
	private MapView mMapsView = null;
	private Button btnSearch = null;
	private TextView txtSearch = null;
	private TextView txtMessage = null;
	private MenuItem mnuSatellite = null;
	private MapController mMapController = null;
	/**
	 * Read once from the intent in onCreate; onResume uses it to choose between the GPS and the
	 * network provider.
	 */
	private boolean forceGpsProvider = false;

	private GestureDetector mGestureDetector = null;
	/**
	 * Replaced on every onResume and removed in onPause; it also removes itself on its first
	 * callback of any kind.
	 */
	private LocationListener locationListener = null;

	// Intent extra keys and request code
	public static final String KEY_EXTRA_MAPS_ADDRESS_VALUE = "mapsaddress";
	public static final String KEY_EXTRA_FORCE_GPS_PROVIDER = "forcegpsprovider";
	public static final int REQUEST_CODE = 64362;

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set contentView
		setContentView(R.layout.frm_maps);

		// Check informations
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		// Callers must put this extra as a Boolean; the cast unboxes it into the primitive field.
		forceGpsProvider = (Boolean) b.get(KEY_EXTRA_FORCE_GPS_PROVIDER);

		// Init personal variable
		mLayoutSearch = (LinearLayout) this.findViewById(R.id.layoutSearch);

		txtSearch = (TextView) this.findViewById(R.id.txtSearch);
		txtMessage = (TextView) this.findViewById(R.id.txtMessage);
		txtMessage.setVisibility(View.GONE);

		// Creo la mappa
		mMapsView = (MapView) this.findViewById(R.id.mapview);
		mMapsView.setClickable(true);
		mMapsView.setBuiltInZoomControls(true);
		mMapsView.setSatellite(false);

		// Setting click button on screen
		btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				positionMap();
			}
		});

		// Get map's controller
		mMapController = mMapsView.getController();
		mMapController.setZoom(40);

		// Click managment
		GestureListener gestureListener = new GestureListener();
		// The detector gets its touches from dispatchTouchEvent, not from the map view, so it sees
		// taps that the map itself consumes.
		mGestureDetector = new GestureDetector(this, gestureListener, null, true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Show default info message
		txtMessage.setVisibility(View.VISIBLE);
		txtMessage.setText("Ricerca della posizione...");

		// Created in onResume on the main thread, so location callbacks post here and the dialog
		// is built on that thread's message loop; arg1 == 1 marks a disabled provider. OK opens
		// the location settings, Cancel closes the screen.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					if (FrmMaps.this.isFinishing() == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(FrmMaps.this);
						builder.setMessage("Il dispositivo non consente l'accesso alla posizione. Attivare?");
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								FrmMaps.this.startActivity(gpsOptionsIntent);
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								FrmMaps.this.finish();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		};

		// Acquire a reference to the system Location Manager
		final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
			// Removing updates first means only the first fix is used. Degrees become integer
			// microdegrees, e.g. 45.4642 gives 45464200, as GeoPoint expects.
			public void onLocationChanged(Location location) {
				locationManager.removeUpdates(this);
				txtMessage.setVisibility(View.GONE);
				mMapsView.invalidate();
				int lat = (int) (location.getLatitude() * 1E6);
				int lng = (int) (location.getLongitude() * 1E6);
				GeoPoint point = new GeoPoint(lat, lng);
				placeMarker(point);
				showConfirmationAddress(point);
			}

			// A status change or an enabled provider also unregisters the listener without a fix,
			// so no more updates come until the next onResume.
			public void onStatusChanged(String provider, int status, Bundle extras) {
				locationManager.removeUpdates(this);
				txtMessage.setVisibility(View.GONE);
				Log.println("onStatusChanged: " + provider + "  - " + status);
			}

			public void onProviderEnabled(String provider) {
				locationManager.removeUpdates(this);
				txtMessage.setVisibility(View.GONE);
			}

			public void onProviderDisabled(String provider) {
				locationManager.removeUpdates(this);
				txtMessage.setVisibility(View.GONE);
				// arg1 = 1 is the flag the handler checks before offering the settings screen.
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		};

		// Register the listener with the Location Manager to receive location
		// updates
		if (forceGpsProvider) {
			// Zero minimum time and distance ask for updates as soon as the provider has them;
			// only the first is used.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// A listener still waiting for its first fix goes with the screen; onResume registers a new one.
		((LocationManager) this.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mnuSatellite = menu.add(getString(R.string.showSatellite));
		mnuSatellite.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Satellite menu selected
		if (item == mnuSatellite) {
			// The title always names the mode that the next selection switches to.
			if (mMapsView.isSatellite()) {
				mnuSatellite.setTitle(getString(R.string.showSatellite));
				mMapsView.setSatellite(false);
			} else {
				mnuSatellite.setTitle(getString(R.string.showMappa));
				mMapsView.setSatellite(true);
			}
		} else if (item.getItemId() == android.R.id.home) {
			back();
		}
		// Every item is reported as handled, including ones neither branch matches.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored and normal dispatch still runs, so the map keeps
		// panning and zooming while taps are watched.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {

			// The map stays disabled until the delayed handler has decoded the tap and re-enabled
			// it.
			mMapsView.setEnabled(false);

			txtMessage.setVisibility(View.VISIBLE);
			txtMessage.setText("Decodifica della posizione...");

			int x = (int) ev.getX();
			int y = (int) ev.getY();

			Message msg = handler.obtainMessage();
			msg.arg1 = x;
			msg.arg2 = y;
			// The handler runs on the main thread and geocoding blocks it; the 100 ms delay gives
			// that thread a chance to draw the status text first.
			handler.sendMessageDelayed(msg, 100);

			// Returns the base class's onSingleTapUp result, which is false.
			return super.onSingleTapUp(ev);
		}

		private final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (FrmMaps.this.isFinishing() == false) {
					int x = msg.arg1;
					int y = msg.arg2;
					// Check if the screen is touch up the address bar
					int[] location = new int[2];
					mLayoutSearch.getLocationInWindow(location);
					int yAddress = location[1];
					// Only taps below the search bar's bottom edge are decoded, e.g. with the bar
					// at y=100 and height 80, a tap at y=150 is skipped and one at y=200 is
					// decoded. The message is hidden and the map re-enabled either way.
					if (y > (yAddress + mLayoutSearch.getHeight())) {
						Projection proj = mMapsView.getProjection();
						// The tap is in window coordinates, the projection in the map's own.
						int[] mapLocation = new int[2];
						mMapsView.getLocationInWindow(mapLocation);
						// E.g. with the map at window y=180, a tap at y=500 is map pixel row 320.
						GeoPoint geo = proj.fromPixels(x - mapLocation[0], y - mapLocation[1]);
						showConfirmationAddress(geo);
					}
					// Restore default state
					txtMessage.setVisibility(View.GONE);
					mMapsView.setEnabled(true);
				}
			}
		};

	}

	/**
	 * MapActivity requires this; false reports that no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Capture the hardware back button and close the screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Finishing without setResult gives the caller RESULT_CANCELED.
			this.back();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by the home menu item and the hardware back key.
	 */
	private void back() {
		this.finish();
	}

	/**
	 * Reverse-geocodes the point and asks the user to confirm the first match, e.g. latitudeE6
	 * 45464200 becomes 45.4642. No dialog appears when there is no match or the lookup throws.
	 */
	private void showConfirmationAddress(GeoPoint geo) {

		// Splitto lat e lon
		double mLon = (geo.getLongitudeE6()) / 1E6;
		double mLat = (geo.getLatitudeE6()) / 1E6;

		Geocoder geocoder = new Geocoder(this);
		try {
			// Asks for at most one result and runs synchronously on the calling thread.
			List<Address> listAddresses = geocoder.getFromLocation(mLat, mLon, 1);
			if (listAddresses != null && listAddresses.size() > 0) {
				final Address address = listAddresses.get(0);
				// The shown address is the first two address lines, joined by a space (one line when
				// the address has only one).
				final String sAddress = address.getAddressLine(0) + (address.getMaxAddressLineIndex() > 0 ? " " + address.getAddressLine(1) : "");
				String sMessage = getString(R.string.msgConfirmAddress) + ":\n" + sAddress;

				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(FrmMaps.this);
					builder.setTitle("Smart CRM");
					builder.setMessage(sMessage);
					builder.setCancelable(false);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int idOnClick) {
							// Return the confirmed address to the caller
							Bundle mBundle = new Bundle();
							mBundle.putString(KEY_EXTRA_MAPS_ADDRESS_VALUE, sAddress);
							Intent intentResult = new Intent();
							intentResult.putExtras(mBundle);
							FrmMaps.this.setResult(RESULT_OK, intentResult);
							// Only this button sets a result; every other way out of the screen
							// leaves the default cancelled result.
							FrmMaps.this.finish();
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int idOnClick) {
							// The screen stays open, so the user can tap elsewhere or search
							// again.
							dialog.cancel();
							dialog.dismiss();
						}
					});
					builder.show();
				} catch (Exception E) {
					Log.printException(this, E);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Geocodes the search text and only moves the marker to the first match; no confirmation
	 * dialog is shown, and with no match or an IOException the map is left as it was.
	 */
	private void positionMap() {
		Geocoder geoCoder = new Geocoder(this);
		try {
			List<Address> addresses = geoCoder.getFromLocationName(txtSearch.getText().toString(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);

				int lat = (int) (address.getLatitude() * 1E6);
				int lng = (int) (address.getLongitude() * 1E6);
				GeoPoint point = new GeoPoint(lat, lng);
				placeMarker(point);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every overlay before adding a fresh one, so at most one marker is ever on the map,
	 * and animates the map's centre to the point.
	 */
	private void placeMarker(GeoPoint point) {
		OverlayItem overlayitem = new OverlayItem(point, "", "");
		mMapController.animateTo(point);

		SimpleItemizedOverlay slo = new SimpleItemizedOverlay(getResources().getDrawable(R.drawable.map_marker_g) /* marker */, this);
		// Adding all our markers to the overlay
		slo.addOverlay(overlayitem);

		// Retrieving the maps view's current overlays
		List<com.google.android.maps.Overlay> listOfOverlays = mMapsView.getOverlays();
		// Removing the previous overlays
		listOfOverlays.clear();
		// Drawing new overlays
		((List) listOfOverlays).add(slo);

	}

	@SuppressWarnings("rawtypes")
	private class SimpleItemizedOverlay extends ItemizedOverlay {

		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext;

		public SimpleItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom sets the drawable's bounds so its bottom centre sits on the item's
			// point.
			super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		}

		public SimpleItemizedOverlay(Drawable defaultMarker, Context context) {
			super(ItemizedOverlay.boundCenterBottom(defaultMarker));
			mContext = context;
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate must follow each change so ItemizedOverlay reads the items again through
			// size and createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(int index) {
			// Consuming the tap here does not stop the activity's gesture detector, which sees the
			// same touch first in dispatchTouchEvent.
			return true;
		}

	}
}
