package unnamed;

/** Build switches of this app. */
public class FeatureUtil {
    /** Shows the test buttons and overlays of the flight screen. */
    public static boolean isDebugMode() {
        return false;
    }

    /** The camera offers electronic image stabilisation (EIS). */
    public static boolean isEisSupported() {
        return true;
    }
}
