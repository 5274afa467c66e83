// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services, a host
// program that is not here; play-services-maps is not in the build. Written from ActivityTracking's
// calls. The map is not drawn: GoogleMap keeps its markers, camera, map type and traffic flag.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, padding);
    }
}
