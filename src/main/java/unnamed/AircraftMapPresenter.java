/*
 * Drives a Google Maps MapView that shows an aircraft icon, the phone's fused-location fix with an
 * accuracy circle, a numbered waypoint route of at most 18 markers joined by a red polyline, and a
 * marker for a saved flight record. The host calls initialize, then attachView (which connects the
 * location client), forwards lifecycle calls (start2, resume, pause, stop, saveState,
 * handleLowMemory, destroy) to the MapView, and calls detachView when done. The map arrives later
 * through onMapReady and the client through onConnected, so many methods return early while map is
 * null. Fixes flow from onLocationChanged through a time and jump filter in handleLocation, are
 * converted by GeoMath.toMapCoords into currentPoint, and go to the map's location layer, the
 * events listener and a background reverse-geocoding thread. Waypoints are held in map coordinates
 * and converted back to GPS by getPointAt and forEachSegment.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mjx.deercgo.R;
import com.velneRia.LogManager.FlightRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements the client callbacks and LocationListener itself, so apiClient and the fused provider
 * call straight back into this presenter.
 */
public class AircraftMapPresenter extends MapPresenterBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, LocationListener {

    /**
     * Built in initialize unless setMapView supplied one beforehand.
     */
    public MapView mapView = null;
    public GoogleApiClient apiClient;
    /**
     * Null until onMapReady runs; destroy sets it back to null.
     */
    public GoogleMap map;
    public UiSettings uiSettings;
    /**
     * Waypoint markers in route order; marker i shows the label i+1 and carries tag i. Code that
     * changes or walks it synchronizes on the list itself.
     */
    public final List<Marker> markers = new ArrayList<>();
    /**
     * Remembered so onConnected can apply it again once the map exists.
     */
    public boolean satelliteMode = false;
    public LocationRequest locationRequest = null;
    /**
     * Set by locationSource.activate; handleLocation hands each accepted fix to it.
     */
    public LocationSource.OnLocationChangedListener locationListener = null;

    /**
     * Created on the first usable position in updateAircraftPosition and removed by
     * clearAircraftMarker or detachView.
     */
    public Marker aircraftMarker;
    public static final String MAP_NAME = "谷歌地图";
    public static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Zoom 18 is used by every centerOn call and lies inside the 3 to 19 limits set in onMapReady.
     */
    public AircraftMapPresenter() {
        this.zoom = 18f;
    }

    @Override
    public void setAutoFollow(boolean value) {
        this.autoFollow = value;
    }

