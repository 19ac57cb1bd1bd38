/*
 * Widget contract adding a position, an active flag and a code string.
 */
package app.widget.chain;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

public interface IndexedWidget extends StitchWidgetInterface {

    int getPosition();

    boolean isActive();

    String getCode();
}
