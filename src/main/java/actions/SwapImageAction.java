/*
 * Action description created with TYPE_SHOW_OVERLAY_FULL_SCREEN, declaring two LEImageDescription
 * fields, _imageH and _imageV.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

public class SwapImageAction extends AveActionDescription {

    private static final long serialVersionUID = 6786105266422897278L;

    private LEImageDescription _imageH;

    private LEImageDescription _imageV;

    public SwapImageAction() {
        super(TYPE_SHOW_OVERLAY_FULL_SCREEN);
    }

}
