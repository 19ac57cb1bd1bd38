/*
 * Adds no methods of its own to StitchWidgetInterface.
 */
package app.widget.chain;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

public interface MarkerWidget extends StitchWidgetInterface {
}
