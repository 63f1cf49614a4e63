// Stand-in for Google Maps (see model/LatLng): the map's own controls; here only the my-location
// button, drawn at the top right while my-location is on and this is enabled.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private final Runnable onChange;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
