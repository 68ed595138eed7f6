/*
 * Holds this package's custom permission name as a compile-time string constant.
 */
package com.wellalor.pics;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.wellalor.pics.permission.C2D_MESSAGE";
    }
}
