/*
 * Feeds a gallery spinner with the bitmaps whose wrappers have reported success. Each
 * BitmapWrapper listener callback adds its wrapper to the list or drops it, then tells every
 * registered DataSetObserver. The spinner then reads getCount and getView to redraw the
 * thumbnails. One image view is built per slot and reused through convertView.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.ArrayList;
import java.util.List;

import view.utils.Pixels;

/**
 * GalleryView adapter showing the bitmaps reported as valid through the BitmapWrapper listener callbacks.
 *
 */
class ImageComparatorAdapter implements SpinnerAdapter, BitmapWrapper.BitmapWrapperListener {

    Context context;
    /**
     * Wrappers in the order they first reported a valid bitmap. A wrapper appears at most once,
     * and adapter positions index straight into this list.
     */
    List<BitmapWrapper> bitmaps = new ArrayList<>();
    List<DataSetObserver> observers = new ArrayList<>();

    ImageComparatorAdapter(Context context) {
        this.context = context;
    }

    private View createImageView() {
        ImageView thumbView = new ImageView(context);
        // Width wraps the bitmap while height fills the gallery. With adjustViewBounds set, the
        // two Pixels.toPixels(128) caps scale the bitmap down with its aspect ratio kept.
        thumbView.setLayoutParams(new GalleryAbsSpinner.LayoutParams(GalleryAbsSpinner.LayoutParams.WRAP_CONTENT, GalleryAbsSpinner.LayoutParams.MATCH_PARENT));
        thumbView.setMaxWidth(Pixels.toPixels(128));
        thumbView.setMaxHeight(Pixels.toPixels(128));
        thumbView.setAdjustViewBounds(true);

        return thumbView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createImageView();
        }
        // Guards against the empty list; in that case a reused view keeps whatever bitmap it
        // showed before.
        if (bitmaps.size() > 0) {
            ((ImageView) convertView).setImageBitmap(bitmaps.get(position).get());
        }
        return convertView;
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
        // Removing a wrapper that was never added leaves the list unchanged, yet observers are
        // still notified.
        bitmaps.remove(wrapper);
        notifyObservers();
    }

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
        // A repeated valid report for the same wrapper keeps its single slot but still notifies,
        // so the gallery redraws with the new bitmap.
        if (!bitmaps.contains(wrapper)) {
            bitmaps.add(wrapper);
        }
        notifyObservers();
    }

    private void notifyObservers() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    //region Default implementation of SpinnerAdapter methods

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return bitmaps.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    //endregion
}
