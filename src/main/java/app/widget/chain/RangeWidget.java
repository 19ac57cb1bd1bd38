package app.widget.chain;

import com.ralvavan.stitch.presentation.entity.Widget;

/**
 * Configurable widget bounded by a start and an end widget.
 */
public interface RangeWidget extends ConfigurableWidget {

    Widget getStart();

    boolean isInclusive();

    Widget getEnd();

    boolean isReversed();
}
