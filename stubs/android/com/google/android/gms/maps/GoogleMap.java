// Stand-in for Google Maps (see model/LatLng): a map that keeps its camera, markers, padding and
// settings, shown by a plain placeholder view: a pale sheet with a cross at the camera target (the
// centre of the area inside the padding) and its coordinates, the markers and the device's spot placed around it by the
// Web Mercator projection at the camera's zoom (bearing and tilt are kept but not drawn). Dragging
// moves the camera; the my-location button, when shown, moves it to the device.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final Context context;
    final View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings;
    private boolean myLocationEnabled;
    private int padLeft, padTop, padRight, padBottom;

    GoogleMap(Context context) {
        this.context = context;
        this.view = new Sheet(context);
        this.uiSettings = new UiSettings(view::invalidate);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * This stub only stores the flag and checks no permission, unlike Google Maps, whose
     * setMyLocationEnabled(true) throws SecurityException when the app holds neither the coarse
     * nor the fine location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    /** The device's newest last known fix of any enabled provider; null while my-location is off. */
    public Location getMyLocation() {
        // While my-location is off this stub gives null, unlike Google Maps, whose getMyLocation
        // throws IllegalStateException when the my-location layer is not enabled.
        if (!myLocationEnabled) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            // This stub reads the newest last known fix of the enabled providers, and gives null
            // when reading them throws SecurityException, rather than the location the map's own
            // my-location layer is showing, which is what Google Maps returns.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) newest = fix;
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        view.invalidate();
    }

    /** World size in pixels at the camera's zoom. */
    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom) * context.getResources().getDisplayMetrics().density;
    }

    private double toX(LatLng p) {
        return (p.longitude + 180) / 360 * worldSize();
    }

    private double toY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private LatLng fromXY(double x, double y) {
        double n = Math.PI - 2 * Math.PI * y / worldSize();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / worldSize() * 360 - 180);
    }

    private final class Sheet extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX, lastY;

        Sheet(Context context) {
            super(context);
        }

        private float centreX() {
            return padLeft + (getWidth() - padLeft - padRight) / 2f;
        }

        private float centreY() {
            return padTop + (getHeight() - padTop - padBottom) / 2f;
        }

        private float buttonSize() {
            return 40 * getResources().getDisplayMetrics().density;
        }

        private boolean buttonShown() {
            return myLocationEnabled && uiSettings.isMyLocationButtonEnabled();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFFE8EFD8);
            float cx = centreX(), cy = centreY(), d = getResources().getDisplayMetrics().density;
            double camX = toX(camera.target), camY = toY(camera.target);
            paint.setColor(Color.GRAY);
            canvas.drawLine(cx - 10 * d, cy, cx + 10 * d, cy, paint);
            canvas.drawLine(cx, cy - 10 * d, cx, cy + 10 * d, paint);
            paint.setTextSize(12 * d);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f  zoom %.0f", camera.target.latitude,
                    camera.target.longitude, camera.zoom), padLeft + 6 * d, getHeight() - padBottom - 6 * d, paint);
            Location me = getMyLocation();
            if (me != null) {
                LatLng p = new LatLng(me.getLatitude(), me.getLongitude());
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle((float) (cx + toX(p) - camX), (float) (cy + toY(p) - camY), 7 * d, paint);
            }
            for (Marker marker : markers) {
                marker.draw(canvas, (float) (cx + toX(marker.getPosition()) - camX),
                        (float) (cy + toY(marker.getPosition()) - camY), paint);
            }
            if (buttonShown()) {
                float s = buttonSize();
                paint.setColor(Color.WHITE);
                canvas.drawRect(getWidth() - padRight - s * 1.2f, padTop + s * 0.2f, getWidth() - padRight - s * 0.2f, padTop + s * 1.2f, paint);
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(getWidth() - padRight - s * 0.7f, padTop + s * 0.7f, s / 5, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY(), s = buttonSize();
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                LatLng target = fromXY(toX(camera.target) + lastX - x, toY(camera.target) + lastY - y);
                moveCamera(CameraUpdateFactory.newLatLngZoom(target, camera.zoom));
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && buttonShown() && getMyLocation() != null
                    && x > getWidth() - padRight - s * 1.2f && x < getWidth() - padRight - s * 0.2f
                    && y > padTop + s * 0.2f && y < padTop + s * 1.2f) {
                moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getMyLocation().getLatitude(), getMyLocation().getLongitude()), camera.zoom));
            }
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
