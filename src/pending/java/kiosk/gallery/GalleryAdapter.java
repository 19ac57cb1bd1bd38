/*
 * Supplies image descriptions to a list through the generic adapter and attaches every collected
 * item listener to each view that adapter returns.
 */
package kiosk.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.gallery.ImageGalleryItem;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends AFGenAdapter<LEImageDescription> {

    List<GalleryItemListener> itemListeners = new ArrayList<GalleryItemListener>();

    public GalleryAdapter(Context context, List<LEImageDescription> datas, Class<?> viewClass) {
        super(context, datas, viewClass);
    }

    public void addItemListener(GalleryItemListener listener) {
        // Each listener is kept once, compared by equals, so registering it again leaves the list
        // unchanged.
        if (!itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageGalleryItem view = (ImageGalleryItem) super.getView(position, convertView, parent);
        // Runs on every call, recycled views included, so rows built after a registration get the
        // newer listeners.
        view.addObservers(itemListeners);
        return view;
    }

}
