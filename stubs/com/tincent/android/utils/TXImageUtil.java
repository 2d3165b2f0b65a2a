// Stand-in for the app framework's com.tincent.android.utils.TXImageUtil: sets up universal-image-loader.
package com.tincent.android.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class TXImageUtil {
    private static TXImageUtil instance;

    public static synchronized TXImageUtil getInstance() {
        if (instance == null) {
            instance = new TXImageUtil();
        }
        return instance;
    }

    /** ImageLoader.getInstance() caches in memory and on disk under cacheDir from now on. */
    public void init(Context context, String cacheDir) {
        File dir = new File(cacheDir);
        dir.mkdirs();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(dir))
                .defaultDisplayImageOptions(options)
                .build());
    }
}
