/*
 * Exposes one permission name string as a constant inside a nested holder class.
 */
package com.gm99.dldl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gm99.dldl.permission.C2D_MESSAGE";
    }
}
