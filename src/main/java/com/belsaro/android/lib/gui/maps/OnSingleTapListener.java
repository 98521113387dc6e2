package com.belsaro.android.lib.gui.maps;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a touch event has
 * occurred on a specific area of the map.
 */
public interface OnSingleTapListener {

  /**
   * Callback method to be invoked when a tap event has occurred.
   *
   * @return true if the listener has consumed the event, false otherwise.
   */
  boolean onSingleTap(MotionEvent event);
  
  
}
