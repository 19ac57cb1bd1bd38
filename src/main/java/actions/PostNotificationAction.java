/*
 * Action description created with TYPE_ANALYTICS_NOTIFICATION that carries a notification name and
 * one string parameter. Both start as null and are stored and returned unchanged, so a reader of
 * this action sees null for any value never set.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for post notification actions
 */
public class PostNotificationAction extends AveActionDescription {

    private static final long serialVersionUID = -5797768785604516538L;

    private String _notificationName;

    private String _parameter;

    /**
     * Class Constructor
     */
    public PostNotificationAction() {
        super(TYPE_ANALYTICS_NOTIFICATION);
    }

    public String getNotificationName() {
        return _notificationName;
    }

    public String getParameter() {
        return _parameter;
    }

    public void setNotificationName(String notificationName) {
        this._notificationName = notificationName;
    }

    public void setParameter(String parameter) {
        this._parameter = parameter;
    }

}
