// Stand-in for Mapbox's OnMapReadyCallback: handed the map once it is ready.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
