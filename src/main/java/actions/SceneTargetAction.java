/*
 * Action description built with the fixed type code -23, declaring an article id that defaults to
 * -1, a scene id, a zone rectangle and a scene type.
 */
package actions;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class SceneTargetAction extends AveActionDescription {

    private static final long serialVersionUID = -1614537307531577576L;

    private int _articleId = -1;

    private String _sceneId = null;

    private Constants.Rect _zone;

    private String _scenetype;

    /**
     * Class Constructor
     */
    public SceneTargetAction() {
        super(-23);
    }

}
