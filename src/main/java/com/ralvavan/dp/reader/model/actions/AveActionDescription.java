package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

import actions.OrientationRatioAction;
import actions.GoToPageAction;
import actions.GenericAction;
import actions.GoToAnchorAction;
import actions.GoToArticleAction;
import actions.LocationAction;
import actions.OpenIssueAction;
import actions.SceneTargetAction;
import actions.OpenLinkAction;
import actions.HideElementAction;
import actions.EmailAction;
import actions.ReservedActionDescription;
import actions.ExitReaderAction;
import actions.FileAction;
import actions.PostNotificationAction;
import actions.FileSourceAction;
import actions.SetTapActionsAction;
import actions.GalleryAction;
import actions.SwapImageAction;
import actions.PopupAction;
import actions.EmptyPlaceholderAction;
import app.drawing.BrushActionDescription;

/**
 * <p>
 * This class defines a generic AVE action model.
 * </p>
 * <p>
 * A screen element can trigger an action.
 * </p>
 * <p>
 * When using an AVE, it has the following taxonomy:
 * <ul>
 * <li>contentID: the ID of the content on which the action occurs</li>
 * <li>groupID: the ID of the screen element</li>
 * <li>statInfo: an optional parameter that could be useful for your statistics needs.</li>
 * </ul>
 * </p>
 * <p>
 * Subclasses handle specific action types.
 * </p>
 */
public class AveActionDescription implements Serializable, Comparable<AveActionDescription>
{
    /**
     * Bump this if serialized instances must stop matching older ones; changing fields alone does
     * not.
     */
    private static final long serialVersionUID = 1L;

    /**
     * How the action was fired; every new description starts as Default.
     */
    public enum TriggerType
    {
        Default, FinishedMedia, Click, Scroll, FinishedGoToArticlePage
    }

    /**
     * Go to web.
     */
    public static final int TYPE_GO_TO_WEB = 800;

    /**
     * Go to article.
     */
    public static final int TYPE_GO_TO_ARTICLE = 801;

    /**
     * Change content index.
     */
    public static final int TYPE_CHANGE_CONTENT_INDEX = 802;

    /**
     * Show collection full screen.
     */
    public static final int TYPE_COLLECTION_SHOW_FULL_SCREEN = 803;

    /**
     * Hide element.
     */
    public static final int TYPE_HIDE_ELEMENT = 804;

    /**
     * Show popup.
     */
    public static final int TYPE_SHOW_POPUP = 805;

    /**
     * Show overlay full screen.
     */
    public static final int TYPE_SHOW_OVERLAY_FULL_SCREEN = 806;

    /**
     * Go to reflow.
     */
    public static final int TYPE_GO_TO_REFLOW = 807;

    /**
     * Read modal AVE.
     */
    public static final int TYPE_READ_MODAL_AVE = 810;

    /**
     * Start.
     */
    public static final int TYPE_START = 812;

    /**
     * Reset.
     */
    public static final int TYPE_RESET = 813;

    /**
     * Pause.
     */
    public static final int TYPE_PAUSE = 814;

    /**
     * Toggle.
     */
    public static final int TYPE_TOGGLE = 815;

    /**
     * Quit.
     */
    public static final int TYPE_QUIT = 816;

    /**
     * Mail.
     */
    public static final int TYPE_MAIL = 817;

    /**
     * Play animation.
     */
    public static final int TYPE_PLAY_ANIMATION = 818;

    /**
     * Stop animation.
     */
    public static final int TYPE_STOP_ANIMATION = 819;

    /**
     * Go to scene.
     */
    public static final int TYPE_GO_TO_SCENE = -23;

    /**
     * Go to anchor.
     */
    public static final int TYPE_GO_TO_ANCHOR_LINK = 820;

    /**
     * Maps to "sendNotification" in typeName and builds a PostNotificationAction in
     * createFromString.
     */
    public static final int TYPE_ANALYTICS_NOTIFICATION = 821;

    // Audio Recording ACTION
    public static final int TYPE_START_RECORD = 822;
    public static final int TYPE_STOP_RECORD = 823;
    public static final int TYPE_REMOVE_RECORD = 824;

    // Image gallery
    public static final int TYPE_SHOW_GALERIE = 825;

    public static final int TYPE_ZOOM_IN = 829;
    public static final int TYPE_ZOOM_OUT = 830;
    public static final int TYPE_SCREENSHOT = 831;
    public static final int TYPE_CAMERACAPTURE = 832;
    public static final int TYPE_TOGGLE_TOPBAR = 833;
    // Go to location
    public static final int TYPE_GO_TO_LOCATION = 834;
    // Bookmark notes list
    public static final int TYPE_BOOKMARKS_NOTES_LISTING = 836;

