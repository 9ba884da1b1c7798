package unnamed;

import android.content.Context;
import android.location.LocationManager;

/** Phone location service checks. */
public class GpsUtil {

    /** True when the phone's location service is switched on (GPS or network provider). */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
