/*
 * Callback that receives a carousel cell and its video view after the cell sets a new video
 * source.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.view.View;

import com.ralvavan.utils.widgets.video.InterfaceVideo;

public interface FeaturedItemsCarouselVideoListener
{

    public void onVideoChanged(View view, InterfaceVideo videoView);
}
