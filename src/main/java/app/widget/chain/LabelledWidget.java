package app.widget.chain;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Widget that exposes a label.
 */
public interface LabelledWidget extends StitchWidgetInterface {

    String getLabel2();
    /** Id of the item (issue or category) the widget shows. */
    String getTargetId();
}
