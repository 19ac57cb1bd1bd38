/*
 * Adds chainable text and widget setters on top of the entity-carrying request builder.
 */
package app.builder;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

public interface WidgetBuilder extends StoreModelRequest {
    WidgetBuilder setText(String text);
    WidgetBuilder setWidget(StitchWidgetInterface widget);
}
