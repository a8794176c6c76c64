/*
 * Holds one permission name string, nested in a permission class.
 */
package by.selladex.howtodraw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="by.selladex.howtodraw.permission.C2D_MESSAGE";
    }
}
