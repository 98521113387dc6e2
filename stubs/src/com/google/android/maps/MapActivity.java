// Stand-in for the Google Maps v1 add-on's MapActivity: a plain Activity; a MapView does not need it.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the activity shows a route; asked of every subclass, as with the add-on. */
	protected abstract boolean isRouteDisplayed();
}
