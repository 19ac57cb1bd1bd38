package com.ralvavan.dp.reader.glasspane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.keyvalue.ShotInfo;

/**
 * What the annotation bar (group 12) shows: the ordered annotation ids of the page, the one
 * selected, the panels' texts by id and the receiver of selections. Written from its callers
 * (ComicsAnnotationBar, ComicsAnnotationView, the glass pane gesture handlers).
 */
public class BarEntry {

    /**
     * Told when the bar selects another annotation; a null id means none.
     */
    public interface AnnotationSelectionListener {
        void onAnnotationSelected(String id);
    }

    private int index;
    private final List<String> items = new ArrayList<String>();
    private final Map<String, ShotInfo> panels = new HashMap<String, ShotInfo>();
    private String currentId;
    private boolean enabled;
    private AnnotationSelectionListener type;

    /** One-based position of the current id among the items, 0 when it is not there. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<String> getItems() {
        return items;
    }

    public Map<String, ShotInfo> getPanels() {
        return panels;
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AnnotationSelectionListener getType() {
        return type;
    }

    public boolean isFirstId(String id) {
        return !items.isEmpty() && items.get(0).equals(id);
    }

    public boolean isLastId(String id) {
        return !items.isEmpty() && items.get(items.size() - 1).equals(id);
    }

    /** The id after the current one, or null at the end. */
    public String getNextId() {
        int next = items.indexOf(currentId) + 1;
        return next < items.size() ? items.get(next) : null;
    }

    /** The id before the current one, or null at the start or when the current id is not listed. */
    public String getPreviousId() {
        int previous = items.indexOf(currentId) - 1;
        return previous >= 0 ? items.get(previous) : null;
    }
}
