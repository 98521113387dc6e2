package com.belsaro.smartcrm.android.gui;

/**
 * Name of the C2D_MESSAGE permission of this package.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.belsaro.smartcrm.android.gui.permission.C2D_MESSAGE";
	}
}
