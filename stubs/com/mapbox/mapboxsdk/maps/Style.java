// Stand-in for a Mapbox style: the style URI; it holds no vector layers, since no style is fetched or drawn here.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;

public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String uri;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /** The named layer; this style has none, so null, as for a layer a real style lacks. */
    public Layer getLayer(String layerId) {
        return null;
    }
}
