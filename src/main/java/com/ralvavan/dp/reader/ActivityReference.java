/*
 * Holds a ReaderActivity only through a weak reference, so holding it does not keep the activity
 * from garbage collection.
 */
package com.ralvavan.dp.reader;

import java.lang.ref.WeakReference;

class ActivityReference {
    private WeakReference<ReaderActivity> activityRef;

    public ActivityReference(ReaderActivity activity) {
        this.activityRef = new WeakReference<ReaderActivity>(activity);
    }
}
