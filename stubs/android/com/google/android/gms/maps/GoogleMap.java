// Stand-in for Google Play services' GoogleMap (map renderer): keeps the camera and the markers and
// draws each marker's icon where it lies relative to the camera target (Web Mercator, 256 px tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom;
    private View view;

    View createView(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(this, canvas);
            }
        };
        return view;
    }

    // This map shows no location layer, so there is nothing to switch.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
        invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, m -> {
            markers.remove(m);
            invalidate();
        });
        markers.add(marker);
        invalidate();
        return marker;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    private void drawMap(View v, Canvas canvas) {
        // A flat fill stands for the map: no tiles, roads or labels are drawn, unlike Google Maps.
        canvas.drawColor(Color.rgb(232, 228, 218));
        float density = v.getResources().getDisplayMetrics().density;
        double world = 256 * Math.pow(2, zoom) * density;
        // Each icon is scaled to a 32 dp square whatever its own size, whereas Google Maps draws a
        // marker at its bitmap's size.
        int size = (int) (32 * density);
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            int x = (int) (v.getWidth() / 2 + (p.longitude - cameraTarget.longitude) / 360 * world);
            int y = (int) (v.getHeight() / 2 + (mercator(cameraTarget.latitude) - mercator(p.latitude)) / (2 * Math.PI) * world);
            Drawable icon = v.getContext().getDrawable(marker.getIcon().resourceId);
            icon.setBounds(x - size / 2, y - size, x + size / 2, y);
            icon.draw(canvas);
        }
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
