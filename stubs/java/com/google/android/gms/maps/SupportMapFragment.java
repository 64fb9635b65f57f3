// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (play-services-maps):
// an androidx Fragment (also usable as <fragment android:name=...> in a layout) whose view is a plain surface
// holding a GoogleMap stand-in. It draws nothing; dragging a finger over it scrolls the camera.
// getMapAsync's callback runs on the main thread once the view exists; getMap hands the map over at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float lastX, lastY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a one-finger drag is handled. Google's map view also has pinch zoom,
                // double-tap zoom and fling.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    map.moveCamera(CameraUpdateFactory.scrollBy(lastX - event.getX(), lastY - event.getY()));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
        map.setView(surface);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    /** The map at once (the old synchronous form of getMapAsync). */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * Nothing here checks the calling thread, unlike Google's, which throws IllegalStateException
     * off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                while (!waiting.isEmpty()) {
                    waiting.remove(0).onMapReady(map);
                }
            }
        });
    }
}
