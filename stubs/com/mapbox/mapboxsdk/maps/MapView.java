// Stand-in for Mapbox's MapView (a renderer needing native GL, not rebuilt): hands out its map when ready and draws the polylines and markers on a plain ground, in Web Mercator around the camera.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapView extends View {

    private final MapboxMap map = new MapboxMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands the map over on the main thread, as the library does once its map has loaded. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    /**
     * These lifecycle calls do nothing in this stub, apart from onDestroy, which only stops later
     * getMapAsync callbacks; Mapbox's MapView drives its renderer from them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
    }

    private float screenX(LatLng p, CameraPosition camera) {
        double scale = 256 * Math.pow(2, camera.zoom) / 360;
        return (float) ((p.getLongitude() - camera.target.getLongitude()) * scale) + getWidth() / 2f;
    }

    private float screenY(LatLng p, CameraPosition camera) {
        double scale = 256 * Math.pow(2, camera.zoom) / (2 * Math.PI);
        return (float) ((mercator(camera.target.getLatitude()) - mercator(p.getLatitude())) * scale) + getHeight() / 2f;
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat colour takes the place of the style's map tiles, which this stub never fetches.
        canvas.drawColor(Color.rgb(233, 238, 242));
        CameraPosition camera = map.getCameraPosition();
        float dp = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : map.getPolylines()) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                LatLng p = line.getPoints().get(i);
                if (i == 0) {
                    path.moveTo(screenX(p, camera), screenY(p, camera));
                } else {
                    path.lineTo(screenX(p, camera), screenY(p, camera));
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth() * dp);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (MarkerOptions marker : map.getMarkers()) {
            float x = screenX(marker.getPosition(), camera);
            float y = screenY(marker.getPosition(), camera);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
            } else {
                // With no icon, Mapbox draws its default marker image; this stub draws a red dot
                // of 6 dp radius instead.
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 6 * dp, paint);
            }
        }
    }
}
