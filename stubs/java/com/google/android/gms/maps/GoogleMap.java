// Stand-in for Google Maps (a renderer; no registry serves a version for the support library).
// The view lists the camera and each marker (icon name, title, snippet, position) and has a my-location button.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final LinearLayout view;
    private final TextView text;
    private final Button myLocation;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private OnMyLocationButtonClickListener myLocationListener;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(context);
        myLocation = new Button(context);
        myLocation.setText("My location");
        myLocation.setVisibility(View.GONE);
        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's return value is ignored here, while Google Maps centres the
                // camera on the device's location when it returns false.
                if (myLocationListener != null) myLocationListener.onMyLocationButtonClick();
            }
        });
        view.addView(text);
        view.addView(myLocation);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationListener = listener;
    }

    // Markers here are never draggable, so no drag events come.
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocation.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void clear() {
        markers.clear();
        draw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        draw();
        return marker;
    }

    /**
     * The camera jumps at once and is only written out as text, unlike Google Maps, which animates
     * the view.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
        draw();
    }

    private void draw() {
        StringBuilder sb = new StringBuilder();
        if (camera != null) sb.append(String.format(Locale.US, "camera %.6f,%.6f zoom %.0f\n", camera.target.latitude, camera.target.longitude, camera.zoom));
        for (Marker m : markers) {
            sb.append(String.format(Locale.US, "%s %s (%s) %.6f,%.6f\n", view.getResources().getResourceEntryName(m.icon.resId), m.title, m.snippet, m.getPosition().latitude, m.getPosition().longitude));
        }
        text.setText(sb);
    }
}