    /**
     * Hybrid when enabled, terrain otherwise.
     */
    @Override
    public void setSatelliteMode(boolean enable) {
        satelliteMode = enable;
        if (map != null) {
            map.setMapType(enable ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    /**
     * Only the mapBearing field changes; the camera keeps its current bearing.
     */
    @Override
    public void setMapBearing(float bearing) {
        mapBearing = bearing;
        if (map != null) {
            float b = map.getCameraPosition().bearing;
        }

    }

    /**
     * The map calls activate once this source is installed and its my-location layer is on,
     * passing the listener that handleLocation feeds; deactivate drops the listener and stops
     * fused updates.
     */
    public LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            locationListener = onLocationChangedListener;
            toggleLocationUpdates(true);
        }

        @Override
        public void deactivate() {
            locationListener = null;
            toggleLocationUpdates(false);
        }
    };

    @Override
    public FrameLayout getMapView() {
        return mapView;
    }

    @Override
    public int getPointCount() {
        return markers.size();
    }

    /**
     * Walks the view tree depth-first and clears horizontal scrolling on every TextView; other
     * leaf views are left as they are.
     */
    public static void disableHorizontalScrolling(final View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                disableHorizontalScrolling(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setHorizontallyScrolling(false);
        }
    }

    /**
     * Measures the view at its natural size with UNSPECIFIED specs, lays it out at the origin and
     * reads its drawing cache, which viewToDescriptor enabled on the wrapper. Returns null when
     * the cache is null or anything throws.
     */
    public Bitmap viewToBitmap(View view) {
        try {
            disableHorizontalScrolling(view);

            // Without it the view will have a dimension of 0,0 and the bitmap will be null
            view.destroyDrawingCache();
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap b = view.getDrawingCache();
            // The copy is an immutable ARGB_8888 bitmap.
            Bitmap bitmap = (b != null) ? b.copy(Bitmap.Config.ARGB_8888, false) : null;
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the view in a new FrameLayout with the drawing cache on, because viewToBitmap reads
     * the cache of the view it is given. A view that already has a parent makes addView throw, and
     * the catch then returns null.
     */
    public BitmapDescriptor viewToDescriptor(View view) {
        try {
            FrameLayout v = new FrameLayout(context);
            v.addView(view);
            v.setDrawingCacheEnabled(true);
            return BitmapDescriptorFactory.fromBitmap(viewToBitmap(v));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Turns a finger stroke in screen pixels into waypoints: existing markers are cleared, every
     * sixth point is projected to map coordinates, and sampling stops at the 18-marker cap. For
     * 100 points, indices 0, 6 … 96 give 17 markers; for 120 points the cap is hit at index 102.
     */
    @Override
    public void addMarkersFromScreen(List<PointF> points) {
        if (points == null || map == null) {
            return;
        }

        clearMarkers();

        points.size();

        int index = 0;

        for (PointF point : points) {
            // Post-increment means the first point of the stroke is always sampled.
            if (((index++) % 6) == 0) {
                LatLng latlng = map.getProjection().fromScreenLocation(new Point((int) point.x, (int) point.y));
                if (addMarkerAt(latlng.latitude, latlng.longitude)) {
                    break;
                }
            }
        }

        // Drawn once after the loop, without the aircraft prepended.
        drawPath(markers, false);
    }

    /**
     * Unlike addPoint this does not redraw the path, leaving that to the caller. Returns true once
     * the list holds 18 markers, including when this call was refused, and the listener hears the
     * count even if nothing was added.
     */
    public final boolean addMarkerAt(double lat, double lng) {
        synchronized (markers) {
            if (markers.size() < 18) {
                markers.add(createNumberedMarker(lat, lng, markers.size()));
            }
        }
        if (events != null) {
            events.onMapStateChanged(markers.size());
        }
        return (markers.size() >= 18);
    }

    /**
     * Redraws the route with the aircraft position as its first vertex.
     */
    @Override
    public void redrawWithAircraft() {
        drawPath(markers, true);
    }

    /**
     * Like addMarkerAt but redraws the route after each addition. Coordinates are used unchanged,
     * so callers pass map coordinates; getPointAt converts them back to GPS.
     */
    @Override
    public boolean addPoint(double lat, double lng) {
        synchronized (markers) {
            if (markers.size() < 18) {
                markers.add(createNumberedMarker(lat, lng, markers.size()));
                drawPath(markers, false);
            }
        }
        if (events != null) {
            events.onMapStateChanged(markers.size());
        }
        return (markers.size() >= 18);
    }

    /**
     * Returns false when there is no map or the aircraft has not been shown yet.
     */
    @Override
    public boolean centerOnAircraft() {
        if ((map != null) && (aircraftMarker != null)) {
            moveCameraTo(aircraftMarker.getPosition(), zoom);
            return true;
        } else return false;
    }

    /**
     * An all-zero currentPoint counts as no fix and returns false without moving.
     */
    @Override
    public boolean centerOnCurrent() {
        synchronized (currentPoint) {
            if ((map != null) && !currentPoint.isZero()) {
                moveCameraTo(new LatLng(currentPoint.lat, currentPoint.lng), zoom);
            } else return false;
        }
        Objects.toString(map.getCameraPosition().target);
        Objects.toString(currentPoint);
        return true;
    }

    @Override
    public boolean centerOnInfoMarker() {
        if ((map != null) && (infoMarker != null)) {
            moveCameraTo(infoMarker.getPosition(), zoom);
            return true;
        } else return false;
    }

    /**
     * Keeps the application context, which outlives the calling activity. MapView state is read
     * from the nested bundle that saveState writes under MAP_VIEW_BUNDLE_KEY; getMapAsync leads to
     * onMapReady later. Exceptions from the MapView are swallowed, leaving map null. The client is
     * built here but connected only in attachView.
     */
    @Override
    public void initialize(Context context, Bundle savedState) {
        this.context = context.getApplicationContext();

        Bundle mapState = (savedState != null) ? savedState.getBundle(MAP_VIEW_BUNDLE_KEY) : null;
        if (mapView == null) {
            mapView = new MapView(this.context);
        }
        try {
            mapView.onCreate(mapState);
            mapView.getMapAsync(this);
        } catch (Exception e) {
        }

        apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Set up the location request
        createLocationRequest();
    }

    @Override
    public void attachView(ViewGroup view, float sc) {
        // Bind GoogleMaps view here
        view.removeView(mapView);
        // Removing first lets the same container be attached again; index 0 puts the map beneath
        // the container's other children.
        view.addView(mapView, 0);

        // scale sizes every marker icon at 7% of its value.
        this.scale = sc;
        this.firstFix = true;
        // A zero lastLocationTime makes onLocationChanged drop the first fix after attaching.
        this.lastLocationTime = 0;
        if (apiClient != null) {
            // A successful connection leads to onConnected.
            apiClient.connect();
        }
    }

    @Override
    public void clearAircraftMarker() {
        // Locks on this, as showAircraftInfo and clearInfoMarker do.
        synchronized (this) {
            if (aircraftMarker != null) {
                aircraftMarker.hideInfoWindow();
                aircraftMarker.remove();
                aircraftMarker = null;
            }
        }
    }

    /**
     * Shows a flight record's drone position as the info marker, titled with the record's start
     * time. The live aircraft marker is cleared first, and the GPS position is converted to map
     * coordinates before use.
     */
    @Override
    public void showAircraftInfo(FlightRecord flightRecord) {
        if (flightRecord == null) return;        // null危险

        clearAircraftMarker();

        GeoMath.LatLng2 latLng2 = flightRecord.dronePos;
        LatLng pos = toDisplayLatLng(latLng2.lat, latLng2.lng);
        String title = UiUtils.formatTime("yyyy-MM-dd HH:mm:ss", flightRecord.getStartTimeMs());
        String.format(Locale.ENGLISH, "D:%.1fm", flightRecord.distance);
        String.format(Locale.ENGLISH, "H:%.1fm", flightRecord.high);

        synchronized (this) {
            if (infoMarker == null) {
                // Icon side is 7% of scale, text 32% of that: scale 1080 gives a 75.6 px icon with
                // 24.19 px text.
                float sz = scale * 0.07f;
                TextView markerView = new TextView(context);
                markerView.setText(null);
                markerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz * 0.32f);
                markerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                markerView.setPadding(0, 0, 0, 0);
                markerView.setTextColor(Color.argb(255, 0, 145, 255));
                markerView.setBackgroundResource(R.mipmap.aircraft_icon);
                ViewFactory.setSize(sz, sz, markerView);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(pos);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.draggable(false);
                markerOptions.icon(viewToDescriptor(markerView));
                infoMarker = map.addMarker(markerOptions);
            } else {
                infoMarker.setPosition(pos);
            }
            infoMarker.setTitle(title);
            infoMarker.showInfoWindow();
            // Jumps without animation to the record at the presenter zoom.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
        }
    }

    /**
     * Moves or lazily creates the aircraft marker and refreshes the accuracy circle. Positions
     * with latitude or longitude within 0.00001 of zero are treated as absent and leave the marker
     * as it is.
     */
    @Override
    public void updateAircraftPosition(double lat, double lng, float radius, float heading) {
        if (map != null) {
            // Aircraft
            if ((Math.abs(lat - 0) > 0.00001) && (Math.abs(lng - 0) > 0.00001)) {
                LatLng cur = toDisplayLatLng(lat, lng);
                if (aircraftMarker == null) {
                    float sz = scale * 0.07f;
                    TextView markerView = new TextView(context);
                    markerView.setText(null);
                    markerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz * 0.32f);
                    markerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    markerView.setPadding(0, 0, 0, 0);
                    markerView.setTextColor(Color.argb(255, 0, 145, 255));
                    markerView.setBackgroundResource(R.mipmap.aircraft_icon);
                    ViewFactory.setSize(sz, sz, markerView);

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(cur);
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.draggable(false);
                    markerOptions.icon(viewToDescriptor(markerView));
                    aircraftMarker = map.addMarker(markerOptions);
                } else {
                    aircraftMarker.setPosition(cur);
                }
                this.heading = heading;
                // Marker rotation is screen-relative, so the camera bearing is removed: bearing 30
                // and heading 90 give 420, the same as 60 degrees on screen, which points at
                // heading 90 on a map turned 30 degrees.
                aircraftMarker.setRotation(360f - (map.getCameraPosition().bearing - heading));
            }

            // Accuracy circle
            accuracyRadius = radius;
            if (!currentPoint.isZero() && currentPoint.isValid()) {
                drawAccuracyCircle(currentPoint.lat, currentPoint.lng, accuracyRadius);
            }
        }
    }

    @Override
    public void destroy() {
        // Disconnects only a live or pending connection; clearing map makes the null-checking
        // methods do nothing afterwards.
        if ((apiClient != null) &&
                (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        map = null;
        mapView.onDestroy();
    }

    @Override
    public void detachView(ViewGroup view) {
        if (view != null) {
            view.removeView(mapView);
            if (aircraftMarker != null) {
                aircraftMarker.remove();
                aircraftMarker = null;
            }
            if (infoMarker != null) {
                infoMarker.remove();
                infoMarker = null;
            }

            if(locationSource!=null) {
                // Must run before the disconnect below, because toggleLocationUpdates removes
                // updates only while the client is connected.
                locationSource.deactivate();
            }
            if (map != null) {
                map.setLocationSource(null);
                // setMyLocation also clears the location source, and it returns early without
                // location permission.
                setMyLocation(false);
            }
            if (apiClient != null) {
                apiClient.disconnect();
            }
        }
    }

    /**
     * Replaces any earlier track line with one blue segment from the aircraft to the phone's
     * position.
     */
    @Override
    public void drawTrackLine() {
        if ((aircraftMarker == null) || (map == null)) {
            return;
        }
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        List<LatLng> points = new ArrayList<>();
        points.add(aircraftMarker.getPosition());
        points.add(new LatLng(currentPoint.lat, currentPoint.lng));
        trackLine = map.addPolyline(new PolylineOptions()
                .addAll(points)
                .width(6)
                .color(Color.argb(255, 0, 0, 255)));
    }

    @Override
    public void clearInfoMarker() {
        // Uses the same lock on this as showAircraftInfo.
        synchronized (this) {
            if (infoMarker != null) {
                infoMarker.hideInfoWindow();
                infoMarker.remove();
                infoMarker = null;
            }
        }
    }

    /**
     * Stops fused updates only while connected; resume restarts them. Both need initialize to have
     * run first.
     */
    @Override
    public void pause() {
        mapView.onPause();
        if (apiClient.isConnected()) {
            toggleLocationUpdates(false);
        }
    }

    @Override
    public void resume() {
        mapView.onResume();
        if (apiClient.isConnected()) {
            toggleLocationUpdates(true);
        }
    }

    @Override
    public void handleLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void saveState(Bundle outState) {
        // Reuses an existing nested bundle so initialize finds the state under the same key.
        Bundle mapState = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapState == null) {
            mapState = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapState);
        }
        mapView.onSaveInstanceState(mapState);
    }

    @Override
    public void start2() {
        // Forwards onStart to the MapView.
        mapView.onStart();
    }

    @Override
    public void stop() {
        mapView.onStop();
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Static accessors into the presenter; the listeners in onMapReady reach the map, aircraft
     * marker and path drawing through getMapOf, getAircraftMarkerOf and redrawPathStatic.
     */
    public static GoogleMap getMapOf(AircraftMapPresenter presenter) {
        return presenter.map;
    }

    public static Marker getAircraftMarkerOf(AircraftMapPresenter presenter) {
        return presenter.aircraftMarker;
    }

    public static void setGeocoding(AircraftMapPresenter presenter, boolean geocoding) {
        presenter.geocoding = geocoding;
    }

    public static void setLocationListener(AircraftMapPresenter presenter, LocationSource.OnLocationChangedListener listener) {
        presenter.locationListener = listener;
    }

    public static void setAddress(AircraftMapPresenter presenter, String value) {
        presenter.address = value;
    }

    public static void toggleLocationUpdatesStatic(AircraftMapPresenter presenter, boolean enable) {
        presenter.toggleLocationUpdates(enable);
    }

    /**
     * The raw list is treated as a list of Marker; other element types fail in drawPath's loop
     * with a ClassCastException.
     */
    public static void redrawPathStatic(AircraftMapPresenter p, List points, boolean closed) {
        p.drawPath(points, closed);
    }

    /**
     * Does nothing unless the client is connected. Removal needs no permission; requesting needs
     * fine or coarse location permission and a built locationRequest. Fixes arrive in
     * onLocationChanged, and exceptions are only logged.
     */
    public final void toggleLocationUpdates(boolean enable) {
        FusedLocationProviderApi api = LocationServices.FusedLocationApi;
        if (api != null && apiClient != null && apiClient.isConnected()) {
            if (!enable) {
                try {
                    api.removeLocationUpdates(apiClient, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    if (locationRequest != null) {
                        api.requestLocationUpdates(apiClient, locationRequest, this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void setMyLocation(boolean enable) {
        // Clearing the source first reverts the layer to the map's own location provider. Without
        // permission the method returns before setMyLocationEnabled, which would otherwise throw a
        // SecurityException.
        map.setLocationSource(null);
        if(ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED){
            return;
        }
        map.setMyLocationEnabled(enable);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

    /**
     * With location permission and a ready map, seeds currentPoint from the last known fix,
     * installs locationSource and turns on the my-location layer, which makes the map call
     * activate and start updates. If map is still null, the source is not installed.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        if(ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED){
            return;
        }

        if((map !=null) && (LocationServices.FusedLocationApi!=null)) {
            LocationAvailability availability = LocationServices.FusedLocationApi.getLocationAvailability(apiClient);
            boolean avail = (availability !=null) && availability.isLocationAvailable();
            Location location = avail?LocationServices.FusedLocationApi.getLastLocation(apiClient):null;
            double lat = (avail && (location != null)) ? location.getLatitude() : 0d;
            double lng = (avail && (location != null)) ? location.getLongitude() : 0d;
            if ((availability != null) && availability.isLocationAvailable()) {
                synchronized (currentPoint) {
                    // The last known location is converted to map coordinates, as handleLocation
                    // does.
                    GeoMath.LatLng2 lastPos = GeoMath.toMapCoords(new GeoMath.LatLng2(lat, lng));
                    currentPoint.set(lastPos.lat, lastPos.lng);
                }
                if (location != null) {
                    location.toString();
                }
            }
            map.setLocationSource(locationSource);
            map.setBuildingsEnabled(true);
            map.setMyLocationEnabled(true);

            // Applies a satellite choice made before the map existed.
            setSatelliteMode(satelliteMode);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Drops any fix that arrives within 100 ms of the previous callback, and the timestamp
     * advances even for dropped ones. Callbacks at 0, 50 and 1050 ms: the first is dropped with
     * delta 0, the second with delta 50, the third passes with delta 1000.
     */
    @Override
    public void onLocationChanged(Location location) {
        long date = System.currentTimeMillis();
        if (lastLocationTime == 0) {
            lastLocationTime = date;
        }
        deltaMs = date - lastLocationTime;
        lastLocationTime = date;
        if (deltaMs <= 100) return;
        handleLocation(location, true);
    }

    /**
     * With useFilter false only the first fix after attachView gets through; with true every call
     * proceeds.
     */
    public final void handleLocation(Location location, boolean useFilter) {
        if (firstFix || useFilter) {
            firstFix = false;
        } else return;

        accuracy = location.getAccuracy();

        // filterPoint holds the previous raw fix and is updated before the check, so a jump of
        // more than 25 as measured by GeoMath.distance is dropped once and the next nearby fix is
        // accepted.
        double offset = GeoMath.distance(filterPoint, new GeoMath.LatLng2(location.getLatitude(), location.getLongitude()));
        filterPoint.set(location.getLatitude(), location.getLongitude());
        if (offset > 25.0) { // too much offset
            return;
        }

        synchronized (currentPoint) {
            // The Location itself is rewritten to map coordinates before the map's layer sees it,
            // so the blue dot lines up with markers drawn in map coordinates.
            GeoMath.LatLng2 currPos = GeoMath.toMapCoords(new GeoMath.LatLng2(location.getLatitude(), location.getLongitude()));
            currentPoint.set(currPos.lat, currPos.lng);
            location.setLongitude(currentPoint.lng);
            location.setLatitude(currentPoint.lat);

            if (locationListener != null) {
                locationListener.onLocationChanged(location);
            }
            if (events != null) {
                // address stays null until a reverse-geocoding thread has stored a result.
                events.onLocationUpdate(currentPoint.lat, currentPoint.lng, true, address);
            }

            long date = System.currentTimeMillis();
            if (lastFixTime == 0) {
                lastFixTime = date;
            }
            if (lastPoint == null) {
                lastPoint = currentPoint;
            }
            GeoMath.distance(lastPoint, currentPoint);

            lastPoint = currentPoint;
            lastFixTime = date;
            // Uses the radius last passed to updateAircraftPosition; the fix's own accuracy only
            // goes to the accuracy field.
            drawAccuracyCircle(currentPoint.lat, currentPoint.lng, accuracyRadius);
            if (autoFollow) {
                // Follows the fix at the current zoom.
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentPoint.lat, currentPoint.lng)));
            }
        }
        // Runs outside the lock, since the geocoding thread takes the currentPoint lock itself.
        reverseGeocode(location);
    }

    /**
     * Removes every waypoint marker and the route line, then reports a count of 0.
     */
    @Override
    public void clearMarkers() {
        synchronized (markers) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
            if (pathLine != null) {
                pathLine.remove();
            }
            if (events != null) {
                events.onMapStateChanged(markers.size());
            }
        }
    }

    /**
     * Returns a new point converted back to GPS, so callers cannot change currentPoint through it.
     */
    @Override
    public GeoMath.LatLng2 getCurrentPosition() {
        synchronized (currentPoint) {
            return GeoMath.toGps(new GeoMath.LatLng2(currentPoint.lat, currentPoint.lng));
        }
    }

    /**
     * GPS to map coordinates, used for aircraft and flight-record positions.
     */
    public final LatLng toDisplayLatLng(double lat, double lng) {
        GeoMath.LatLng2 mapLatLng2 = GeoMath.toMapCoords(new GeoMath.LatLng2(lat, lng));
        return new LatLng(mapLatLng2.lat, mapLatLng2.lng);
    }

    /**
     * Index out of range returns null; otherwise the marker position converted back to GPS.
     */
    @Nullable
    @Override
    public GeoMath.LatLng2 getPointAt(int index) {
        synchronized (markers) {
            if ((index >= 0) && (index < markers.size())) {
                return toLatLng2(convertLatLng(markers.get(index).getPosition()));
            }
        }
        return null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Clicks are reported in map coordinates, unconverted.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                latLng.toString();
                Objects.toString(events);
                if (events != null) {
                    events.onMapClick(latLng.latitude, latLng.longitude);
                }
            }
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                // A 70 ms vibration marks the start of a drag.
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(70);
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                synchronized (markers) {
                    // The route follows the marker while dragging.
                    redrawPathStatic(AircraftMapPresenter.this, markers, false);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                synchronized (markers) {
                    redrawPathStatic(AircraftMapPresenter.this, markers, false);
                }
            }
        });
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Keeps the aircraft icon on its heading as the camera turns, with the formula
                // updateAircraftPosition uses, then reports the new camera.
                float curr = getMapOf(AircraftMapPresenter.this).getCameraPosition().bearing;
                float bearing = curr - AircraftMapPresenter.this.heading;
                if (getAircraftMarkerOf(AircraftMapPresenter.this) != null) {
                    getAircraftMarkerOf(AircraftMapPresenter.this).setRotation(360f - bearing);
                }

                LatLng target = getMapOf(AircraftMapPresenter.this).getCameraPosition().target;
                if (events != null) {
                    events.onCameraChanged(target.latitude, target.longitude,
                            getMapOf(AircraftMapPresenter.this).getCameraPosition().zoom,
                            getMapOf(AircraftMapPresenter.this).getCameraPosition().bearing);
                }
            }
        });

        map.setMinZoomPreference(3.0f);
        map.setMaxZoomPreference(19.0f);

        map.moveCamera(CameraUpdateFactory.zoomTo(this.zoom));

        uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
    }

    /**
     * Asks for high-accuracy fixes every 100 ms, with the fastest delivery rate set to 1000 ms.
     */
    @SuppressLint("RestrictedApi")
    public final void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(100);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * The geocoding flag gates the work so that at most one lookup thread starts per true-to-false
     * cycle. The thread reads currentPoint under its lock, asks for up to 10 addresses and stores
     * one string in address. After a lookup that finds a city the flag stays true, so no further
     * lookups start until setGeocoding resets it.
     */
    public final void reverseGeocode(Location location) {
        synchronized (this) {
            if (!geocoding) {
                geocoding = true;
                // do reverse geocoding (convert lat/lng to address)
                Thread thGeocode = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Geocoder gcd = new Geocoder(context);

                            double lat, lng;
                            synchronized (AircraftMapPresenter.this.currentPoint) {
                                lat = AircraftMapPresenter.this.currentPoint.lat;
                                lng = AircraftMapPresenter.this.currentPoint.lng;
                            }
                            List<Address> addresses = gcd.getFromLocation(lat, lng, 10);

                            String country = null, city = null, province = null, name = null;
                            // A null result counts as empty, which leaves city null and lets the
                            // next fix try again.
                            for (Address adrs : (addresses != null) ? addresses : new ArrayList<Address>()) {
                                country = adrs.getCountryName();
                                province = adrs.getAdminArea();
                                city = adrs.getLocality();
                                name = adrs.getFeatureName();

                                // Parts are joined without separators, and each address overwrites
                                // the last, so the final result wins: country A, province B and
                                // empty city give "AB"; with no province or city the feature name
                                // follows the country.
                                StringBuffer sb = new StringBuffer();
                                if (!TextUtils.isEmpty(country)) {
                                    sb.append(country);
                                }

                                if (!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city)) {
                                    if (!TextUtils.isEmpty(province)) {
                                        sb.append(province);
                                    }
                                    if (!TextUtils.isEmpty(city)) {
                                        sb.append(city);
                                    }
                                } else if (!TextUtils.isEmpty(name)) {
                                    sb.append(name);
                                }
                                address = sb.toString();
                            }

                            // True stops further lookups; false lets the next handleLocation start
                            // another thread.
                            geocoding = (!TextUtils.isEmpty(city));
                        } catch (IOException e) {
                            // An IOException clears the flag so a later fix retries.
                            geocoding = false;
                        }
                    }
                });
                thGeocode.start();
            }
        }
    }

    /**
     * Plain marker with the resource icon, title "Path", the position text as snippet and a
     * caller-supplied tag; coordinates are used as given.
     */
    public final Marker addTaggedMarker(double lat, double lng, Object tag) {
        LatLng pos = new LatLng(lat, lng);
        MarkerOptions marker = new MarkerOptions();
        marker.position(pos);
        marker.draggable(false);
        String title = "Path";
        marker.title(title).snippet(pos.toString());
        marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_0));
        Marker m = map.addMarker(marker);
        m.setTag(tag);
        return m;
    }

    /**
     * Creates the circle once and moves it afterwards. Radius is in metres; red 2 px stroke, with
     * fill alpha 102 of 255, about 40% opaque.
     */
    @Override
    public void drawAccuracyCircle(double lat, double lng, double radius) {
        final int STROKE_COLOR = Color.argb(255, 255, 0, 0);
        final int FILL_COLOR = Color.argb(102, 140, 151, 205);
        if (accuracyCircle == null) {
            CircleOptions circleOptions =
                    new CircleOptions().center(new LatLng(lat, lng))
                            .radius(radius)
                            .fillColor(FILL_COLOR)
                            .strokeColor(STROKE_COLOR)
                            .strokeWidth(2)
            ;
            accuracyCircle = map.addCircle(circleOptions);
        } else {
            accuracyCircle.setCenter(new LatLng(lat, lng));
            accuracyCircle.setRadius(radius);
        }
    }

    /**
     * Map coordinates back to GPS, the inverse of toDisplayLatLng.
     */
    public final LatLng convertLatLng(LatLng src) {
        GeoMath.LatLng2 gpsLatLng2 = GeoMath.toGps(new GeoMath.LatLng2(src.latitude, src.longitude));
        LatLng latLng = new LatLng(gpsLatLng2.lat, gpsLatLng2.lng);
        return latLng;
    }

    public final GeoMath.LatLng2 toLatLng2(LatLng latLng) {
        return new GeoMath.LatLng2(latLng.latitude, latLng.longitude);
    }

    /**
     * The label is index+1 and the tag is index, so index 0 shows "1". At scale 1080 the icon is
     * 75.6 px, the text 30.24 px and the top padding (int) 4.914 = 4 px.
     */
    public final Marker createNumberedMarker(double lat, double lng, int index) {
        LatLng pos = new LatLng(lat, lng);
        float sz = scale * 0.07f;
        TextView markerView = new TextView(context);
        markerView.setText("" + (index + 1));
        markerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz * 0.40f);
        markerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        markerView.setPadding(0, (int) (sz * 0.065f), 0, 0);
        markerView.setTextColor(Color.argb(255, 0, 145, 255));
        markerView.setBackgroundResource(R.mipmap.map_marker_0);
        ViewFactory.setSize(sz, sz, markerView);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(pos);
        markerOptions.draggable(false);
        markerOptions.icon(viewToDescriptor(markerView));
        Marker m = map.addMarker(markerOptions);
        m.setTag(index);
        return m;
    }

    /**
     * Walks waypoints in groups of three, converted to GPS: with 7 markers the callback gets i=0
     * with three points, i=3 with three, and i=6 with one. At least one pass runs even for 0 or
     * negative noOfPasses; with no markers the callback never runs and 0 is returned. The callback
     * runs while holding the markers lock.
     */
    @Override
    public int forEachSegment(int noOfPasses, GpsManager.SegmentCallback callback) {
        int cnt;
        synchronized (markers) {
            cnt = markers.size();
            for (int pass = 0; pass < Math.max(1, noOfPasses); pass++) {
                for (int i = 0; i < cnt; i += 3) {
                    GeoMath.LatLng2 p1 = toLatLng2(convertLatLng(markers.get(i).getPosition()));
                    GeoMath.LatLng2 p2 = ((i + 1) < cnt) ? toLatLng2(convertLatLng(markers.get(i + 1).getPosition())) : null;
                    GeoMath.LatLng2 p3 = ((i + 2) < cnt) ? toLatLng2(convertLatLng(markers.get(i + 2).getPosition())) : null;
                    GeoMath.LatLng2[] points = (p2 == null) ? new GeoMath.LatLng2[]{p1} :
                            ((p3 == null) ? new GeoMath.LatLng2[]{p1, p2} : new GeoMath.LatLng2[]{p1, p2, p3});
                    callback.onSegment(i, cnt, points);
                }
            }
        }
        return cnt;
    }

    /**
     * Re-rotates the aircraft icon for the current bearing before moving, then reports the
     * requested position with the zoom and bearing after the move.
     */
    public final void moveCameraTo(LatLng pos, float zoom) {
        if (map == null) {
            return;
        }

        // Compensate the marker rotation for the camera bearing
        if (aircraftMarker != null) {
            float curBearing = map.getCameraPosition().bearing;
            float markerOffset = this.heading;
            aircraftMarker.setRotation(360 - (curBearing - markerOffset));
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pos.latitude, pos.longitude), zoom));

        if (events != null) {
            events.onCameraChanged(pos.latitude, pos.longitude, map.getCameraPosition().zoom, map.getCameraPosition().bearing);
        }
    }

    /**
     * Replaces the route line, optionally starting at the aircraft. Nothing is drawn for an empty
     * marker list even when the aircraft is included, and map must be ready when there are points.
     */
    public final void drawPath(@NonNull List<Marker> points, boolean aircraftIncluded) {
        if (pathLine != null) {
            pathLine.remove();
            pathLine = null;
        }
        List<LatLng> ps = new ArrayList<>();
        if (aircraftIncluded && (aircraftMarker != null)) {
            ps.add(aircraftMarker.getPosition());
        }
        for (Marker marker : points) {
            ps.add(marker.getPosition());
        }
        if (points.size() != 0) {
            // Draw the polyline
            pathLine = map.addPolyline(new PolylineOptions()
                    .addAll(ps)
                    .width(6)
                    .color(Color.argb(255, 255, 0, 0)));
        }
    }

    /**
     * Flight-record marker; showAircraftInfo and clearInfoMarker change it under the lock on this.
     */
    public Marker infoMarker;
    public Circle accuracyCircle;
    public Polyline trackLine;
    public Polyline pathLine;
    /**
     * Time of the previous onLocationChanged call; 0 means none since attachView.
     */
    public long lastLocationTime = 0;
    public GeoMath.LatLng2 lastPoint = null;
    public long lastFixTime = 0;
    /**
     * Last raw GPS fix for the jump filter, updated even when a fix is rejected.
     */
    public final GeoMath.LatLng2 filterPoint = new GeoMath.LatLng2();
    /**
     * Lets the first fix after attachView through handleLocation's useFilter check.
     */
    public boolean firstFix = true;
    public String address = null;
    /**
     * Gate for reverseGeocode; true while a lookup runs or after one found a city.
     */
    public boolean geocoding = false;

}
