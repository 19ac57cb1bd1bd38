package com.ralvavan.utils.square;

/**
 * The event bus of the app, registered in the ServiceLocator.
 */
public interface BusProviderInterface {

    void post(Object event);

    void register(Object object);

    void unregister(Object object);
}
