/*
 * Shows a gallery's images as a grid of square thumbnails and opens the tapped one in the detail
 * view. onCreate reads the gallery from the intent, takes its image list, and builds the grid, its
 * adapter and its click listener around that list. Thumbnails are decoded through the full screen
 * activity's shared loader at the thumbnail size. A tap passes the same gallery and the tapped
 * position on to GalleryDetailActivity.
 */
package com.ralvavan.dp.reader.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.ArrayList;
import java.util.List;

import app.gallery.ImageGallery;

/**
 * A gallery's images as a grid of thumbnails; a tap opens the image with its details. Started by a
 * gallery action with the gallery in "ExtraGallery" and the image to show first in
 * "ExtraCurrentImage".
 */
public class GalleryActivity extends Activity {

    /**
     * Side of each square thumbnail cell in pixels, also the grid's column width and the loader's
     * target width.
     */
    private static final int THUMBNAIL_SIZE = 240;

    private ImageGallery gallery;
    /**
     * Starts empty so a missing gallery gives an empty grid rather than a null list; the adapter
     * reads this field each time.
     */
    private List<LEImageDescription> images = new ArrayList<LEImageDescription>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gallery = (ImageGallery) getIntent().getSerializableExtra("ExtraGallery");
        if (gallery != null) {
            images = gallery.getImages();
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(THUMBNAIL_SIZE);
        // Uses the gallery description's background color when both the gallery and its
        // description exist; otherwise the grid is black.
        grid.setBackgroundColor(gallery != null && gallery.getGalleryDescription() != null
                ? gallery.getGalleryDescription().getBackgroundColor() : Color.BLACK);
        grid.setAdapter(new BaseAdapter() {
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
                // Reuses the recycled cell when it is an ImageView, so scrolling does not create a
                // new view for every row.
                ImageView thumbnail = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(GalleryActivity.this);
                thumbnail.setLayoutParams(new GridView.LayoutParams(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decodes the image on each call, shrunk toward 240 pixels wide; a null bitmap
                // leaves the cell empty.
                thumbnail.setImageBitmap(LEImageListFullScreenActivity.loadImage(images.get(position), THUMBNAIL_SIZE));
                return thumbnail;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryActivity.this, GalleryDetailActivity.class);
                // The detail activity reads the gallery under this key and the starting image
                // under the index key below.
                intent.putExtra("ExtraGalleryDescription", gallery);
                intent.putExtra("ExtraDiaporamaIndex", position);
                startActivity(intent);
            }
        });
        setContentView(grid);
        // Scrolls the grid to the image named in the intent, or to the first one when none is
        // given.
        grid.setSelection(getIntent().getIntExtra("ExtraCurrentImage", 0));
    }
}
