/*
 * Exposes one permission name as a constant nested under a permission class.
 */
package com.nineoldandroids;

public final class Manifest
{

	public static final class permission
	{

		/**
		 * Static final String, so Java inlines it into referencing code at compile time.
		 */
		public static final String C2D_MESSAGE = "com.example.salesapp.android.gui.permission.C2D_MESSAGE";
	}
}
