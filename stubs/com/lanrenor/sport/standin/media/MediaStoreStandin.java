// Stand-in for the phone's media store (the "media" authority), which Robolectric has not: each
// inserted row gets an id under the URI it was inserted at and keeps the image written to that URI,
// which reads back from it (streams handed to Robolectric's content resolver, since its file
// descriptors can't be closed on this JVM); update and delete act on the kept images.
package com.lanrenor.sport.standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreStandin extends ContentProvider {

    private final Map<Uri, ByteArrayOutputStream> images = new HashMap<>();
    private long lastId;

    /** Puts the media store under its authority on the device Robolectric runs. */
    public static void install() {
        ContentProviderController.of(new MediaStoreStandin()).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, ++lastId);
        images.put(row, new ByteArrayOutputStream());
        ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(row, () -> write(row));
        resolver.registerInputStreamSupplier(row, () -> read(row));
        return row;
    }

    private synchronized OutputStream write(Uri row) {
        ByteArrayOutputStream image = images.get(row);
        if (image != null) {
            image.reset();
        }
        return image;
    }

    private synchronized InputStream read(Uri row) {
        ByteArrayOutputStream image = images.get(row);
        return image != null ? new ByteArrayInputStream(image.toByteArray()) : null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        return images.containsKey(uri) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        return images.remove(uri) != null ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
