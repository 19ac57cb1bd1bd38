package com.ralvavan.stitch.presentation.model.cellview;

import com.ralvavan.stitch.domain.model.info.ItemContent;

import java.util.List;

import app.cell.CellItemData;

/**
 * Model of a video cell: the link, the video's url, the image ids shown before it plays and the
 * widget's locked, read-only, required and pinned flags. Argument order as the video banner cell
 * passes them.
 */
public class VideoCellViewModel extends CellItemData {

    private final String videoUrl;
    private final boolean locked;
    private final boolean readOnly;
    private final boolean required;
    private final boolean pinned;

    public VideoCellViewModel(ItemContent.LinkType linkType, String linkUrl, String videoUrl, List<String> imageIds,
                              boolean locked, boolean readOnly, boolean required, boolean pinned) {
        super(linkType, linkUrl, imageIds, false);
        this.videoUrl = videoUrl;
        this.locked = locked;
        this.readOnly = readOnly;
        this.required = required;
        this.pinned = pinned;
    }

    /**
     * The featured pager's form: the locked flag alone, the other flags off.
     */
    public VideoCellViewModel(ItemContent.LinkType linkType, String linkUrl, String videoUrl, boolean locked, List<String> imageIds) {
        this(linkType, linkUrl, videoUrl, imageIds, locked, false, false, false);
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
