// Stand-in for the Play services map: no renderer here; it keeps what it is given (markers, circles,
// camera, map type, style, zoom limits, listeners) and draws nothing. Camera moves apply at once and
// fire no camera listeners (there are no gestures or frames). getMarkers/getCircles let tests read
// the live overlays.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveStartedListener { void onCameraMoveStarted(int reason); }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // Without a renderer there is no device-dependent zoom range; 2..21 is the usual one for a road map.
    private float minZoom = 2f, maxZoom = 21f;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), minZoom, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private OnMapLongClickListener longClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(markers, options);
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(circles, options);
        circles.add(c);
        return c;
    }

    /** Live (not removed) markers, oldest first. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    /** Live (not removed) circles, oldest first. */
    public List<Circle> getCircles() { return new ArrayList<>(circles); }

    public void moveCamera(CameraUpdate update) { setCamera(update.applyTo(camera)); }

    /** No frames here: the animation ends at once. */
    public void animateCamera(CameraUpdate update) { setCamera(update.applyTo(camera)); }

    public CameraPosition getCameraPosition() { return camera; }

    public void setMinZoomPreference(float zoom) { minZoom = zoom; setCamera(camera); }

    public void setMaxZoomPreference(float zoom) { maxZoom = zoom; setCamera(camera); }

    private void setCamera(CameraPosition p) {
        float z = Math.max(minZoom, Math.min(maxZoom, p.zoom));
        camera = z == p.zoom ? p : new CameraPosition(p.target, z, p.tilt, p.bearing);
    }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }

    public void setMapStyle(MapStyleOptions style) { this.style = style; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) { longClickListener = listener; }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListener = listener; }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }
}
