/*
 * Declares one string constant naming a package-scoped custom permission.
 */
package com.calterel;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.calterel.permission.C2D_MESSAGE";
    }
}
