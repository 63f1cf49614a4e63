// Stand-in for Google Maps (see model/LatLng): a camera move, made by CameraUpdateFactory. Values
// left null keep what the camera had.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final Float tilt, bearing;

    CameraUpdate(LatLng target, float zoom, Float tilt, Float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /** The camera after this move; zoom is kept within 2..21, tilt within 0..90, bearing in 0..360. */
    CameraPosition applyTo(CameraPosition current) {
        float newBearing = bearing == null ? current.bearing : (bearing % 360 + 360) % 360;
        return new CameraPosition(target == null ? current.target : target, Math.max(2, Math.min(21, zoom)),
                tilt == null ? current.tilt : Math.max(0, Math.min(90, tilt)), newBearing);
    }
}