    /**
     * Negative codes share the int space with the 8xx codes, so a new code must not reuse -1,
     * which createFromString treats as unresolved.
     */
    public static final int TYPE_SET_IMAGE_FILE_SOURCE = -27;

    public static final int TYPE_SET_TAP_ACTION = -26;

    /**
     * Copied by the copy constructor along with most other fields; _typeId is the exception and
     * must be set again on a copy.
     */
    private String _groupID;
    private String _contentID;

    private int _channel;
    private int _type;

    private String _statInfo;

    private boolean _isResetAction;

    private TriggerType _triggerType;

    private String _actionKey;

    /**
     * Not read by equals, compareTo or typeName, and not copied by the copy constructor.
     */
    private String _typeId;

    /**
     * Constructor.
     */
    public AveActionDescription(int type)
    {
        // Channel -1 means unset; content and group IDs stay null until the parser sets them.
        _type = type;
        _triggerType = TriggerType.Default;
        _contentID = null;
        _groupID = null;
        _channel = -1;
        _isResetAction = false;
    }

    /**
     * Builds the subclass matching a type given either as a number ("800") or as a name
     * ("goToWeb"). An unknown name ends up as a GenericAction holding the raw string;
     * an unknown number gives a plain AveActionDescription with that code.
     */
    public static AveActionDescription createFromString(String type)
    {
        int intType = -1;
        try
        {
            // A literal "-1" parses to -1 and is then treated like an unparsed string, so it goes
            // through name lookup and falls to the generic case.
            intType = Integer.parseInt(type);
        }
        catch (NumberFormatException e)
        {
            // Not necessary to handle, just leave int type to its default
            // value
        }
        if (intType == -1)
        {
            // Name lookup also returns -1 when nothing matches, which selects the
            // GenericAction branch below.
            intType = resolveTypeCode(type);
        }

        AveActionDescription aveActionDescription;
        switch (intType)
        {
            case TYPE_SET_IMAGE_FILE_SOURCE:
                aveActionDescription = new FileSourceAction();
                break;
            case TYPE_SET_TAP_ACTION:
                aveActionDescription = new SetTapActionsAction();
                break;
            case TYPE_GO_TO_SCENE:
                aveActionDescription = new SceneTargetAction();
                break;
            // Reached for unknown names; the original string is kept so it is not lost.
            case -1:
                aveActionDescription = new GenericAction(type);
                break;
            case TYPE_GO_TO_WEB:
                aveActionDescription = new OpenLinkAction();
                break;
            case TYPE_GO_TO_ARTICLE:
                aveActionDescription = new GoToArticleAction();
                break;
            case TYPE_CHANGE_CONTENT_INDEX:
                aveActionDescription = new GoToPageAction();
                break;
            case TYPE_HIDE_ELEMENT:
                aveActionDescription = new HideElementAction();
                break;
            case TYPE_SHOW_POPUP:
                aveActionDescription = new PopupAction();
                break;
            case TYPE_SHOW_OVERLAY_FULL_SCREEN:
                aveActionDescription = new SwapImageAction();
                break;
            case TYPE_GO_TO_REFLOW:
                aveActionDescription = new OpenIssueAction();
                break;
            // Start, zoom in and zoom out have no dedicated subclass and keep the raw type string.
            case TYPE_START:
                aveActionDescription = new GenericAction(type);
                break;
            case TYPE_QUIT:
                aveActionDescription = new ExitReaderAction();
                break;
            case TYPE_MAIL:
                aveActionDescription = new EmailAction();
                break;
            case TYPE_PLAY_ANIMATION:
                aveActionDescription = new ReservedActionDescription();
                break;
            case TYPE_STOP_ANIMATION:
                aveActionDescription = new EmptyPlaceholderAction();
                break;
            case TYPE_GO_TO_ANCHOR_LINK:
                aveActionDescription = new GoToAnchorAction();
                break;
            case TYPE_ANALYTICS_NOTIFICATION:
                aveActionDescription = new PostNotificationAction();
                break;
            case TYPE_SHOW_GALERIE:
                aveActionDescription = new GalleryAction();
                break;
            case TYPE_ZOOM_IN:
            case TYPE_ZOOM_OUT:
                aveActionDescription = new GenericAction(type);
                break;
            case TYPE_CAMERACAPTURE:
                aveActionDescription = new OrientationRatioAction();
                break;
            case TYPE_GO_TO_LOCATION:
                aveActionDescription = new LocationAction();
                break;
            // 809 as a number builds a BrushActionDescription, but the string "809" is parsed as a
            // number before resolveTypeCode is consulted, so its "809" alias to readModalAVE is
            // never reached.
            case 809:
                aveActionDescription = new BrushActionDescription();
                break;
            case TYPE_READ_MODAL_AVE:
                aveActionDescription = new FileAction();
                break;
            default:
                aveActionDescription = new AveActionDescription(intType);
                break;
        }

        return aveActionDescription;
    }

