// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (play-services-maps):
// no drawing; it keeps the markers, polylines, style and camera (zoom kept between the min zoom preference
// and 21) that the code gives it and calls the listeners the code sets when the camera moves.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private Runnable animation;
    private CancelableCallback animationCallback;

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The markers on the map now (not in Google's API: what a test reads instead of the screen). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines on the map now (not in Google's API: what a test reads instead of the screen). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        apply(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cancelAnimation();
        animationCallback = callback;
        // There is no gradual motion: the whole update is applied in one post to the main thread,
        // and then onFinish runs. Google's moves the camera over a duration.
        animation = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = animationCallback;
                animation = null;
                animationCallback = null;
                apply(update);
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        handler.post(animation);
    }

    private void cancelAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            CancelableCallback cancelled = animationCallback;
            animation = null;
            animationCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    private void apply(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        zoom = Math.max(minZoom, Math.min(MAX_ZOOM, zoom));
        if (update.scrollX != 0 || update.scrollY != 0) {
            double world = Projection.worldSize(zoom, density());
            target = new LatLng(Projection.latitude(Projection.y(target.latitude) + update.scrollY / world),
                    Projection.longitude(Projection.x(target.longitude) + update.scrollX / world));
        }
        camera = CameraPosition.fromLatLngZoom(target, zoom);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    private float density() {
        return view != null ? view.getResources().getDisplayMetrics().density : 1f;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
    }

    public Projection getProjection() {
        return new Projection(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0, density());
    }

    /** Returns false when the style isn't a JSON array of style rules, as Google's map does when parsing fails. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        this.style = style;
        return true;
    }

    /**
     * This is only stored. There is no permission check, whereas Google's throws SecurityException
     * without location permission, and no location dot is drawn.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * Never called here, because no location button is drawn.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }
}
