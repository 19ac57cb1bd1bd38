package glasspane.events;

/**
 * Base of the events that the glass pane posts on the reader's event bus.
 */
public abstract class GlasspaneEvent {
}
