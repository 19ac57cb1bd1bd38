package eventbus;

/**
 * Base type of the events posted on the event bus; it carries nothing of its own.
 */
public class BaseEvent {
}
