// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services, a host
// program that is not here; play-services-maps is not in the build. Written from ActivityTracking's
// calls. The map is not drawn: GoogleMap keeps its markers, camera, map type and traffic flag.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
