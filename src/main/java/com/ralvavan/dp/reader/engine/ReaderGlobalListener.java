/*
 * Registry and dispatcher for reader-wide change notifications. Five listener kinds (object,
 * element, container, container size, configuration) are kept in one EventListenerList keyed by
 * interface class. Each notify method walks the listeners of its kind and calls them in turn.
 * Media-event and sublayout listeners are held separately in plain lists, which callers read
 * through getters because no notify method uses them.
 */
package com.ralvavan.dp.reader.engine;

import android.content.res.Configuration;

import actions.OpenLinkAction;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.EventListener;

public class ReaderGlobalListener {

    /**
     * resetListeners replaces this list rather than clearing it; the two ArrayLists below are not
     * part of it.
     */
    private EventListenerList listeners;

    private ArrayList<MediaLayoutElement.MediaEventListener> layoutElementItems = new ArrayList();
    private ArrayList<SubLayoutElement.SubLayoutListener> sublayoutItems = new ArrayList();

    public ReaderGlobalListener() {
        this.listeners = new EventListenerList();
    }

    /**
     * Drops every typed listener registered so far. Media and sublayout items stay, because they
     * live in separate lists.
     */
    public void resetListeners() {
        this.listeners = new EventListenerList();
    }

    public static abstract interface ObjectListener extends EventListener {
        public abstract void onObjectChanged(Object object);
    }

    public static abstract interface ElementListener extends EventListener {
        public abstract void onElementChanged(LayoutElement<?> elem, OpenLinkAction openLinkAction);
    }

    public static abstract interface ContainerSizeListener extends EventListener {
        public abstract void onContainerSizeChanged(LayoutContainer container, int width, int height);
    }

    public static abstract interface ContainerListener extends EventListener {
        public abstract void onContainerChanged(LayoutContainer container);
    }

    public static abstract interface ConfigurationListener extends EventListener {
        public abstract void onConfigurationChanged(Configuration configuration);
    }

    /**
     * Null listeners are ignored. Duplicates are kept, so the same listener can appear twice.
     */
    public void addLayoutElementItem(MediaLayoutElement.MediaEventListener listener) {
        if (listener != null) {
            layoutElementItems.add(listener);
        }
    }

    public void addSublayoutItem(SubLayoutElement.SubLayoutListener listener) {
        if (listener != null) {
            sublayoutItems.add(listener);
        }
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes alter what this object holds.
     */
    public ArrayList<MediaLayoutElement.MediaEventListener> getLayoutElementItems() {
        return layoutElementItems;
    }

    public ArrayList<SubLayoutElement.SubLayoutListener> getSublayoutItems() {
        return sublayoutItems;
    }

    public void addConfigurationListener(ConfigurationListener listener) {
        if (listener != null) {
            this.listeners.add(ConfigurationListener.class, listener);
        }
    }

    public void addElementListener(ElementListener listener) {
        if (listener != null) {
            this.listeners.add(ElementListener.class, listener);
        }
    }

    public void addObjectListener(ObjectListener listener) {
        if (listener != null) {
            this.listeners.add(ObjectListener.class, listener);
        }
    }

    /**
     * Removes the listener before adding it, so registering the same listener again does not stack
     * a second entry. The element, object and configuration adders only add.
     */
    public void addContainerListener(ContainerListener listener) {
        if (listener != null) {
            this.listeners.remove(ContainerListener.class, listener);
            this.listeners.add(ContainerListener.class, listener);
        }
    }

    public void addContainerSizeListener(ContainerSizeListener listener) {
        if (listener != null) {
            this.listeners.remove(ContainerSizeListener.class, listener);
            this.listeners.add(ContainerSizeListener.class, listener);
        }
    }

    /**
     * Only a ClassCastException is caught and printed, and it ends the loop, so later listeners
     * are skipped. Any other exception, here or in the other notify methods, reaches the caller.
     */
    public void notifyConfigurationChanged(Configuration config) {
        try {
            for (ConfigurationListener listener : this.listeners.getListeners(ConfigurationListener.class)) {
                listener.onConfigurationChanged(config);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the element and the OpenLinkAction unchanged to each element listener. A listener
     * that throws stops the rest from running.
     */
    public void notifyElementChanged(LayoutElement<?> element, OpenLinkAction action) {
        for (ElementListener listener : this.listeners.getListeners(ElementListener.class)) {
            listener.onElementChanged(element, action);
        }
    }

    public void notifyObjectChanged(Object object) {
        for (ObjectListener listener : this.listeners.getListeners(ObjectListener.class)) {
            listener.onObjectChanged(object);
        }
    }

    public void notifyContainerChanged(LayoutContainer container) {
        for (ContainerListener listener : this.listeners.getListeners(ContainerListener.class)) {
            listener.onContainerChanged(container);
        }
    }

    /**
     * Width and height are forwarded as given, with no check on sign or on change from the
     * previous size.
     */
    public void notifyContainerSizeChanged(LayoutContainer container, int width, int height) {
        for (ContainerSizeListener listener : this.listeners.getListeners(ContainerSizeListener.class)) {
            listener.onContainerSizeChanged(container, width, height);
        }
    }

    /**
     * Only configuration listeners have a remove method here; other kinds leave only through
     * resetListeners.
     */
    public void removeConfigurationListener(ConfigurationListener listener) {
        if (listener != null) {
            this.listeners.remove(ConfigurationListener.class, listener);
        }
    }
}
