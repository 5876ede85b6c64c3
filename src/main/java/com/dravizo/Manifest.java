/*
 * Holds a custom permission name, prefixed with the app package, as a constant.
 */
package com.dravizo;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.dravizo.salem.permission.C2D_MESSAGE";
    }
}
