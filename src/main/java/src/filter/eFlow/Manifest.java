package src.filter.eFlow;

/** Fake R class that allows access to some of the values in the Android Manifest.
 * @see R A similar class generated from layout and resource files
 */
public final class Manifest {


    /**
     * Holds the package-qualified C2D_MESSAGE permission name as a constant.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="src.filter.eFlow.permission.C2D_MESSAGE";
    }
}
