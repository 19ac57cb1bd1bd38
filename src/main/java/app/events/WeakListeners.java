/*
 * Static helpers for an EventListenerList whose getListenerList array stores pairs: a type at even
 * indexes, followed by the listener itself. Only pairs whose type is WeakListener.class are
 * handled. Their wrapped listeners are passed to a FireListener processor, and entries whose
 * referent has been collected are removed. wrap builds the wrapper that callers add to the list.
 */
package app.events;

import com.ralvavan.events.FireListener;
import com.ralvavan.utils.EventListenerList;

public class WeakListeners {

	public static <Listener, Args> void fireWithArgs(Object trigger,
			EventListenerList listeners,
			FireListener<Listener, Args> processor, Args args) {
		Object[] items = listeners.getListenerList();
		// The loop steps by two over the array fetched once at the start. Removals during the loop
		// therefore do not shift the indexes it visits.
		for (int i = 0; i < items.length; i += 2) {
			if (items[i] == WeakListener.class) {
				WeakListener<Listener> item = (WeakListener<Listener>) items[i + 1];
				Listener listener = item.get();
				if (listener != null) {
					processor.process(trigger, listener, args);
				} else {
					// A collected listener is removed while firing, so stale entries go away
					// without a separate cleanup call.
					listeners.remove(WeakListener.class, item);
				}
			}
		}
	}

	public static <Listener> void fireNoArgs(Object trigger,
			EventListenerList listeners,
			FireListener<Listener, Object> processor) {
		// Passes null as the args to each processor call.
		fireWithArgs(trigger, listeners, processor, null);
	}

	/**
	 * Removes every WeakListener entry whose listener has been cleared.
	 */
	public static <Listener> void removeCleared(EventListenerList listeners) {
		Object[] items = listeners.getListenerList();
		for (int i = 0; i < items.length; i += 2) {
			if (items[i] == WeakListener.class) {
				WeakListener<Listener> item = (WeakListener<Listener>) items[i + 1];
				if (item.get() == null) {
					listeners.remove(WeakListener.class, item);
				}
			}
		}
	}

	/**
	 * Remove all listeners that match, or that have been garbage collected
	 */
	public static <Listener> void removeListener(
			EventListenerList listeners, Listener listener) {
		Object[] items = listeners.getListenerList();
		for (int i = 0; i < items.length; i += 2) {
			if (items[i] == WeakListener.class) {
				WeakListener<Listener> item = (WeakListener<Listener>) items[i + 1];
				Listener otherListener = item.get();
				// Uses reference identity, so a different but equal listener object is not
				// removed.
				if (otherListener == null || otherListener == listener) {
					listeners.remove(WeakListener.class, item);
				}
			}
		}
	}
	
	public static <T> WeakListener<T> wrap (T listener) {
		return new WeakListener<T>(listener);
	}
	
	

}
