/*
 * Turns one action element of AVE XML, delivered as SAX events, into an AveActionDescription
 * subclass chosen by the element's name attribute. The first start tag creates the action and
 * reads its attributes, nested parameter elements collect text, and each parameter's end tag
 * copies that text onto the action field picked by the parameter name. Parameters named content,
 * imageH or imageV pass their nested markup to a layout parser from LayoutParserFactory until that
 * parser reports it is finished. An action whose name is not recognised is handled as a
 * GenericAction that keeps its raw XML. Callers check isActionComplete and then read
 * getLastAction.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import app.layout3.LayoutElementParser;
import app.layout3.LayoutParserFactory;
import app.drawing.BrushActionDescription;

import actions.EmailAction;
import actions.ExitReaderAction;
import actions.FileAction;
import actions.GalleryAction;
import actions.GenericAction;
import actions.GoToAnchorAction;
import actions.GoToArticleAction;
import actions.GoToPageAction;
import actions.HideElementAction;
import actions.LocationAction;
import actions.OpenLinkAction;
import actions.PopupAction;
import actions.PostNotificationAction;
import actions.StartGameAction;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler for AVE formatted action parsing.
 */
public class AveActionParser extends DefaultHandler implements ParentParser {

    /**
     * Parameter kinds recognised from a parameter element's name attribute; Unknow marks a name
     * that is not recognised, or no parameter pending, and tells endElement to write nothing.
     */
    private enum ActionParameter {
        Unknow, ContentID, ArticleID, PageIndex, SceneID, SinglePageID, Url, ExterneMode,
        IsLocal, WarningTitle, WarningMessage, CancelLabel, ValidLabel, Index, Hidden, PopupType, PopupSide, Timeleft, Score, GroupID, Subject, Body, ToRecipients, CcRecipients, BccRecipients, anchorName, name, payload, Direction, start, mode, Persistent, FadeDuration, StatsInfo, QuitAll, Channel, location, locationType
    }

    // property to count depth in tag
    private int depth = 0;

    // flag to check if parsing a parameter or not
    private boolean inParameter = false;
    
    // The current parameter being parsed
    private ActionParameter currentParameter;

    // The current action being parsed
    private AveActionDescription currentAction;

    // The last parsed action
    private AveActionDescription lastAction;

    /**
     * Local name of the action's root element, set by the first start tag and kept afterwards;
     * depth only counts elements with this name, and a null value marks that no action has been
     * started yet.
     */
    private String actionTag;

    // Buffer for text
    private StringBuilder textBuffer;

    // Buffer for Xml
    private StringBuilder xmlBuffer;

    // List for email recipients
    private List<String> recipients;

    // If true, the current action will be skipped.
    private boolean skipAction;

    // if true, we are currently parsing an overlay image for simple draw action
    private boolean inOverlay;

    // if true, we are currently parsing a simple draw action
    private boolean inSimpleDraw;

    // if true, we are currently parsing a model image for simple draw action
    private boolean inModel;

    /**
     * Layout parser for a content-like parameter; while it is set, start, end and character events
     * go to it instead of this parser, so nested tags do not change depth or the buffers.
     */
    private LayoutElementParser<?> currentHandler = null;
    /**
     * Handed to each layout parser this class creates, so nested content reports to this parser's
     * parent rather than to this parser.
     */
    protected ParentParser parent;
    /**
     * Passed to LayoutParserFactory and used for its base path when building absolute file paths
     * for brush overlay and model images.
     */
    private AVEDocument document;
    
    /**
     * True between the start and end of an ave element, which enables the fileSource, loadingView
     * and start handling for file actions.
     */
    private boolean inAve;
    /**
     * True inside a loadingView within an ave element, so that a fileSource inside the loading
     * view is not taken as the action's file source.
     */
    private boolean inLoadingView;
    /**
     * Starts with no action, no pending parameter, empty buffers and skipping off; the action
     * itself is only created by the first startElement call.
     */
    public AveActionParser(AVEDocument document) {
        this.document = document;
        currentParameter = ActionParameter.Unknow;
        skipAction = false;
        textBuffer = new StringBuilder();
        xmlBuffer = new StringBuilder();
        recipients = new ArrayList<String>();
        inAve = false;
    }

