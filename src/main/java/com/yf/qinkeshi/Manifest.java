/*
 * Exposes the app's custom message permission name as a string constant.
 */
package com.yf.qinkeshi;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.yf.qinkeshi.permission.JPUSH_MESSAGE";
    }
}
