/*
 * Keeps a process-wide map from a class to either a ready instance or a ServiceFactory, reached
 * through the lazily created singleton from getInstance. Callers register under a class key and
 * later look it up by the same key. The last registration for a key replaces any earlier one,
 * whether instance or factory.
 */
package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Global registry of services, either as instances or as factories.
 */
public final class ServiceLocator {

    //--------------------------------------------------
    // SUB-TYPES
    //--------------------------------------------------

    public interface ServiceFactory<T> {
        T create();
    }

    private static class ServiceLocatorHolder {
        private static final ServiceLocator INSTANCE = new ServiceLocator();
    }

    //--------------------------------------------------
    // MEMBER VARIABLES
    //--------------------------------------------------

    private final Map<Class, Object> _servicesMap = new HashMap<Class, Object>();

    //--------------------------------------------------
    // PUBLIC STATIC METHODS
    //--------------------------------------------------

    public static ServiceLocator getInstance() {
        return ServiceLocatorHolder.INSTANCE;
    }

    //--------------------------------------------------
    // PUBLIC METHODS
    //--------------------------------------------------

    public <T> T getService(final Class<T> type) {
        Object instance = _servicesMap.get(type);
        // Factory entries are invoked on every lookup, so each call gets whatever create()
        // returns, with nothing cached; plain instances come back as stored.
        if (instance instanceof ServiceFactory) {
            instance = ((ServiceFactory<T>) instance).create();
        }

        // An unregistered class, or a factory returning null, yields null; a stored value of
        // another type makes cast throw ClassCastException.
        return instance != null ? type.cast(instance) : null;
    }

    public <T> T getServiceOrDefault(final Class<T> type, T defaultIfNull) {
        final Object instance = getService(type);
        // The default is used only when the lookup gives null, for example when nothing is
        // registered for the class.
        defaultIfNull = ((instance != null) ? (T) instance : defaultIfNull);

        return defaultIfNull != null ? type.cast(defaultIfNull) : null;
    }

    public <T> void register(final Class<T> type, final T service) {
        _servicesMap.put(type, service);
    }

    public <T> void register(final Class<T> type, final ServiceFactory<T> factory) {
        _servicesMap.put(type, factory);
    }

}
