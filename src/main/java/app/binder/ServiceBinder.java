/*
 * Binder that keeps its given object only through a weak reference, so holding the binder does not
 * keep that object alive.
 */
package app.binder;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder<S> extends Binder {

    private WeakReference<S> reference;

    public ServiceBinder(S obj) {
        this.reference = new WeakReference<>(obj);
    }

}
