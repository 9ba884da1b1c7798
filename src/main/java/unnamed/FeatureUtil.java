package unnamed;

/** Build switches of this app. */
public class FeatureUtil {
    /** Shows the test buttons and overlays of the flight screen. */
    public static final boolean DEBUG_MODE = false;
    /** The camera offers electronic image stabilisation (EIS). */
    public static final boolean EIS_SUPPORTED = true;

    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }

    public static boolean isEisSupported() {
        return EIS_SUPPORTED;
    }
}
