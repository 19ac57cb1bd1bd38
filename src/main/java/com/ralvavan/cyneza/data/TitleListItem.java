/*
 * Adapts a Title into an IndexedWidget row with a caller-given height. The code is the title's
 * name, and the id and label are both the title's id. The row is active but disabled, not
 * clickable and not cached, with type TITLE and position 0. Badge, title, images and descriptor
 * are all null, so consumers must tolerate those nulls.
 */
package com.ralvavan.cyneza.data;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.Stitch;

import java.util.List;

import app.content.ItemType;
import app.content.LayoutType;
import app.widget.chain.IndexedWidget;

public class TitleListItem implements IndexedWidget {

    private final Title title;
    private final int height;
    /**
     * The title must be non-null, because getCode, getId and getLabel dereference it.
     */
    public TitleListItem(Title title, int height) {
        this.title = title;
        this.height = height;
    }

    @Override
    public LayoutType getBadge() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getCode() {
        return title.getName();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getId() {
        return title.getId();
    }

    @Override
    public ItemType getType() {
        return ItemType.TITLE;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public List<String> getImages() {
        return null;
    }

    @Override
    public String getLabel() {
        return title.getId();
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public Stitch getDescriptor() {
        return null;
    }
}
