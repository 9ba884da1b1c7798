/*
 * Holds the state every map presenter shares and declares the operations GpsManager forwards:
 * lifecycle calls, waypoint and marker editing, camera centering and the aircraft and info
 * markers. Subclasses implement them on a real map. GpsManager writes events and, when it moves
 * the camera, reuses zoom.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velneRia.LogManager.FlightRecord;

import java.util.List;

/**
 * Base of the map presenters that GpsManager drives: the state every map keeps (zoom, follow,
 * bearing, the phone's position, the listener) and the calls GpsManager hands on.
 */
public abstract class MapPresenterBase {

    public Context context;
    /**
     * Set and cleared by GpsManager's setOnMapListener and destroy, so it can be null.
     */
    public GpsManager.MapEvents events;
    /**
     * Final and updated in place; while it is still (0, 0) it counts as no position yet.
     */
    public final GeoMath.LatLng2 currentPoint = new GeoMath.LatLng2();
    /**
     * Starts at 16; GpsManager.moveTo reuses it as the camera zoom.
     */
    public float zoom = 16f;
    public float scale = 1f;
    public float mapBearing = 0f;
    public boolean autoFollow = false;
    public float heading = 0f;
    public float accuracy = 0f;
    public double accuracyRadius = 0;
    public long deltaMs = 0;

    public abstract void initialize(Context context, Bundle savedState);
    /**
     * sc receives the screen width in pixels from GpsManager.create.
     */
    public abstract void attachView(ViewGroup view, float sc);
    public abstract void detachView(ViewGroup view);
    public abstract FrameLayout getMapView();
    public abstract void start2();
    public abstract void stop();
    public abstract void resume();
    public abstract void pause();
    public abstract void destroy();
    public abstract void handleLowMemory();
    public abstract void saveState(Bundle outState);
    public abstract void setAutoFollow(boolean value);
    public abstract void setSatelliteMode(boolean enable);
    public abstract void setMapBearing(float bearing);
    public abstract int getPointCount();
    public abstract GeoMath.LatLng2 getPointAt(int index);
    /**
     * The result goes back unchanged through GpsManager.addPoint.
     */
    public abstract boolean addPoint(double lat, double lng);
    public abstract void addMarkersFromScreen(List<PointF> points);
    public abstract void clearMarkers();
    public abstract int forEachSegment(int noOfPasses, GpsManager.SegmentCallback callback);
    public abstract void redrawWithAircraft();
    public abstract void drawTrackLine();
    /**
     * A false result makes GpsManager.moveToCenter fall back to centerOnCurrent.
     */
    public abstract boolean centerOnAircraft();
    public abstract boolean centerOnCurrent();
    public abstract boolean centerOnInfoMarker();
    public abstract void updateAircraftPosition(double lat, double lng, float radius, float heading);
    public abstract void clearAircraftMarker();
    public abstract void showAircraftInfo(FlightRecord flightRecord);
    public abstract void clearInfoMarker();
    public abstract void drawAccuracyCircle(double lat, double lng, double radius);
    public abstract GeoMath.LatLng2 getCurrentPosition();
}
