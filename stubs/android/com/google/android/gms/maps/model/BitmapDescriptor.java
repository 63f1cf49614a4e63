// Stand-in for Google Maps (see LatLng): a marker image, here a drawable resource of the app.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
