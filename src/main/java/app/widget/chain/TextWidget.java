package app.widget.chain;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Widget that exposes a text property.
 */
public interface TextWidget extends StitchWidgetInterface {
    /**
     * Get the "Text" property
     *
     * @return the "Text" property
     */
    String getText();
}
