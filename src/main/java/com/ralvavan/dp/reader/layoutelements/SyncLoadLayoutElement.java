/*
 * Abstract layout element that holds one optional listener, which receives the element itself
 * through onSyncLoad; subclasses decide when to call it.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public abstract class SyncLoadLayoutElement<T extends LayoutElementDescription> extends LayoutElement<T> {

    public SyncLoadLayoutElement(Context context) {
        super(context);
    }

    public interface LayoutElementSyncLoadListener {

        public void onSyncLoad(SyncLoadLayoutElement<?> provider);
    }

    /**
     * Null until setSyncLoadListener is called; each new call replaces the previous listener.
     */
    protected LayoutElementSyncLoadListener syncLoadListener;

    public LayoutElementSyncLoadListener getSyncLoadListener() {
        return syncLoadListener;
    }

    public void setSyncLoadListener(LayoutElementSyncLoadListener syncLoadLayoutElement) {
        syncLoadListener = syncLoadLayoutElement;
    }
}
