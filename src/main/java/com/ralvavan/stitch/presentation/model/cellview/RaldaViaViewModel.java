package com.ralvavan.stitch.presentation.model.cellview;

import app.cell.CellItemData;

import com.ralvavan.stitch.domain.model.info.ItemContent;

import java.util.List;

/**
 * Model of a web cell: the link, the address of the page it shows, whether the page is locked
 * (shown but not touched) and the image ids. Argument order as raldavia.RaldaViaView passes them,
 * the video cell model's order.
 */
public class RaldaViaViewModel extends CellItemData {

    private final String pageUrl;
    private final boolean locked;

    public RaldaViaViewModel(ItemContent.LinkType linkType, String linkUrl, String pageUrl, boolean locked, List<String> imageIds) {
        super(linkType, linkUrl, imageIds, false);
        this.pageUrl = pageUrl;
        this.locked = locked;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public boolean isLocked() {
        return locked;
    }
}
