/*
 * Adds chainable url, target and label setters to the entity-carrying request builder.
 */
package app.builder;

public interface VideoRequest extends StoreModelRequest {
    VideoRequest setUrl(String url);
    VideoRequest setTarget(String target);
    VideoRequest setLabel(String label);
}
