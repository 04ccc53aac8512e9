// Stand-in for Google Maps: no map drawn; keeps the camera (clamped to the target bounds) and the markers, and calls the camera listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<Marker> markers = new ArrayList<>();
    OnMarkerClickListener markerClickListener;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private LatLngBounds bounds;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap() {
    }

    /**
     * Ignored here, while the real map changes its tile type.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target;
        if (bounds != null) {
            // Each coordinate of the target is clamped into the box, so a target north of the box
            // takes the northeast latitude; the zoom is kept as given, with no minimum or maximum
            // zoom applied.
            target = new LatLng(Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, target.latitude)),
                    Math.max(bounds.southwest.longitude, Math.min(bounds.northeast.longitude, target.longitude)));
        }
        camera = CameraPosition.fromLatLngZoom(target, update.zoom);
        // Both listeners run later on the main looper, move first and then idle, never during the
        // move itself.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The listener is dropped here, so info-window taps never reach the app, unlike the real map.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
