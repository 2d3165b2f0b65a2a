/*
 * Queries MediaStore for image file paths, newest added first, and shows them as a grid of square,
 * downsampled thumbnails. A tap stores the path in the static list, returns it with RESULT_OK and
 * closes. onCreate empties the list, so after a pick it holds only that single path. The back
 * button finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.lanrenor.sport.view.imagelibray;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanrenor.sport.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker: a grid of the phone's pictures, newest first. A tap returns that picture as
 * extra "path"; the pick stays in mSelectedImage until the caller clears it.
 */
public class NewAlbumActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so it is shared by all instances and outlives the activity.
     */
    public static final ArrayList<String> mSelectedImage = new ArrayList<>();

    private final List<String> images = new ArrayList<>();
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_album);
        findViewById(R.id.btnBack).setOnClickListener(this);
        // Removes a pick left over from an earlier run.
        mSelectedImage.clear();
        loadImages();
        // The empty-state text shows when the query returns null or no rows.
        findViewById(R.id.txtEmpty).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        GridView grid = (GridView) findViewById(R.id.gvAlbum);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    private void loadImages() {
        // Only the DATA column (the file path) is requested, so getString(0) reads it.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query can return null, in which case the grid stays empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter serves this same list, so the grid position indexes it directly.
        String path = images.get(position);
        mSelectedImage.add(path);
        setResult(RESULT_OK, new Intent().putExtra("path", path));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                // A square side of one third of the grid's current width.
                int size = parent.getWidth() / 3;
                view = new ImageView(NewAlbumActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 decodes at 1/8 of the width and height, 1/64 of the pixels.
            // decodeFile returns null for an unreadable file, which leaves only the background
            // showing.
            options.inSampleSize = 8;
            view.setImageBitmap(BitmapFactory.decodeFile(images.get(position), options));
            view.setBackgroundColor(Color.LTGRAY);
            return view;
        }
    }
}
