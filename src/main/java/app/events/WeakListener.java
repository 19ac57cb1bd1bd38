/*
 * Holds a listener through a weak reference only. get returns null once the listener is collected.
 */
package app.events;

import java.lang.ref.WeakReference;
import java.util.EventListener;

public class WeakListener<T> implements EventListener {
	WeakReference<T> ref;

	public WeakListener(T listener) {
		super();
		this.ref = new WeakReference<T>(listener);
	}

	public T get() {
		return ref.get();
	}
}
