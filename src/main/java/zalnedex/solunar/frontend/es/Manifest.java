/*
 * Declares one permission name constant, MAPS_RECEIVE, as a string.
 */
package zalnedex.solunar.frontend.es;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="zalnedex.solunar.frontend.permission.MAPS_RECEIVE";
    }
}
