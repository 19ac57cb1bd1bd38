package reader;

/**
 * Resource ids of the reader's event bus.
 */
public final class EventBusResources {

    /** The class names of the ReaderContextInitializer listeners that the event bus loads. */
    public static final int interfaces = jp.co.valvilio.magazine.R.array.afdpreader_event_bus_interfaces;

    private EventBusResources() {
    }
}
