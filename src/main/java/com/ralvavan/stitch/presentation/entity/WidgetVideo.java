/*
 * Video banner settings on top of WidgetMedia, stored by ORMLite in the WidgetVideo table: whether
 * the provider is public, whether playback starts by itself and loops, and whether the player may
 * be resized. Each flag reads false until set or loaded.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A media banner that plays a video.
 */
@DatabaseTable(tableName = "WidgetVideo")
public class WidgetVideo extends WidgetMedia {
    @DatabaseField(columnName = "providerPublic")
    private boolean providerPublic;
    @DatabaseField(columnName = "autoPlay")
    private boolean autoPlay;
    @DatabaseField(columnName = "loop")
    private boolean loop;
    @DatabaseField(columnName = "resizable")
    private boolean resizable;

    public boolean isProviderPublic() {
        return providerPublic;
    }

    public void setProviderPublic(boolean providerPublic) {
        this.providerPublic = providerPublic;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Uses get rather than is, unlike the other flags of this class.
     */
    public boolean getResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }
}