    /**
     * Only places goToArticle actions after the others; the order is not a consistent total order.
     * Two distinct non-article actions each compare as 1 against the other, so sorting keeps no
     * stable relation between them. Equality here is Object identity, because equals is not
     * overridden.
     */
    @Override
    public int compareTo(AveActionDescription another)
    {
        // Same action
        if (this.equals(another))
        {
            return 0;
        }
        // If another action goes to an article but this one does not, this action comes first
        else if (this.getType() != AveActionDescription.TYPE_GO_TO_ARTICLE && another.getType() == AveActionDescription.TYPE_GO_TO_ARTICLE)
        {
            return -1;
        }
        else
        {
            return 1;
        }
    }

    /**
     * Copy constructor.
     */
    public AveActionDescription(AveActionDescription source)
    {
        // _typeId is not copied, so a copy returns null from getTypeId until it is set.
        _type = source._type;
        _triggerType = source._triggerType;
        _contentID = source._contentID;
        _groupID = source._groupID;
        _channel = source._channel;
        _statInfo = source._statInfo;
        _actionKey = source._actionKey;
        _isResetAction = source._isResetAction;
    }

    /**
     * @param type the type of action
     * @return the name (or a string representation) of the action defined by
     *         the parameter type.
     */
    public static String typeName(int type)
    {
        // Reverse of resolveTypeCode for most codes, but some names here ("start", "mail",
        // "textZoomIn") have no entry there, so they do not round-trip through createFromString.
        switch (type)
        {
            case AveActionDescription.TYPE_GO_TO_WEB:
                return "goToWeb";
            case AveActionDescription.TYPE_GO_TO_ARTICLE:
                return "goToArticle";
            case AveActionDescription.TYPE_CHANGE_CONTENT_INDEX:
                return "changeContentIndex";
            case AveActionDescription.TYPE_COLLECTION_SHOW_FULL_SCREEN:
                return "collectionShowFullScreen";
            case AveActionDescription.TYPE_HIDE_ELEMENT:
                return "hideElement";
            case AveActionDescription.TYPE_SHOW_OVERLAY_FULL_SCREEN:
                return "showOverlayFullScreen";
            case AveActionDescription.TYPE_SHOW_POPUP:
                return "showPopup";
            case AveActionDescription.TYPE_START:
                return "start";
            case AveActionDescription.TYPE_RESET:
                return "reset";
            case AveActionDescription.TYPE_PAUSE:
                return "pause";
            case AveActionDescription.TYPE_TOGGLE:
                // The returned spelling is "toogle"; anything matching on the name must use that
                // exact string.
                return "toogle";
            case AveActionDescription.TYPE_QUIT:
                return "quit";
            case AveActionDescription.TYPE_GO_TO_REFLOW:
                return "goToReflow";
            case AveActionDescription.TYPE_MAIL:
                return "mail";
            case AveActionDescription.TYPE_PLAY_ANIMATION:
                return "playAnimation";
            case AveActionDescription.TYPE_STOP_ANIMATION:
                return "stopAnimation";
            case AveActionDescription.TYPE_GO_TO_ANCHOR_LINK:
                return "goToAnchor";
            case AveActionDescription.TYPE_ANALYTICS_NOTIFICATION:
                return "sendNotification";
            case AveActionDescription.TYPE_SET_IMAGE_FILE_SOURCE:
                return "setImageFileSource";
            case AveActionDescription.TYPE_GO_TO_SCENE:
                return "goToScene";
            case AveActionDescription.TYPE_SET_TAP_ACTION:
                return "setTapActions";
            case AveActionDescription.TYPE_START_RECORD:
                return "startRecord";
            case AveActionDescription.TYPE_STOP_RECORD:
                return "stopRecord";
            case AveActionDescription.TYPE_REMOVE_RECORD:
                return "removeRecord";
            case AveActionDescription.TYPE_SHOW_GALERIE:
                return "showGallery";
            case AveActionDescription.TYPE_ZOOM_IN:
                return "textZoomIn";
            case AveActionDescription.TYPE_ZOOM_OUT:
                return "textZoomOut";
            case AveActionDescription.TYPE_SCREENSHOT:
                return "Screenshot";
            case AveActionDescription.TYPE_CAMERACAPTURE:
                return "CameraCapture";
            case AveActionDescription.TYPE_TOGGLE_TOPBAR:
                return "ToggleTopBar";
            case AveActionDescription.TYPE_GO_TO_LOCATION:
                return "goToLocation";
            case AveActionDescription.TYPE_BOOKMARKS_NOTES_LISTING:
                return "showBookmarkNotesList";
            case TYPE_READ_MODAL_AVE:
                    return "readModalAVE";
            default:
                // Unknown codes come back as their decimal text, e.g. 809 gives "809".
                return "" + type;
        }
    }

