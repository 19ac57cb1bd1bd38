package app.widget.chain;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Widget with title, selection, count and visibility state.
 */
public interface ActionWidget extends StitchWidgetInterface {
    String getTitle2();

    boolean isSelected();

    int getCount();

    boolean isVisible();
    /** Whether the widget's header opens the widget's content. */
    boolean isActionable();
}
