/*
 * Action description for hiding or showing an element, created with TYPE_HIDE_ELEMENT. It holds an
 * integer hidden state, a fade duration and a persistence flag that defaults to true.
 */
package actions;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class to hide or unhide an element
 */
public class HideElementAction extends AveActionDescription {

    private static final long serialVersionUID = -3866174395133362035L;

    private int _hidden;

    private float _fadeDuration;

    private boolean _persistent = true;

    public HideElementAction() {
        super(TYPE_HIDE_ELEMENT);
    }

    @Override
    public String toString() {
        String contentID = getContentID();
        // TextUtils.isEmpty is true for both null and "", so the text falls back to the group id
        // whenever no content id is set.
        if (TextUtils.isEmpty(contentID)) {
            contentID = getGroupID();
        }
        return "(AveActionHideElement contentID:" + contentID + " hidden:" + _hidden + ")";
    }

    /*
     * GETTER
     */

    public float getFadeDuration() {
        return _fadeDuration;
    }

    public int getHidden() {
        return _hidden;
    }

    public boolean isPersistent() {
        return _persistent;
    }

    /*
     * SETTER
     */

    public void setFadeDuration(float fadeDuration) {
        // Scales the argument by 1000, so setFadeDuration(0.5f) makes getFadeDuration return 500;
        // callers pass the unscaled value and read back the scaled one.
        _fadeDuration = 1000 * fadeDuration;
    }

    public void setHidden(int hidden) {
        _hidden = hidden;
    }

    public void setPersistent(boolean persistent) {
        _persistent = persistent;
    }
}
