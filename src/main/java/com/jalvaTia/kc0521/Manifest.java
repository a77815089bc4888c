/*
 * Defines one permission name as a constant in a nested class.
 */
package com.jalvaTia.kc0521;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "package.name.permission.MAPS_RECEIVE";
    }
}
