// Stand-in for AMap's CameraUpdate: a camera move, worked out against the map view's size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after the move, for a view of the given size in pixels. */
    CameraPosition apply(int width, int height) {
        if (position != null) {
            return position;
        }
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        double spanX = MapView.worldX(bounds.northeast.longitude, 0) - MapView.worldX(bounds.southwest.longitude, 0);
        double spanY = MapView.worldY(bounds.southwest.latitude, 0) - MapView.worldY(bounds.northeast.latitude, 0);
        double zoomX = spanX <= 0 ? 20 : Math.log(Math.max(1, width - 2 * padding) / spanX) / Math.log(2);
        double zoomY = spanY <= 0 ? 20 : Math.log(Math.max(1, height - 2 * padding) / spanY) / Math.log(2);
        float zoom = (float) Math.max(3, Math.min(20, Math.min(zoomX, zoomY)));
        return new CameraPosition(center, zoom, 0f, 0f);
    }
}
