/*
 * A single shared instance forwards the GPS screen's map calls to an AircraftMapPresenter and
 * keeps the chosen map type in preferences. create must run first: it stores the context and
 * container, gives the presenter its MapView, initializes it with the saved state and attaches it
 * to the container. setOnMapListener gives the presenter the same listener that hears map type
 * changes. destroy detaches and releases the presenter and clears the fields, and create can then
 * be called again.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;
import com.velneRia.LogManager.FlightRecord;

import java.util.List;

/**
 * The map facade the GPS screen uses: map type, waypoints, segments, phone and aircraft positions
 * and the map's lifecycle. It hands every call on to the map presenter (Google Maps).
 */
public class GpsManager {

    /** Map choice: Automatic picks the map that is available, which here is Google. */
    public enum MapType {
        Automatic,
        Gaode,
        Google
    }

    public interface MapEvents {
        void onMapStateChanged(int state);

        void onMapClick(double lat, double lng);

        void onMapTypeChanged(MapType type);

        void onLocationUpdate(double lat, double lng, boolean ok, String why);

        void onCameraChanged(double lat, double lng, float zoom, float bearing);
    }

    public interface SegmentCallback {
        void onSegment(int start, int total, GeoMath.LatLng2... points);
    }

    /**
     * Preference key under which the map type's ordinal is stored.
     */
    public static final String MAP_TYPE_KEY = "eMapTypeKey";
    private static final GpsManager instance = new GpsManager();

    public final AircraftMapPresenter presenter = new AircraftMapPresenter();
    public Context context;
    public FrameLayout container;
    public MapEvents listener;
    /**
     * Ordinal into MapType; getMapType falls back to it when there is no context or nothing is
     * saved.
     */
    public int mapType = 0;

    public static GpsManager getInstance() {
        return instance;
    }

    public void create(Context ctx, Bundle savedState, FrameLayout mapContainer, MapView mapView, int type) {
        context = ctx;
        container = mapContainer;
        mapType = type;
        presenter.setMapView(mapView);
        presenter.initialize(ctx, savedState);
        // The screen width in pixels is what attachView receives as its scale argument.
        presenter.attachView(mapContainer, ctx.getResources().getDisplayMetrics().widthPixels);
    }

    public void setOnMapListener(MapEvents l) {
        listener = l;
        // Both are set together so the presenter's map callbacks and the map type reports reach
        // the same listener.
        presenter.events = l;
    }

    public int getMapType() {
        // With no context the field is returned; otherwise the saved value wins, with the field as
        // its default.
        return context == null ? mapType : (Integer) PrefStore.get(context, MAP_TYPE_KEY, mapType);
    }

    /** Automatic and Gaode both fall back to Google, the only map this build carries. */
    public boolean isMapType(MapType type) {
        return type == MapType.Google;
    }

    /** Steps to the next (or previous) map choice, keeps it and reports it. */
    public void switchMapType(boolean next) {
        int n = MapType.values().length;
        // Adding n - 1 modulo n steps back one without going negative: with three types, back from
        // 0 gives (0 + 2) % 3 = 2, Google, and forward from 2 gives 0, Automatic.
        mapType = (getMapType() + (next ? 1 : n - 1)) % n;
        if (context != null) PrefStore.put(context, MAP_TYPE_KEY, mapType);
        if (listener != null) listener.onMapTypeChanged(MapType.values()[mapType]);
    }

    public void setSatelliteMode(boolean enable) {
        presenter.setSatelliteMode(enable);
    }

    /** In the small corner window the map keeps the aircraft in view. */
    public void setSmallWindow(boolean small) {
        presenter.setAutoFollow(small);
    }

    public void setLocationEnabled(boolean enable) {
        presenter.toggleLocationUpdates(enable);
        // Location updates are toggled in every case, but the my-location setting is passed on
        // only once the presenter has a map.
        if (presenter.map != null) presenter.setMyLocation(enable);
    }

    public void locate() {
        presenter.centerOnCurrent();
    }

    public void handleBack() {
        moveToCenter();
    }

    public void moveTo(double lat, double lng) {
        // The coordinates go through the presenter's toDisplayLatLng first, and the camera keeps
        // the presenter's current zoom.
        if (presenter.map != null) presenter.moveCameraTo(presenter.toDisplayLatLng(lat, lng), presenter.zoom);
    }

    public void moveToCenter() {
        // When centering on the aircraft returns false, the camera centres on the phone's position
        // instead.
        if (!presenter.centerOnAircraft()) presenter.centerOnCurrent();
    }

    public boolean addPoint(double lat, double lng) {
        return presenter.addPoint(lat, lng);
    }

    public GeoMath.LatLng2 getPoint(int index) {
        return presenter.getPointAt(index);
    }

    public int getPointCount() {
        return presenter.getPointCount();
    }

    public int forEachSegment(int passes, SegmentCallback callback) {
        return presenter.forEachSegment(passes, callback);
    }

    public void setPathPoints(List<PointF> points) {
        presenter.addMarkersFromScreen(points);
    }

    public void clear() {
        presenter.clearMarkers();
    }

    public void refresh() {
        presenter.redrawWithAircraft();
    }

    /**
     * Does the same redraw as refresh.
     */
    public void onCruiseSet() {
        presenter.redrawWithAircraft();
    }

    public void showRecord(FlightRecord record) {
        presenter.showAircraftInfo(record);
    }

    public void clearRecord() {
        presenter.clearInfoMarker();
    }

    /** The aircraft's position from telemetry. */
    public void updateLocation(double lat, double lng, float radius, float heading) {
        presenter.updateAircraftPosition(lat, lng, radius, heading);
    }

    /** The phone's last position. */
    public GeoMath.LatLng2 getLocation() {
        return presenter.getCurrentPosition();
    }

    public void start() {
        presenter.start2();
    }

    public void stop() {
        presenter.stop();
    }

    public void resume() {
        presenter.resume();
    }

    public void pause() {
        presenter.pause();
    }

    public void lowMemory() {
        presenter.handleLowMemory();
    }

    public void saveState(Bundle outState) {
        presenter.saveState(outState);
    }

    public void destroy() {
        // The view is detached before the presenter is destroyed; the fields are then cleared so
        // the instance, which lives as long as the class, keeps no reference to the closed
        // screen's context, views or listener.
        presenter.detachView(container);
        presenter.destroy();
        presenter.events = null;
        listener = null;
        container = null;
        context = null;
    }
}
