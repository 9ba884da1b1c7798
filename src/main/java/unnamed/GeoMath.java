package unnamed;

import java.util.Locale;

/**
 * Geodesy for the map: great-circle distance between two positions, and the shift between GPS
 * coordinates (WGS-84) and the coordinates maps in mainland China use (GCJ-02). Outside China the
 * two are the same.
 */
public class GeoMath {
    /** Mean earth radius in metres. */
    public static final double EARTH_RADIUS = 6371008.8;
    /** Ellipsoid of GCJ-02 (Krasovsky 1940). */
    private static final double KRASOVSKY_A = 6378245.0;
    private static final double KRASOVSKY_EE = 0.00669342162296594323;

    /** A position in degrees. (0, 0) counts as no position yet. */
    public static class LatLng2 {
        public double lat;
        public double lng;

        public LatLng2() {
        }

        public LatLng2(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public void set(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public void copy(LatLng2 other) {
            set(other.lat, other.lng);
        }

        public boolean isZero() {
            return lat == 0.0 && lng == 0.0;
        }

        /** A set position inside the ranges of latitude and longitude. */
        public boolean isValid() {
            return !isZero() && Math.abs(lat) <= 90.0 && Math.abs(lng) <= 180.0;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "%.6f,%.6f", lat, lng);
        }
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(LatLng2 a, LatLng2 b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** GPS (WGS-84) to map (GCJ-02) coordinates. */
    public static LatLng2 toMapCoords(LatLng2 gps) {
        if (outOfChina(gps.lat, gps.lng)) return new LatLng2(gps.lat, gps.lng);
        double x = gps.lng - 105.0, y = gps.lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(gps.lat);
        double magic = 1 - KRASOVSKY_EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng2(gps.lat + dLat, gps.lng + dLng);
    }

    /** Map (GCJ-02) back to GPS (WGS-84) coordinates, by refining until the forward shift matches (well under a metre). */
    public static LatLng2 toGps(LatLng2 map) {
        LatLng2 gps = new LatLng2(map.lat, map.lng);
        for (int i = 0; i < 8; i++) {
            LatLng2 m = toMapCoords(gps);
            gps.set(gps.lat - (m.lat - map.lat), gps.lng - (m.lng - map.lng));
        }
        return gps;
    }
}
