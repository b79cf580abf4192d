/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.lansaren.android.erafantasy;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lansaren.android.erafantasy.permission.C2D_MESSAGE";
    }
}
