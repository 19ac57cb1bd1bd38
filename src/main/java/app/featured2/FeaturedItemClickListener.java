/*
 * Callback taking the clicked view, its FeaturedItem and a showTitle flag.
 */
package app.featured2;

import android.view.View;

import com.ralvavan.dp.connection.model.FeaturedItem;

public interface FeaturedItemClickListener {
    void onItemClicked(View view, FeaturedItem featuredItem, boolean showTitle);
}
