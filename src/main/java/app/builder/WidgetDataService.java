/*
 * Binds a widget container and reports a resulting id through the callback.
 */
package app.builder;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

public interface WidgetDataService {
    void bind(StitchWidgetInterface container, IdCallback callback);
}
