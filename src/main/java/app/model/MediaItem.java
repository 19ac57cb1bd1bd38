/*
 * Plain data holder for a media item identified by URL, with title, subtitle, thumbnails, tags and
 * a priority. equals and hashCode use the same four fields (url, title, subtitle and priority), so
 * the two stay consistent when items are kept in hash sets or used as map keys.
 */
package app.model;

import java.util.List;

public class MediaItem {

    protected String url;
    protected String title;
    protected String subtitle;
    protected List<String> thumbnails;
    protected List<String> tags;
    protected int priority;

    public MediaItem(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Using getClass rather than instanceof means an instance of a subclass never equals a
        // plain MediaItem, even when every field matches.
        if (o == null || getClass() != o.getClass())
            return false;

        MediaItem mediaItem = (MediaItem) o;

        // thumbnails and tags are left out, so items that differ only in those lists compare
        // equal.
        if (priority != mediaItem.priority) return false;
        if (this.url != null ? !this.url.equals(mediaItem.url) : mediaItem.url != null) return false;
        if (this.title != null ? !this.title.equals(mediaItem.title) : mediaItem.title != null) return false;
        return !(this.subtitle != null ? !this.subtitle.equals(mediaItem.subtitle) : mediaItem.subtitle != null);

    }

    @Override
    public int hashCode() {
        int result = this.url != null ? this.url.hashCode() : 0;
        result = 31 * result + (this.title != null ? this.title.hashCode() : 0);
        result = 31 * result + (this.subtitle != null ? this.subtitle.hashCode() : 0);
        // Example: with url, title and subtitle all null and priority 5, the result is 31*0+5 = 5.
        result = 31 * result + priority;
        return result;
    }

    public List<String> getTags() {
        return tags;
    }
    public List<String> getThumbnails() {
        return thumbnails;
    }
    public int getPriority() {
        return priority;
    }
    public String getUrl() {
        return url;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
