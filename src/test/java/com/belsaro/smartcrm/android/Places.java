package com.belsaro.smartcrm.android;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The geocoding service for tests: a few known places. Robolectric's own Geocoder shadow keeps its
 * answers per Geocoder instance, and the app makes a new Geocoder for each lookup; this one answers
 * every instance. Use with {@code @Config(shadows = Places.class)} and {@link #add}.
 * A point gives the nearest known place; a name gives the places whose first line contains it.
 */
@Implements(Geocoder.class)
public class Places {

	private static final List<Address> places = new ArrayList<>();

	/** A place at lat/lon with these address lines. */
	public static Address add(double lat, double lon, String... lines) {
		Address a = new Address(Locale.ITALY);
		a.setLatitude(lat);
		a.setLongitude(lon);
		for (int i = 0; i < lines.length; i++) {
			a.setAddressLine(i, lines[i]);
		}
		places.add(a);
		return a;
	}

	public static void clear() {
		places.clear();
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
		List<Address> ret = new ArrayList<>();
		Address best = null;
		for (Address a : places) {
			if (best == null || dist(a, lat, lon) < dist(best, lat, lon)) {
				best = a;
			}
		}
		if (best != null) {
			ret.add(best);
		}
		return ret;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> ret = new ArrayList<>();
		for (Address a : places) {
			if (ret.size() < maxResults && name.length() > 0 && a.getAddressLine(0).toLowerCase().contains(name.toLowerCase())) {
				ret.add(a);
			}
		}
		return ret;
	}

	private static double dist(Address a, double lat, double lon) {
		return Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon);
	}
}