    /**
     * Returns -1 when no name matches. Several aliases share one code: "goToArticle", "goToPage"
     * and "801Bis" all give 801.
     */
    private static int resolveTypeCode(String type)
    {
        // A switch on a String throws NullPointerException for null, so createFromString(null)
        // fails here after parseInt has already failed.
        switch (type) {
            case "goToWeb":
                return TYPE_GO_TO_WEB;
            case "goToArticle":
            case "goToPage":
            case "801Bis":
                return TYPE_GO_TO_ARTICLE;
            case "changeContentIndex":
                return TYPE_CHANGE_CONTENT_INDEX;
            case "showOverlayFullScreen":
                return TYPE_SHOW_OVERLAY_FULL_SCREEN;
            case "showPopup":
                return TYPE_SHOW_POPUP;
            case "goToReflow":
                return TYPE_GO_TO_REFLOW;
            case "readModalAVE":
            case "809":
                return TYPE_READ_MODAL_AVE;
            case "quit":
                return TYPE_QUIT;
            case "setImageFileSource":
                return TYPE_SET_IMAGE_FILE_SOURCE;
            case "goToScene":
                return TYPE_GO_TO_SCENE;
            case "setTapActions":
                return TYPE_SET_TAP_ACTION;
            case "showGallery":
                return TYPE_SHOW_GALERIE;
            case "hideElement":
                return TYPE_HIDE_ELEMENT;
            case "collectionShowFullScreen":
                return TYPE_COLLECTION_SHOW_FULL_SCREEN;
            case "goToLocation":
                return TYPE_GO_TO_LOCATION;
            default:
                return -1;
        }
    }

    /**
     * Type id
     */
    public void setTypeId(String typeId)
    {
        _typeId = typeId;
    }

    /**
     * Return a string which is the key of this action.
     *
     * @return
     */
    public String getActionKey()
    {
        return _actionKey;
    }

    /**
     * @return the name of the action.
     */
    public String getTypeName()
    {
        return typeName(this.getType());
    }

    /**
     * @return the channel, -1 by default.
     */
    public int getChannel()
    {
        return _channel;
    }

    /**
     * @return the content ID of the action.
     */
    public String getContentID()
    {
        return _contentID;
    }

    /**
     * @return the group ID of the action.
     */
    public String getGroupID()
    {
        return _groupID;
    }

    /**
     * @return the stat info, an optional field to store a certain amount of information.
     */
    public String getStatInfo()
    {
        return _statInfo;
    }

    /**
     * @return the trigger type.
     */
    public TriggerType getTriggerType()
    {
        return _triggerType;
    }

    /**
     * @return the type of the action.
     */
    public int getType()
    {
        return _type;
    }

    /**
     * Type id
     */
    public String getTypeId()
    {
        return _typeId;
    }

    /**
     * @return true if and only if the action is a reset action.
     */
    public boolean isResetAction()
    {
        return _isResetAction;
    }

    /**
     * Set a string which identify this action
     *
     * @param pActionKey
     */
    public void setActionKey(String pActionKey)
    {
        _actionKey = pActionKey;
    }

    /**
     * Set the channel.
     *
     * @param channel the channel value.
     */
    public void setChannel(int channel)
    {
        this._channel = channel;
    }

    /**
     * Set the contentID.
     *
     * @param contentID the ID of the content.
     */
    public void setContentID(String contentID)
    {
        this._contentID = contentID;
    }

    /**
     * Set the groupID.
     *
     * @param groupID the ID of the group.
     */
    public void setGroupID(String groupID)
    {
        this._groupID = groupID;
    }

    /**
     * Shows only the content ID and the numeric type, not the group or the trigger.
     */
    @Override
    public String toString()
    {
        return "(AveActionDescription contentID:" + this.getContentID() + " type:" + this._type + ")";
    }

    /**
     * Set resetAction.
     *
     * @param resetAction value of reset action
     */
    public void setResetAction(boolean resetAction)
    {
        this._isResetAction = resetAction;
    }

    /**
     * Set the statInfo.
     *
     * @param statInfo the statInfo value.
     */
    public void setStatInfo(String statInfo)
    {
        _statInfo = statInfo;
    }

    /**
     * Set the trigger type.
     *
     * @param triggerType the trigger type.
     */
    public void setTriggerType(TriggerType triggerType)
    {
        this._triggerType = triggerType;
    }
}
