// Stand-in for AMap's MapView (a renderer, not rebuilt): draws the map's polylines, markers and own position on a plain ground, in Web Mercator around the camera.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * onCreate, onResume and onPause do nothing here. The AMap SDK's MapView needs these calls to
     * set up, resume and pause its map rendering.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Stops the own-position updates. */
    public void onDestroy() {
        map.onDestroy();
    }

    int widthOrScreen() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int heightOrScreen() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** Web Mercator pixel x of a longitude at a zoom (256 pixels around the world at zoom 0). */
    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    private float screenX(LatLng p, CameraPosition camera) {
        return (float) (worldX(p.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom)) + getWidth() / 2f;
    }

    private float screenY(LatLng p, CameraPosition camera) {
        return (float) (worldY(p.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom)) + getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        CameraPosition camera = map.getCameraPosition();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.getPolylines()) {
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
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMapScreenMarkers()) {
            float x = screenX(marker.getPosition(), camera);
            float y = screenY(marker.getPosition(), camera);
            Bitmap icon = marker.getOptions().getIcon() == null ? null : marker.getOptions().getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 12f, paint);
            }
        }
        Location own = map.getMyLocation();
        if (own != null) {
            LatLng p = new LatLng(own.getLatitude(), own.getLongitude());
            paint.setColor(Color.rgb(30, 120, 230));
            canvas.drawCircle(screenX(p, camera), screenY(p, camera), 14f, paint);
        }
    }
}
