/*
 * Callback that receives the sender and a typed message for each notification.
 */
package app.events;

public interface EventCallback<M> {
	void onEvent(Object sender, M message);
}
