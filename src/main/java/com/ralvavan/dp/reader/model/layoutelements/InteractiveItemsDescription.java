/*
 * Describes an interactive-items page: items that each carry an image and actions, a map from each
 * item to hidden things with their own actions, a marker file, and finished and reset action
 * lists. Items and hidden-thing entries are matched by item name, so a second Item with the same
 * name lands on the first one's entry. All collections are created in the constructor, and the
 * getters return those live collections rather than copies.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InteractiveItemsDescription extends PagedLayoutDescription {

    private List<Item> _items;
    private FileSource _markerFile;
    private Map<Item, List<HiddenThing>> _hiddenThings;
    private List<AveActionDescription> _finishedActions;
    private List<AveActionDescription> _resetActions;

    /**
     * Creating every collection here lets the add methods append without null checks.
     */
    public InteractiveItemsDescription() {
        super();
        _hiddenThings = new HashMap<Item, List<HiddenThing>>();
        _items = new ArrayList<InteractiveItemsDescription.Item>();
        _finishedActions = new ArrayList<AveActionDescription>();
        _resetActions = new ArrayList<AveActionDescription>();
    }

    /**
     * Because Item equality is by name, a second Item named, say, "door" is ignored here, and its
     * image and actions are dropped, not merged.
     */
    public void addItem(Item item) {
        if (!_items.contains(item))
            _items.add(item);
    }

    /**
     * The first call for an item stores the passed list object itself as the map value; later
     * calls for an equal item append to that stored list with addAll, so the caller's first list
     * grows too.
     */
    public void addHiddenThings(Item item, List<HiddenThing> hiddenThings) {
    		if (_hiddenThings.get(item) == null)
    			_hiddenThings.put(item, hiddenThings);
    		else
    			_hiddenThings.get(item).addAll(hiddenThings);
    }

    public void addFinishedActions(List<AveActionDescription> sequenceActions) {
        _finishedActions.addAll(sequenceActions);
    }
    
    /**
     * Replaces the whole list reference, unlike addFinishedActions, which appends to the existing
     * one.
     */
    public void setResetActions(List<AveActionDescription> actions) {
        _resetActions = actions;
    }

    public List<AveActionDescription> getFinishedActions() {
        return _finishedActions;
    }

    public Map<Item, List<HiddenThing>> getHiddenThings() {
        return _hiddenThings;
    }

    public List<Item> getItems() {
        return _items;
    }

    public FileSource getMarkerFile() {
        return _markerFile;
    }

    public List<AveActionDescription> getResetActions() {
        return _resetActions;
    }

    public void setMarkerFile(FileSource markerFile) {
        this._markerFile = markerFile;
    }

    /**
     * Used as a map key; equals and hashCode both depend only on the name.
     */
    public static class Item {

        String name;
        FileSource image;
        List<AveActionDescription> actions;

        /**
         * Starts each item with an empty action list and a fresh FileSource, so getImage returns
         * non-null unless setImage(null) is called.
         */
        public Item(String n) {
            name = n;
            actions = new ArrayList<AveActionDescription>();
            image = new FileSource();
        }

        @Override
        public boolean equals(Object item) {
            if (this == item)
                return true;
            if (!(item instanceof Item))
                return false;
            Item castItem = (Item) item;
            return name.equals(castItem.name);
        }

        @Override
        public int hashCode() {
            return name == null ? 0 : name.hashCode();
        }

        public void addActions(List<AveActionDescription> actions) {
            this.actions.addAll(actions);
        }

        public FileSource getImage() {
            return image;
        }

        public List<AveActionDescription> getActions() {
            return actions;
        }

        public void setImage(FileSource image) {
            this.image = image;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class HiddenThing {

        String name;
        List<AveActionDescription> actions;

        /**
         * Name stays null until setName is called; equality reads the other object's name, so set
         * it before comparing or storing in collections that use equals.
         */
        public HiddenThing() {
            actions = new ArrayList<AveActionDescription>();
        }

        @Override
        public boolean equals(Object hiddenThing) {
            if (this == hiddenThing)
                return true;
            if (!(hiddenThing instanceof HiddenThing))
                return false;
            HiddenThing castThing = (HiddenThing) hiddenThing;
            return castThing.name.equals(name);
        }

        public void addActions(List<AveActionDescription> actions) {
            this.actions.addAll(actions);
        }

        public String getName() {
            return name;
        }

        public List<AveActionDescription> getActions() {
            return actions;
        }
        
        public void setName(String name) {
        	this.name = name;
		}
    }
}
