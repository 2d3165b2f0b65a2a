// Stand-in for Mapbox's IconFactory: marker images from drawable resources.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class IconFactory {

    private final Context context;

    private IconFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static IconFactory getInstance(Context context) {
        // A new factory on every call, while Mapbox keeps one shared instance.
        return new IconFactory(context);
    }

    public Icon fromResource(int resourceId) {
        return new Icon(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
