/*
 * Callback interface that receives a selected StitchWidgetInterface widget through
 * onWidgetSelected.
 */
package app.widget4;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

public interface StitchWidgetListener {

    void onWidgetSelected(StitchWidgetInterface widget);

}
