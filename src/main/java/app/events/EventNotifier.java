/*
 * Keeps an ordered list of callbacks for one message type and calls each of them with the sender
 * and message. The list is created lazily on the first addListener, so notifyListeners does
 * nothing before that.
 */
package app.events;

import android.annotation.SuppressLint;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventNotifier<M> {
	private CopyOnWriteArrayList<EventCallback<M>> listeners;

	public EventNotifier() {
		// Default constructor
	}

	@SuppressLint("NewApi")
	public void addListener(EventCallback<M> listener) {
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<EventCallback<M>>();
		}

		if (listener != null) {
			// Duplicates are not checked, so a callback added twice is called twice.
			listeners.add(listener);
		}
	}

	public void removeListener(EventCallback<?> listener) {
		if (listeners != null && listener != null) {
			listeners.remove(listener);
		}
	}

	public void notifyListeners(Object sender, M message) {
		if (listeners != null) {
			Iterator<EventCallback<M>> iter = listeners.iterator();
			while (iter.hasNext()) {
				EventCallback<M> listener = iter.next();
				// A callback that throws stops the loop, and the exception reaches the caller.
				listener.onEvent(sender, message);
			}
		}
	}
}
