package app.drawing;

import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

/**
 * One action of a draw layout element, as LEDrawActionsLoader reads it from the action's XML and
 * DrawLayoutElement2 applies it: what to do, the brush it picks, the snapshot alert's title and
 * message, the overlay index, and the colour (kept in the slide index field).
 */
public class DrawAction {

    public enum DrawActionType {
        CHANGE_BRUSH, CHANGE_COLOR, ERASER, FILL, NEXT, PREVIOUS, SNAPSHOT, RESET, RESET_ALL, CHOOSE_OVERLAY
    }

    private DrawActionType brushAction;

    private LEDrawDescription.Brush drawType;

    private String actionId;

    private String actionName;

    private int sceneIndex;

    private int slideIndex;

    public DrawActionType getBrushAction() {
        return brushAction;
    }

    public void setBrushAction(DrawActionType brushAction) {
        this.brushAction = brushAction;
    }

    public LEDrawDescription.Brush getDrawType() {
        return drawType;
    }

    public void setDrawType(LEDrawDescription.Brush drawType) {
        this.drawType = drawType;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public int getSlideIndex() {
        return slideIndex;
    }

    public void setSlideIndex(int slideIndex) {
        this.slideIndex = slideIndex;
    }
}
