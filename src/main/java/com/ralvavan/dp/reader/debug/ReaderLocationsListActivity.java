/*
 * Debug screen that lists reader locations in a RecyclerView, with each row showing an image of
 * the document file for that location beside the location's text form. The list, document and
 * engine are read from static fields that must be set before the activity is shown, since the
 * adapter reads them whenever it counts or binds rows. Tapping a row closes the screen and hands
 * that location to the engine.
 */
package com.ralvavan.dp.reader.debug;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collection;
import java.util.List;

public class ReaderLocationsListActivity extends AppCompatActivity {

    public static AVEDocument document;
    /**
     * Both getItemCount and onBindViewHolder read this static list, so it must be assigned and not
     * null before the list is laid out.
     */
    public static List<ReaderLocation> locations;

    /**
     * Receives the tapped location once the screen has been asked to close.
     */
    public static ReaderView engine;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Collection<ReaderLocation> locations = (Collection<ReaderLocation>) getIntent().getSerializableExtra("ExtraLocations");

        // The RecyclerView is built in code, with an instance initializer setting its layout
        // manager and adapter, so no layout resource is needed.
        setContentView(new RecyclerView(this) {
            {
                setLayoutManager(new LinearLayoutManager(ReaderLocationsListActivity.this));
                // The activity itself is passed as the context, so each item view can cast
                // getContext() back to the activity when clicked.
                setAdapter(new LocationsAdapter(ReaderLocationsListActivity.this));
            }
        });
    }

    static class LocationsAdapter extends RecyclerView.Adapter<ReaderLocationsListActivity.LocationViewHolder> {

        Context context;

        LocationsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ReaderLocationsListActivity.LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReaderLocationsListActivity.LocationViewHolder(new LocationItemView(context));
        }

        @Override
        public void onBindViewHolder(ReaderLocationsListActivity.LocationViewHolder holder, int position) {
            ((LocationItemView) holder.itemView).bind(locations.get(position));
        }

        @Override
        public int getItemCount() {
            return locations.size();
        }

    }

    static class LocationViewHolder extends RecyclerView.ViewHolder {

        public LocationViewHolder(View itemView) {
            super(itemView);
        }

    }

    static class LocationItemView extends LinearLayout {

        SimpleDraweeView image;
        TextView label;

        public LocationItemView(Context context) {
            super(context);

            setOrientation(HORIZONTAL);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            image = new SimpleDraweeView(context) {
                {
                    // The width is 200 px, and an aspect ratio of 0.75 (width over height) makes
                    // the height about 200 / 0.75 ≈ 267 px.
                    setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
                    setAspectRatio(0.75f);
                }
            };

            addView(image);

            label = new TextView(context);
            addView(label);
        }

        /**
         * Rows are recycled, so each bind replaces both the image and the click listener for the
         * new location.
         */
        public void bind(final ReaderLocation location) {

            image.setImageURI(Uri.fromFile(document.getFileForLocation(getContext(), location)));

            label.setText(location.toString());

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ReaderLocationsListActivity) getContext()).finish();
                    // finish only schedules the close, so this call still runs straight afterwards
                    // on the same click.
                    engine.resolveLocation(location);
                }
            });

        }

    }

}
