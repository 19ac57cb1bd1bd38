/*
 * Keeps a reader view and an activity only through weak references, so holding a WeakPair does not
 * by itself keep either object from being garbage collected.
 */
package app.graphics2;

import com.ralvavan.dp.reader.engine.ReaderView;

import java.lang.ref.WeakReference;

/**
 * Holds weak references to a reader view and an activity.
 */
public class WeakPair {
    private WeakReference<ReaderView> ownerRef;
    private WeakReference<androidx.appcompat.app.AppCompatActivity> activityRef;

    public WeakPair(ReaderView owner, androidx.appcompat.app.AppCompatActivity activity) {
        this.ownerRef = new WeakReference<ReaderView>(owner);
        this.activityRef = new WeakReference<androidx.appcompat.app.AppCompatActivity>(activity);
    }
}
