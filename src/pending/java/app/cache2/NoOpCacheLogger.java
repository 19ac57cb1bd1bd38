/*
 * Discards every log call. One instance is created on first use and shared through a synchronized
 * getInstance, and the private constructor prevents other instances.
 */
package app.cache2;

/**
 * Logger that ignores all messages.
 */
public class NoOpCacheLogger implements CacheLogger {
    private static NoOpCacheLogger instance;

    public synchronized static NoOpCacheLogger getInstance() {
        if (instance == null) {
            instance = new NoOpCacheLogger();
        }
        return instance;
    }

    private NoOpCacheLogger() {
    }

    @Override
    public void log(Level priority, Class<?> clazz, String msg, Throwable exception) {
        // Ignore
    }
}
