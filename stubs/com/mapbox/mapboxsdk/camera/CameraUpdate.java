// Stand-in for Mapbox's CameraUpdate: the camera position a move ends at.
package com.mapbox.mapboxsdk.camera;

public class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    public CameraPosition getCameraPosition() {
        return position;
    }
}
