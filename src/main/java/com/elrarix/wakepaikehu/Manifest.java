/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.elrarix.wakepaikehu;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.elrarix.wakepaikehu.permission.JPUSH_MESSAGE";
    }
}
