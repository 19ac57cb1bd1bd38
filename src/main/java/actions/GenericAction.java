package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class GenericAction extends AveActionDescription {

    private static final long serialVersionUID = 609120917445598102L;

    private String _actionName;

    private String _actionXml;

    /**
     * Class Constructor
     * 
     * @param actionName the action 'name' we manipulate. It will be set as action's name.
     */
    public GenericAction(String actionName) {
        // The type code is -1 here; getTypeName returns actionName instead of a built-in name.
        super(-1);
        _actionName = actionName;
    }

    /**
     * Copy constructor; name and XML strings are shared with the source.
     */
    public GenericAction(GenericAction action) {
        super(action);
        _actionName = action._actionName;
        _actionXml = action._actionXml;
    }

    /**
     * Getter for XML containing generic action properties
     * 
     * @return actionXml the xml string
     */
    public String getActionXml() {
        return _actionXml;
    }

    /**
     * Seter for XML containing generic action properties
     * 
     * @param actionXml the xml string
     */
    public void setActionXml(String actionXml) {
        _actionXml = actionXml;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.model.actions.AveActionDescription#getTypeName()
     */
    @Override
    public String getTypeName() {
        return _actionName;
    }

    /**
     * The action's name, as the layout elements that run generic actions read it.
     */
    public String getActionName() {
        return _actionName;
    }

    public String getName() {
        return _actionName;
    }

    /** Scoreboard a "saveScore" action saves to, and the key of a "webAction": no parser sets them. */
    private String _scoreboardId;

    private String _webActionKey;

    public String getScoreboardId() {
        return _scoreboardId;
    }

    public String getWebActionKey() {
        return _webActionKey;
    }

    @Override
    public String toString() {
        return "(AveGenAction contentID: " + getContentID() + ", name: " + _actionName + ", xml: "
                + _actionXml + ")";
    }
}
