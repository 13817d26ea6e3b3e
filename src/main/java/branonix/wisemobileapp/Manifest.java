/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package branonix.wisemobileapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
    }
}
