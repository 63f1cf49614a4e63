// Stand-in for Google Maps (see LatLng): a marker on a map, made by GoogleMap.addMarker. At most
// one marker of a map shows its info window (its title) at a time.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> mapMarkers;
    private final View mapView;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker, which hands over its marker list and the view drawing them. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers, View mapView) {
        this.options = options;
        this.mapMarkers = mapMarkers;
        this.mapView = mapView;
    }

    /**
     * This is read from the options each time, so changing them after addMarker moves this marker.
     * Google Maps does not do that.
     */
    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void remove() {
        mapMarkers.remove(this);
        mapView.invalidate();
    }

    public void showInfoWindow() {
        for (Marker marker : mapMarkers) marker.infoWindowShown = false;
        infoWindowShown = mapMarkers.contains(this);
        mapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Draws the marker with its image's bottom centre at (x, y), and its title over it if shown. */
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        Context context = mapView.getContext();
        float size = 36 * context.getResources().getDisplayMetrics().density;
        Drawable image = null;
        try {
            if (options.getIcon() != null) image = context.getDrawable(options.getIcon().resourceId);
        } catch (RuntimeException e) {
            image = null;
        }
        if (image != null) {
            image.setBounds((int) (x - size / 2), (int) (y - size), (int) (x + size / 2), (int) y);
            image.draw(canvas);
        } else {
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y - size / 2, size / 3, paint);
        }
        if (infoWindowShown && getTitle() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size / 2.5f);
            canvas.drawText(getTitle(), x, y - size - size / 6, paint);
        }
    }
}
