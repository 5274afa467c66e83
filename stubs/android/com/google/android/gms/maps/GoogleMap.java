// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services, a host
// program that is not here; play-services-maps is not in the build. Written from ActivityTracking's
// calls. The map is not drawn: GoogleMap keeps its markers, camera, map type and traffic flag.
// The camera follows the Web Mercator projection (the world is 256 dp wide at zoom 0 and doubles
// with each zoom level), so fitting bounds and the visible region depend on the map view's size.
// A camera move takes effect at once and is followed by onCameraIdle on the main thread.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final SupportMapFragment fragment;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private float maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void clear() {
        markers.clear();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void animateCamera(CameraUpdate update) {
        CameraPosition to = update.position != null ? update.position : fit(update.bounds, update.padding);
        camera = new CameraPosition(to.target, Math.max(0, Math.min(maxZoom, to.zoom)), to.tilt, to.bearing);
        main.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public Projection getProjection() {
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        double world = 256 * Math.pow(2, camera.zoom);
        double halfWidth = widthDp() / 2 / world;
        double halfHeight = heightDp() / 2 / world;
        LatLng southwest = new LatLng(lat(cy + halfHeight), lng(cx - halfWidth));
        LatLng northeast = new LatLng(lat(cy - halfHeight), lng(cx + halfWidth));
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        float density = fragment.getResources().getDisplayMetrics().density;
        double width = widthDp() - 2 * padding / density;
        double height = heightDp() - 2 * padding / density;
        if (width <= 0 || height <= 0) {
            // A padding wider than the map (a small screen) is left out rather than fitting nothing.
            width = widthDp();
            height = heightDp();
        }
        double spanX = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
        double spanY = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
        double zoom = Math.log(Math.min(width / (spanX * 256), height / (spanY * 256))) / Math.log(2);
        if (Double.isNaN(zoom)) {
            zoom = maxZoom;
        }
        LatLng center = new LatLng(lat((y(bounds.southwest.latitude) + y(bounds.northeast.latitude)) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, (float) zoom, 0, 0);
    }

    private double widthDp() {
        View view = fragment.getView();
        return view == null ? 0 : view.getWidth() / fragment.getResources().getDisplayMetrics().density;
    }

    private double heightDp() {
        View view = fragment.getView();
        return view == null ? 0 : view.getHeight() / fragment.getResources().getDisplayMetrics().density;
    }

    // Longitude and latitude to the world's x and y, each from 0 to 1, and back.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double lng(double x) {
        return x * 360 - 180;
    }

    private static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
