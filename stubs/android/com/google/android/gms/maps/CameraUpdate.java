// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services, a host
// program that is not here; play-services-maps is not in the build. Written from ActivityTracking's
// calls. The map is not drawn: GoogleMap keeps its markers, camera, map type and traffic flag.
// Either a camera position or bounds to fit (with a padding in pixels); GoogleMap works out the
// camera for bounds from the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final CameraPosition position;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
