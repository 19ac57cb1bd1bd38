package events;

/**
 * An event handed to a layout element through LayoutElement.accept; elements that know the
 * event's kind act on it, the others pass it to their parent class.
 */
public interface ElementEvent {
}
