/*
 * Fluent setters for an action's title, error, priority and metadata, each chainable.
 */
package app.builder;

public interface ActionBuilder {
    ActionBuilder setTitle(String title);
    ActionBuilder setError(Exception error);
    ActionBuilder setPriority(int priority);
    ActionBuilder setMetadata(String metaData);
}
