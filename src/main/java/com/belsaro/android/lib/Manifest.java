/*
 * Declares the cloud-to-device message permission name as a string constant.
 */
package com.belsaro.android.lib;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belsaro.smartcrm.android.gui.permission.C2D_MESSAGE";
    }
}
