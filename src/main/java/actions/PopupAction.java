/*
 * Action description for showing a popup, created with TYPE_SHOW_POPUP. It holds the
 * LayoutElementDescription to show as content, null until set, plus an integer side and popup type
 * that both default to 0. The integers are stored as given, with no range check here.
 */
package actions;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/*
 * Action to set the property of the Popup
 */
public class PopupAction extends AveActionDescription {

    private static final long serialVersionUID = 1L;

    private LayoutElementDescription _content;

    private int _side = 0;

    private int _popupType = 0;

    public PopupAction() {
        super(TYPE_SHOW_POPUP);
    }

    public LayoutElementDescription getContent() {
        return _content;
    }

    public int getPopupType() {
        return _popupType;
    }

    public int getSide() {
        return _side;
    }

    public void setContent(LayoutElementDescription content) {
        _content = content;
    }

    public void setPopupType(int popupType) {
        _popupType = popupType;
    }

    public void setSide(int side) {
        _side = side;
    }

}
