// Stand-in for Google Maps' GoogleMap (the map renderer is not served here): a plain map view that
// keeps its markers, lines, camera, map type and listeners, draws markers and lines through a linear
// Projection, and answers a tap on a marker (marker-click listener, then the info window) and on its
// info window (info-window listener).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final FrameLayout view;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> lines = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect windowBounds = new Rect();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private int markerCount;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker windowMarker;
    private View window;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Every touch is taken and only a lifted finger counts, as a tap, so no drag or
                // pinch moves the camera as in Google Maps.
                return true;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    tap((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        };
        view.setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        // Lines are drawn 4 pixels wide whatever their options hold; Google Maps' default polyline
        // width is 10 pixels.
        linePaint.setStrokeWidth(4);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options, this::remove);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        lines.add(options);
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        // Only stored; no map tiles are drawn for any type.
        mapType = type;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        hideInfoWindow();
        view.invalidate();
        mainThread.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once like moveCamera; Google Maps animates the move.
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        mainThread.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                    Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    private void drawMap(Canvas canvas) {
        Projection projection = getProjection();
        for (PolylineOptions line : lines) {
            Point from = null;
            for (LatLng point : line.getPoints()) {
                Point to = projection.toScreenLocation(point);
                if (from != null) {
                    canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
                }
                from = to;
            }
        }
        for (Marker marker : markers) {
            canvas.drawBitmap(marker.getIcon(), null, iconBounds(projection, marker), null);
        }
    }

    // The icon stands on the marker's position, centred above it.
    private static Rect iconBounds(Projection projection, Marker marker) {
        Point at = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon();
        int left = at.x - icon.getWidth() / 2;
        return new Rect(left, at.y - icon.getHeight(), left + icon.getWidth(), at.y);
    }

    private void tap(int x, int y) {
        if (window != null && windowBounds.contains(x, y)) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(windowMarker);
            }
            return;
        }
        hideInfoWindow();
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Rect icon = iconBounds(projection, marker);
            if (x >= icon.left && x <= icon.right && y >= icon.top && y <= icon.bottom) {
                // When the listener returns false, only the info window opens; Google Maps also
                // moves the camera onto the marker.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker, icon);
                }
                return;
            }
        }
    }

    private void showInfoWindow(Marker marker, Rect icon) {
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            if (marker.getTitle() == null) {
                return;
            }
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            content = text;
        }
        if (content.getParent() instanceof ViewGroup parent) {
            parent.removeView(content);
        }
        content.measure(0, 0);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int left = icon.centerX() - width / 2;
        windowBounds.set(left, icon.top - height, left + width, icon.top);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = windowBounds.left;
        params.topMargin = windowBounds.top;
        // The view is added live; Google Maps draws an info window as a still image of it.
        view.addView(content, params);
        window = content;
        windowMarker = marker;
    }

    private void hideInfoWindow() {
        if (window != null) {
            view.removeView(window);
            window = null;
            windowMarker = null;
        }
    }

    private void remove(Marker marker) {
        markers.remove(marker);
        if (marker == windowMarker) {
            hideInfoWindow();
        }
        view.invalidate();
    }
}
