/*
 * Holds the C2D_MESSAGE permission name as a string constant for code lookups.
 */
package galnovio.quickcontrol.controlpanel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="galnovio.quickcontrol.controlpanel.permission.C2D_MESSAGE";
    }
}
