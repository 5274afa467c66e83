// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services, a host
// program that is not here; play-services-maps is not in the build. Written from ActivityTracking's
// calls. The map is not drawn: GoogleMap keeps its markers, camera, map type and traffic flag.
// Usable as <fragment android:name="com.google.android.gms.maps.SupportMapFragment">; its view is a
// plain panel, and getMapAsync hands its GoogleMap to the callback on the main thread.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        panel.setBackgroundColor(Color.rgb(229, 227, 223));
        return panel;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                map = new GoogleMap(this);
            }
            callback.onMapReady(map);
        });
    }
}
