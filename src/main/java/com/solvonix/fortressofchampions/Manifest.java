/*
 * Declares the app's custom permission names as string constants, each prefixed with the package
 * name.
 */
package com.solvonix.fortressofchampions;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solvonix.fortressofchampions.permission.C2D_MESSAGE";
        public static final String HS_FILE="com.solvonix.fortressofchampions.permission.HS_FILE";
    }
}