    /**
     * Writes a start tag into xmlBuffer using the local name, so any namespace prefix is dropped;
     * attributes are written from last to first, so a tag read as a="1" b="2" is rebuilt as <tag
     * b="2" a="1">.
     */
    public void appendStartTag(String localName, String qName, Attributes attributes) {
        xmlBuffer.append("<" + localName);
        for (int i = attributes.getLength() - 1; i >= 0; i--) {
            xmlBuffer.append(" " + attributes.getQName(i) + "=");
            xmlBuffer.append("\"" + attributes.getValue(i) + "\"");
        }
        xmlBuffer.append(">");
    }

    /**
     * Closes a tag in xmlBuffer by local name, matching the form appendStartTag writes.
     */
    public void appendEndTag(String uri, String localName, String qName) {
        xmlBuffer.append("</" + localName + ">");
    }

    /**
     * Characters inside nested content go only to the active layout parser; everything else is
     * added to both buffers, because the text buffer feeds parameter values and the XML buffer
     * keeps the raw copy of a skipped action.
     */
    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        super.characters(chars, start, length);
        if (currentHandler != null) {
            currentHandler.characters(chars, start, length);
            return;
        }

        xmlBuffer.append(chars, start, length);
        textBuffer.append(chars, start, length);
    }

    /**
     * Applies what the closing element finished: a parameter value, a recipient, a colour item or
     * the end of a state flag. Skipped actions only rebuild raw XML and take a few shared fields,
     * while recognised actions first let any active layout parser handle the tag.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (skipAction) {
            // keep the raw xml of the skipped action
            appendEndTag(uri, localName, qName);

            // Each time a tag with the root name closes, the whole buffer so far is stored; the
            // last store, made when the outermost tag closes, holds the full markup of the skipped
            // action.
            if (actionTag.contentEquals(localName)) {
                depth--;
                ((GenericAction) currentAction).setActionXml(xmlBuffer.toString());
            } else if (localName.contentEquals("parameter")) {
                // Even for a skipped action, contentId, groupId and channel are applied, because
                // these setters exist on every AveActionDescription; any other recognised
                // parameter is only logged in debug builds.
                if (currentParameter == ActionParameter.ContentID) {
                    currentAction.setContentID(textBuffer.toString());
                } else if (currentParameter == ActionParameter.GroupID) {
                    currentAction.setGroupID(textBuffer.toString());
                } else if (currentParameter == ActionParameter.Channel) {
                    currentAction.setChannel(Integer.parseInt(textBuffer.toString()));
                } else if (currentParameter != ActionParameter.Unknow && EngineConfig.DEBUG) {
                    Log.e("AVEActionParser", "Unused parameter name: " + currentParameter + " with value " + textBuffer + ".");
                }
            }
        } else {
            // finish parsing value, relinquish the current handler
            if (localName.contentEquals("parameter")&&inParameter && currentHandler != null && currentHandler.isFinished()) {
                // Only reached when the parameter itself closes and the layout parser has said it
                // is finished; a parameter end tag that comes before that goes to the parser
                // through the next branch.
                inParameter = false;
                
                // The built content is kept only by popup actions; for other action types the
                // parsed content is dropped when the handler is released.
                if(currentAction.getType() == AveActionDescription.TYPE_SHOW_POPUP)
                {
                    ((PopupAction)currentAction).setContent(currentHandler.createDescription());
                }
                // After the handler is released, control falls through to the normal parameter
                // handling below, which clears currentParameter and the text buffer for the next
                // parameter.
                currentHandler = null;
            } else if (currentHandler != null) {
                // A nested tag that closes while the layout parser is active belongs to the
                // parser, so this parser's own state must not change for it.
                currentHandler.endElement(uri, localName, qName);
                return;
            }
            // A closing root-named tag lowers the depth; when it reaches 0, isActionComplete
            // returns true.
            if (actionTag.contentEquals(localName)) {
                depth--;
            } else if (localName.contentEquals("parameter")) {
                // Each setter below is applied only when both the parameter kind and the action's
                // class match; a recognised parameter that reaches none of them is only logged,
                // and only in debug builds.
                if (currentParameter == ActionParameter.ContentID) {
                    currentAction.setContentID(textBuffer.toString());
                } else if (currentParameter == ActionParameter.GroupID) {
                    currentAction.setGroupID(textBuffer.toString());
                } else if (currentParameter == ActionParameter.StatsInfo) {
                    currentAction.setStatInfo(textBuffer.toString());

                } else if (currentParameter == ActionParameter.QuitAll && currentAction instanceof ExitReaderAction) {
                    // A value that fails to parse is logged and leaves the exit-all flag at
                    // whatever it was before.
                    try {
                        ((ExitReaderAction) currentAction).setShouldExitAll(Constants.parseBooleanValue(textBuffer.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing AveActionQuit : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.ArticleID && currentAction instanceof GoToArticleAction) {
                    ((GoToArticleAction) currentAction).setArticleId(textBuffer.toString());
                } else if (currentParameter == ActionParameter.PageIndex && currentAction instanceof GoToArticleAction) {
                    // Page index must be an integer; for example "3" sets 3, while "three" is
                    // logged and the previous index is kept.
                    try {
                        ((GoToArticleAction) currentAction).setPageIndex(Integer.parseInt(textBuffer.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing page index for goToArticle action : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.SceneID && currentAction instanceof GoToArticleAction) {
                    try {
                        ((GoToArticleAction) currentAction).setSceneId(Integer.parseInt(textBuffer.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing scene id for goToArticle action : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.SinglePageID && currentAction instanceof GoToArticleAction) {
                    try {
                        ((GoToArticleAction) currentAction).setSinglePageId(textBuffer.toString());
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing scene id for goToArticle action : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.Url && currentAction instanceof OpenLinkAction) {
                    ((OpenLinkAction) currentAction).setUrl(textBuffer.toString());
                } else if (currentParameter == ActionParameter.ExterneMode && currentAction instanceof OpenLinkAction) {
                    // Any integer other than 0 turns extern mode on, so "2" gives true here,
                    // although the externMode attribute read in startElement turns it on only for
                    // exactly "1".
                    try {
                        ((OpenLinkAction) currentAction).setExternMode(Integer.parseInt(textBuffer.toString()) == 0 ? false : true);
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing externe mode for AveActionGoToWeb action : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.IsLocal && currentAction instanceof OpenLinkAction) {
                    // Same mapping as extern mode: 0 is false, any other integer is true, and text
                    // that is not a number is logged and ignored.
                    try {
                        ((OpenLinkAction) currentAction).setLocal(Integer.parseInt(textBuffer.toString()) == 0 ? false : true);
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing isLocal mode for AveActionGoToWeb action : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.WarningTitle && currentAction instanceof OpenLinkAction) {
                    ((OpenLinkAction) currentAction).setWarningTitle(textBuffer.toString());
                } else if (currentParameter == ActionParameter.WarningMessage && currentAction instanceof OpenLinkAction) {
                    ((OpenLinkAction) currentAction).setWarningMessage(textBuffer.toString());
                } else if (currentParameter == ActionParameter.CancelLabel && currentAction instanceof OpenLinkAction) {
                    ((OpenLinkAction) currentAction).setCancelLabel(textBuffer.toString());
                } else if (currentParameter == ActionParameter.ValidLabel && currentAction instanceof OpenLinkAction) {
                    ((OpenLinkAction) currentAction).setValidLabel(textBuffer.toString());
                } else if (currentParameter == ActionParameter.Hidden && currentAction instanceof HideElementAction) {
                    // The hidden value is stored as a raw integer; its meaning is left to
                    // HideElementAction.
                    try {
                        ((HideElementAction) currentAction).setHidden(Integer.parseInt(textBuffer.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.Persistent && currentAction instanceof HideElementAction) {
                    try {
                        ((HideElementAction) currentAction).setPersistent(Constants.parseBooleanValue(textBuffer.toString(), true));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.FadeDuration && currentAction instanceof HideElementAction) {
                    try {
                        ((HideElementAction) currentAction).setFadeDuration(Constants.parseFloatValue(textBuffer.toString(), -1.0F));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.Index && currentAction instanceof GoToPageAction) {
                    try {
                        ((GoToPageAction) currentAction).setIndex(Integer.parseInt(textBuffer.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing index : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.Direction && currentAction instanceof GoToPageAction) {
                    // The integer is turned into a PageDirection by fromInt; only text that is not
                    // an integer is caught here.
                    try {
                        ((GoToPageAction) currentAction).setDirection(GoToPageAction.PageDirection.fromInt(Integer.parseInt(textBuffer.toString())));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing direction : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.PopupType && currentAction instanceof PopupAction) {
                    try {
                        ((PopupAction) currentAction).setPopupType(Integer.parseInt(textBuffer.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing popup Type : " + textBuffer.toString());
                    }
                } else if (currentParameter == ActionParameter.PopupSide && currentAction instanceof PopupAction) {
                    try {
                        ((PopupAction) currentAction).setSide(Integer.parseInt(textBuffer.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing popup side : " + textBuffer.toString());
                    }
                } else if (currentAction instanceof EmailAction) {
                    // Any parameter reaching an email action that was not taken by an earlier
                    // branch is handled here, and kinds the switch does not list are dropped
                    // without a debug log.
                    EmailAction email = (EmailAction) currentAction;
                    String value = textBuffer.toString();
                    // A switch on a null enum throws NullPointerException, but currentParameter is
                    // never null here, because the constructor sets it to Unknow and every reset
                    // sets it back to Unknow.
                    switch (currentParameter) {
                        case Subject:
                            email.setSubject(value);
                            break;
                        case Body:
                            email.setBody(value);
                            break;
                        case ToRecipients:
                            // Recipient elements have already filled the list; for example two
                            // recipient elements a and b inside ToRecipients add both to the To
                            // list, and clearing keeps them out of the Cc or Bcc list that
                            // follows.
                            email.getTo().addAll(recipients);
                            recipients.clear();
                            break;
                        case CcRecipients:
                            email.getCc().addAll(recipients);
                            recipients.clear();
                            break;
                        case BccRecipients:
                            email.getBcc().addAll(recipients);
                            recipients.clear();
                            break;
                        default:
                            break;
                    }
                } else if (currentParameter == ActionParameter.anchorName && currentAction instanceof GoToAnchorAction) {
                    ((GoToAnchorAction) currentAction).setAnchorName(textBuffer.toString());
                } else if (currentParameter == ActionParameter.name && currentAction instanceof PostNotificationAction) {
                    ((PostNotificationAction) currentAction).setNotificationName(textBuffer.toString());
                } else if (currentParameter == ActionParameter.payload && currentAction instanceof PostNotificationAction) {
                    ((PostNotificationAction) currentAction).setParameter(textBuffer.toString());
                }else if (currentParameter == ActionParameter.start && currentAction instanceof GalleryAction) {
                    ((GalleryAction) currentAction).setImageStarter(textBuffer.toString());
                }else if (currentParameter == ActionParameter.mode && currentAction instanceof GalleryAction) {
                    ((GalleryAction) currentAction).setMode(Integer.parseInt(textBuffer.toString()));
                }else if (currentParameter == ActionParameter.location && currentAction instanceof LocationAction) {
                    ((LocationAction) currentAction).setLocation(textBuffer.toString());
                } else if (currentParameter == ActionParameter.locationType && currentAction instanceof LocationAction) {
                    ((LocationAction) currentAction).setLocationType(textBuffer.toString());
                }else if (currentParameter != ActionParameter.Unknow && EngineConfig.DEBUG) {
                    Log.e("AVEActionParser", "Unused parameter name: " + currentParameter + " with value " + textBuffer + ".");
                }
                // Resetting here makes sure the next parameter's end tag starts with fresh text
                // and does not apply a value to the wrong field.
                currentParameter = ActionParameter.Unknow;
                textBuffer.setLength(0);
            } else if (localName.contentEquals("recipient")) {
                // Each recipient element adds one entry; the list is only handed to the email when
                // the enclosing recipients parameter closes.
                recipients.add(textBuffer.toString());
                textBuffer.setLength(0);
            }
            else if (localName.contentEquals("ave"))
            {
                // Leaving ave turns off its fileSource and start handling; inLoadingView is
                // cleared separately, when loadingView closes while still inside ave.
                inAve = false;
            } else if (localName.contentEquals("simpleDraw")) {
                inSimpleDraw = false;
            } else if (localName.contentEquals("overlayPath") && inSimpleDraw) {
                inOverlay = false;
            } else if (localName.contentEquals("modelPath") && inSimpleDraw) {
                // The draw flags only gate how fileSource and item elements are read; a colour
                // item's text is parsed when its end tag arrives, in the branch after this one.
                inModel = false;
            } else if (localName.equals("item") && inSimpleDraw) {
                ((BrushActionDescription) currentAction).addColor(Color.parseColor(Constants.normalizeColorString(textBuffer.toString())));
            } else if (localName.equals("loadingView")&&inAve){
                inLoadingView = false;
            }
        }
    }

    /**
     * Routes each opening tag: first to a layout parser for content-like parameters, then to
     * action creation for the first tag, then to parameter, recipient, file-source and brush
     * handling; while skipping, the tag is also copied into the raw XML.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // create a parsing content handler if we do not have one
        if (inParameter && currentHandler == null && !skipAction) {
            // The factory picks a parser from the first nested tag's local name; if it returns
            // null, the tag is handled by the normal chain below, and the next start tag is tried
            // again.
            currentHandler = LayoutParserFactory.createParser(document, localName);
            if (currentHandler != null) {
                currentHandler.setParent(parent);
            }
        }
        // forward to the content handler while it is active
        if (currentHandler != null) {
            currentHandler.startElement(uri, localName, qName, attributes);
            return;
        } else if (actionTag != null && actionTag.contentEquals(localName)) {
            // Counted only when no layout parser is active, so tags with the root's name inside
            // nested content do not change the depth.
            depth++;
        }

        // Only the very first start tag passes this test; after it, actionTag stays set, so every
        // later tag goes through the else-if branches below.
        if (actionTag == null) {
            // parse action name, create action with name, and set contentID
            currentAction = AveActionDescription.createFromString(attributes.getValue("name"));

            // Only one of these ids is read: contentId wins over targetId, and typeId is used only
            // when neither is present; typeId is stored as the type id, not as the content id.
            if (attributes.getValue("contentId") != null) {
                currentAction.setContentID(attributes.getValue("contentId"));
            } else if (attributes.getValue("targetId") != null) {
                currentAction.setContentID(attributes.getValue("targetId"));
            } else if (attributes.getValue("typeId") != null) {
                currentAction.setTypeId(attributes.getValue("typeId"));
            }

            if (attributes.getValue("key") != null) {
                currentAction.setActionKey(attributes.getValue("key"));
            }

            // The cases are the action type codes returned by the created description; -1 means
            // the name was not recognised, and such an action is kept only as raw xml.
            switch (currentAction.getType()) {
                case -1:
                    skipAction = true;
                    break;

                // Attribute values set here can later be overwritten by parameter elements of the
                // same name, because those are applied when each parameter closes.
                case AveActionDescription.TYPE_GO_TO_WEB:
                    if (attributes.getValue("url") != null) {
                        ((OpenLinkAction) currentAction).setUrl(attributes.getValue("url"));
                    }
                    // The attribute form turns extern mode on only for exactly "1"; any other
                    // value, such as "true" or "2", gives false.
                    if (attributes.getValue("externMode") != null) {
                        ((OpenLinkAction) currentAction).setExternMode(attributes.getValue("externMode").equals("1"));
                    }
                    if (attributes.getValue("isLocal") != null) {
                        ((OpenLinkAction) currentAction).setLocal(attributes.getValue("isLocal").equals("1"));
                    }
                    if (attributes.getValue("warningTitle") != null) {
                        ((OpenLinkAction) currentAction).setWarningTitle(attributes.getValue("warningTitle"));
                    }
                    if (attributes.getValue("warningMessage") != null) {
                        ((OpenLinkAction) currentAction).setWarningMessage(attributes.getValue("warningMessage"));
                    }
                    if (attributes.getValue("cancelLabel") != null) {
                        ((OpenLinkAction) currentAction).setCancelLabel(attributes.getValue("cancelLabel"));
                    }
                    if (attributes.getValue("validLabel") != null) {
                        ((OpenLinkAction) currentAction).setValidLabel(attributes.getValue("validLabel"));
                    }
                    break;
                case AveActionDescription.TYPE_GO_TO_ARTICLE:

                    if (attributes.getValue("articleId") != null) {
                        ((GoToArticleAction) currentAction).setArticleId(attributes.getValue("articleId"));
                    }

                    // Page index and scene id attributes are read as integers with
                    // Integer.parseInt.
                    if (attributes.getValue("pageIndex") != null) {
                        ((GoToArticleAction) currentAction).setPageIndex(Integer.parseInt(attributes.getValue("pageIndex")));
                    }

                    if (attributes.getValue("sceneId") != null) {
                        ((GoToArticleAction) currentAction).setSceneId(Integer.parseInt(attributes.getValue("sceneId")));
                    }

                    if (attributes.getValue("singlePageId") != null) {
                        ((GoToArticleAction) currentAction).setSinglePageId(attributes.getValue("singlePageId"));
                    }
                    break;

                case AveActionDescription.TYPE_CHANGE_CONTENT_INDEX:
                    if (attributes.getValue("index") != null) {
                        ((GoToPageAction) currentAction).setIndex(Integer.parseInt(attributes.getValue("index")));
                    }
                    break;

                case AveActionDescription.TYPE_HIDE_ELEMENT:
                    if (attributes.getValue("hidden") != null) {
                        ((HideElementAction) currentAction).setHidden(Integer.parseInt(attributes.getValue("hidden")));
                    }
                    break;
                case AveActionDescription.TYPE_SHOW_POPUP:
                    if (attributes.getValue("popupType") != null) {
                        ((PopupAction) currentAction).setPopupType(Integer.parseInt(attributes.getValue("popupType")));
                    }
                    break;
                case AveActionDescription.TYPE_START:
                    // A duration attribute sets the time left and resets the score to 0; the same
                    // pair can be set again from an actionData element.
                    if (attributes.getValue("duration") != null) {
                        ((StartGameAction) currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                        ((StartGameAction) currentAction).setScore(0);
                    }
                    break;
                case AveActionDescription.TYPE_SHOW_GALERIE:
                    if (attributes.getValue("name") != null) {
                        ((GalleryAction)currentAction).setGroupID(attributes.getValue("typeId"));
                    }
                    break;
                // After the location values, this case falls through to default, which only
                // breaks.
                case AveActionDescription.TYPE_GO_TO_LOCATION:
                    if (attributes.getValue("location") != null) {
                        ((LocationAction) currentAction).setLocation(attributes.getValue("location"));
                    }
                    if (attributes.getValue("locationType") != null) {
                        ((LocationAction) currentAction).setLocationType(attributes.getValue("locationType"));
                    }
                default:
                    break;
            }

            // The action is available from getLastAction as soon as its root tag is read, before
            // its parameters are applied.
            lastAction = currentAction;
            // remember the action's root tag
            actionTag = localName;
            // The root tag counts as the first level of depth, so isActionComplete stays false
            // until this same tag closes.
            depth++;

        } else if (localName.contentEquals("parameter")) {
            // parse parameter name and create content based on parameter
            textBuffer.setLength(0);
            // The parameter's name attribute chooses the kind whose value is applied at the end
            // tag; content, imageH and imageV only set inParameter so that nested markup goes to a
            // layout parser, and a name not listed becomes Unknow.
            String value = attributes.getValue("name");
            if (value.contentEquals("contentId")) {
                currentParameter = ActionParameter.ContentID;
            } else if (value.contentEquals("statsInfo")) {
                currentParameter = ActionParameter.StatsInfo;
            } else if (value.contentEquals("channel")) {
                currentParameter = ActionParameter.Channel;
            } else if (value.contentEquals("articleId")) {
                currentParameter = ActionParameter.ArticleID;
            } else if (value.contentEquals("pageIndex")) {
                currentParameter = ActionParameter.PageIndex;
            } else if (value.contentEquals("sceneId")) {
                currentParameter = ActionParameter.SceneID;
            } else if (value.contentEquals("singlePageId")) {
                currentParameter = ActionParameter.SinglePageID;
            } else if (value.contentEquals("pageId")) {
                ((GoToArticleAction)currentAction).setArticleId(attributes.getValue("value"));
                ((GoToArticleAction)currentAction).setPageIndex(0);
            } else if (value.contentEquals("url")) {
                currentParameter = ActionParameter.Url;
            } else if (value.contentEquals("externMode")) {
                currentParameter = ActionParameter.ExterneMode;
            } else if (value.contentEquals("isLocal")) {
                currentParameter = ActionParameter.IsLocal;
            } else if (value.contentEquals("warningTitle")) {
                currentParameter = ActionParameter.WarningTitle;
            } else if (value.contentEquals("warningMessage")) {
                currentParameter = ActionParameter.WarningMessage;
            } else if (value.contentEquals("cancelLabel")) {
                currentParameter = ActionParameter.CancelLabel;
            } else if (value.contentEquals("validLabel")) {
                currentParameter = ActionParameter.ValidLabel;
            } else if (value.contentEquals("index")) {
                currentParameter = ActionParameter.Index;
            } else if (value.contentEquals("direction")) {
                currentParameter = ActionParameter.Direction;
            } else if (value.contentEquals("hidden")) {
                currentParameter = ActionParameter.Hidden;
            } else if (value.contentEquals("persistent")) {
                currentParameter = ActionParameter.Persistent;
            } else if (value.contentEquals("fadeDuration")) {
                currentParameter = ActionParameter.FadeDuration;
            } else if (value.contentEquals("content") || value.contentEquals("imageH") || value.contentEquals("imageV")) {
                // this parameter requires additional parsing, wait until everything is parsed before processing
                inParameter = true;
            } else if (value.contentEquals("popupType")) {
                currentParameter = ActionParameter.PopupType;
            }  else if (value.contentEquals("popupSide")) {
                currentParameter = ActionParameter.PopupSide;
            } else if (value.contentEquals("duration")) {
                currentParameter = ActionParameter.Timeleft;
            } else if (value.contentEquals("text")) {
                currentParameter = ActionParameter.Score;
            } else if (value.contentEquals("groupId")) {
                currentParameter = ActionParameter.GroupID;
            } else if (value.contentEquals("subject")) {
                currentParameter = ActionParameter.Subject;
            } else if (value.contentEquals("body")) {
                currentParameter = ActionParameter.Body;
            } else if (value.contentEquals("quitAll")) {
                currentParameter = ActionParameter.QuitAll;
            }
            else if (value.contentEquals("ToRecipients")) {
                currentParameter = ActionParameter.ToRecipients;
            } else if (value.contentEquals("CcRecipients")) {
                currentParameter = ActionParameter.CcRecipients;
            } else if (value.contentEquals("BccRecipients")) {
                currentParameter = ActionParameter.BccRecipients;
            }
            else if (value.contentEquals("ave")){
                // nothing to record for this parameter
            }else if (attributes.getValue("name").contentEquals("anchorName")) {
                // From here on the name attribute is read again rather than through value; it is
                // the same string, so the result is the same.
                currentParameter = ActionParameter.anchorName;
            } else if (attributes.getValue("name").contentEquals("name")) {
                currentParameter = ActionParameter.name;
            } else if (attributes.getValue("name").contentEquals("payload")) {
                currentParameter = ActionParameter.payload;
            } else if (value.contentEquals("start")) {
                currentParameter = ActionParameter.start;
            } else if (value.contentEquals("mode")) {
                currentParameter = ActionParameter.mode;
            } else if (value.contentEquals("location")) {
                currentParameter = ActionParameter.location;
            } else if (value.contentEquals("locationType")) {
                currentParameter = ActionParameter.locationType;
            } else {
                // An unknown name clears any previous kind, so the end tag of this parameter
                // writes nothing.
                currentParameter = ActionParameter.Unknow;
                if (EngineConfig.DEBUG) {
                    Log.e("AVEActionParser", "Unknown parameter name: " + value + ", ignoring.");
                }
            }
        } else if (localName.contentEquals("actionData") && !skipAction) {
            // An actionData element can carry the game duration for a start action; it also points
            // lastAction at the current action again.
            if (currentAction.getType() == AveActionDescription.TYPE_START && attributes.getValue("duration") != null) {
                ((StartGameAction) currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                ((StartGameAction) currentAction).setScore(0);
            }
            lastAction = currentAction;
        } else if (localName.contentEquals("recipient") && !skipAction) {
            // Clears leftover text so the recipient's address is read alone when its end tag
            // arrives.
            textBuffer.setLength(0);
        } else if (localName.equals("ave")) {
            inAve = true;
        } else if (localName.equals("fileSource") && inAve && !inLoadingView) {
            // Inside ave but outside loadingView, a non-empty path becomes the file action's
            // source as a folder with that relative path; because this test comes before the
            // overlay and model tests, such a fileSource never reaches the brush branches.
            if(!TextUtils.isEmpty(attributes.getValue("path"))) {
                FileAction fileAction = (FileAction) currentAction;
                fileAction.setFileSource(new FileSource());
                fileAction.getFileSource().setType(Constants.FileSourceType.Folder);
                fileAction.getFileSource().setRelativePath(attributes.getValue("path"));
            }
        } else if (localName.equals("loadingView")&&inAve) {
            // Marks the loading view so fileSource elements inside it are not taken as the
            // action's own source.
            inLoadingView = true;
        } else if(localName.equals("start")&&inAve){
            // Both location and locationType must be non-empty; if one is missing, the file action
            // keeps its earlier values.
            if(!TextUtils.isEmpty(attributes.getValue("location"))&&!TextUtils.isEmpty(attributes.getValue("locationType"))) {
                FileAction fileAction = (FileAction) currentAction;
                fileAction.setLocation(attributes.getValue("location"));
                fileAction.setLocationType(attributes.getValue("locationType"));
            }
        } else if (localName.equals("simpleDraw")) {
            // Marks a simple draw block, which enables the overlay, model and colour item handling
            // below.
            inSimpleDraw = true;
        } else if (localName.equals("overlayPath") && inSimpleDraw) {
            inOverlay = true;
        } else if (localName.equals("modelPath") && inSimpleDraw) {
            inModel = true;
        } else if (localName.equals("fileSource") && inOverlay) {
            // The overlay image is stored with both its relative path and an absolute path joined
            // to the document base path.
            BrushActionDescription brush = (BrushActionDescription) currentAction;
            brush.setOverlay(new FileSource());
            brush.getOverlay().setType(Constants.FileSourceType.File);
            brush.getOverlay().setRelativePath(attributes.getValue("path"));
            // For example, base path /data/doc and path img/o.png give the absolute path
            // /data/doc/img/o.png.
            brush.getOverlay().setAbsoluteFilePath(document.getBasePath() + "/" + attributes.getValue("path"));
        } else if (localName.equals("fileSource") && inModel) {
            // Same as the overlay branch, but stores the model image.
            BrushActionDescription brush = (BrushActionDescription) currentAction;
            brush.setModel(new FileSource());
            brush.getModel().setType(Constants.FileSourceType.File);
            brush.getModel().setRelativePath(attributes.getValue("path"));
            brush.getModel().setAbsoluteFilePath(document.getBasePath() + "/" + attributes.getValue("path"));
        } else if (localName.equals("item") && inSimpleDraw) {
            // Each colour item's text is read fresh; when the item closes, the text is normalised
            // by Constants.normalizeColorString, parsed by Color.parseColor and added to the
            // brush, and Color.parseColor throws IllegalArgumentException for a string it cannot
            // parse.
            textBuffer.setLength(0);
        }

        // This check comes after action creation, so the root tag of an unrecognised action is
        // already copied, and the raw XML starts with the action's own opening tag.
        if (skipAction) {
            appendStartTag(localName, qName, attributes);
        }
    }

    @Override
    public ParentParser getParent2() {
        // Returns the parent set through setParent, the same one given to every nested layout
        // parser.
        return parent;
    }

    /**
     * May be null if no start tag has been received yet.
     */
    public AveActionDescription getLastAction() {
        return lastAction;
    }

    public boolean isActionComplete() {
        // True once the root tag and any tags nested in it with the same name have all closed;
        // false before the first start tag, because actionTag is still null.
        return depth == 0 && actionTag != null;
    }

    /**
     * Should be called before nested content is parsed, because layout parsers created later take
     * this value as their parent.
     */
    public void setParent(ParentParser parent) {
        this.parent = parent;
    }
}
