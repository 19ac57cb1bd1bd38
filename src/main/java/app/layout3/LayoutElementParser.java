/*
 * Builds one layout element description from an XML subtree by acting as the SAX handler for that
 * subtree. A depth counter tracks nesting: the attributes of the first tag that is not skipped set
 * the element's frame, id, flags, style and stats tag. Later nested "animation" and "action" tags
 * go to child parsers that are created on demand, fed every event until their closing tag, then
 * dropped. "actions" and "scrollActions" tags choose the trigger type given to each finished
 * action. Subclasses supply createDescription and shouldSkip, and may override addAction.
 */
package app.layout3;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.PathShape;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription.TriggerType;
import com.ralvavan.dp.reader.parser.AbstractDocumentParser;
import com.ralvavan.dp.reader.parser.AnimationSaxHandler;
import com.ralvavan.dp.reader.parser.AveActionParser;
import com.ralvavan.dp.reader.parser.ParentParser;
import com.ralvavan.dp.reader.parser.layoutelements.LESubLayoutParser;
import org.apache.commons.lang.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * T is the concrete description type a subclass builds; as a ParentParser it can act as parent of
 * the action parsers it creates.
 */
public abstract class LayoutElementParser<T extends LayoutElementDescription> extends DefaultHandler implements ParentParser {

    /**
     * Local name of the first tag applied here; it stays null until that tag is read, so only one
     * tag's attributes ever fill the frame and the later tags take the nested branches.
     */
    private String elementTag;

    protected AVEDocument document;

    protected T element;

    /**
     * Number of currently open tags this handler has seen: 1 inside the element's own tag, 2
     * inside its direct children.
     */
    protected int depth;

    protected ParentParser parent;

    protected AnimationSaxHandler animationParser;

    protected AveActionParser actionParser;

    /**
     * Trigger given to each completed action; it is Click by default and changes only while inside
     * an "actions" list with id "finished" or inside "scrollActions".
     */
    protected TriggerType actionType;

    /**
     * Becomes true when depth returns to zero, that is, at the end tag matching the first start
     * tag.
     */
    private boolean finished;

    /**
     * Frame as read from the attributes; the element receives a clone instead of this instance.
     */
    private Rect rect;

    public LayoutElementParser(AVEDocument doc) {
        document = doc;
        elementTag = null;
        finished = false;
        depth = 0;
        actionType = TriggerType.Click;
        createDescription();
    }

    public abstract T createDescription();

    /**
     * Follows parent links until getParent2 returns null; an element nested in a sub-layout
     * element under the document parser resolves to the document parser.
     */
    public ParentParser getRoot() {
        ParentParser result = this;
        while (result.getParent2() != null) {
            result = result.getParent2();
        }

        return result;
    }

    @Override
    public ParentParser getParent2() {
        return this.parent;
    }

    public void setParent(ParentParser parent) {
        this.parent = parent;
    }

    /**
     * Gives the size of the page the element sits on, used to place its frame. A nested element
     * parser resolves through getRoot, whose result is cast to AbstractDocumentParser, so that
     * cast fails unless the chain ends at one. The result is null when there is no parent or its
     * type is none of the three.
     */
    protected Size getParentSize() {
        if (parent instanceof AbstractDocumentParser) {
            AbstractDocumentParser docParser = (AbstractDocumentParser) parent;
            return docParser.getCurrentPage().getSize();
        } else if (parent instanceof LESubLayoutParser)
            return ((LESubLayoutParser) parent).getPage().getSize();
        else if (parent instanceof LayoutElementParser) {
            AbstractDocumentParser docParser = (AbstractDocumentParser) getRoot();
            return docParser.getCurrentPage().getSize();
        }
        return null;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True while handling a tag one level below the element's own tag, because startElement
     * increments depth before anything else looks at it.
     */
    protected boolean isChildLevel() {
        return this.depth == 2;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Clearing the flag when a new outermost tag begins lets the same handler be reused for
        // another subtree.
        if (this.depth == 0) {
            this.finished = false;
        }
        // Depth is counted before shouldSkip so that skipped tags still keep start and end counts
        // balanced.
        this.depth++;

        if (!shouldSkip()) {
            // While a child parser is active, each tag goes to it and none is read here.
            if (this.animationParser != null) {
                animationParser.startElement(uri, localName, qName, attributes);
            } else if (this.actionParser != null) {
                actionParser.startElement(uri, localName, qName, attributes);
            } else {
                if (this.elementTag == null) {
                    float x = Constants.parseFloatValue(attributes.getValue("x"));
                    float y = Constants.parseFloatValue(attributes.getValue("y"));
                    float width = Constants.parseFloatValue(attributes.getValue("width"));
                    float height = Constants.parseFloatValue(attributes.getValue("height"));
                    Rect rect = new Rect(x, y, width, height);
                    this.rect = rect;
                    // applyFrame receives the page size, which getParentSize gets from the parent
                    // chain.
                    this.element.applyFrame((Rect) rect.clone(), this.getParentSize());
                    this.element.setId(attributes.getValue("id"));
                    this.element.setKeepPagePreview(Constants.parseBooleanValue(attributes.getValue("keepPagePreview"), false));

                    /* needed to style the LEs */
                    String backgroundColor = attributes.getValue("backgroundColor");
                    if (!TextUtils.isEmpty(backgroundColor)) {
                        element.setBackgroundColorFromString(backgroundColor);
                    }

                    this.element.setTypeId(attributes.getValue("typeId"));
                    this.element.setDisplayName(attributes.getValue("_displayName"));
                    this.element.setHidden(Constants.parseBooleanValue(attributes.getValue("hidden")));
                    this.element.setUserInteractionEnabled(Constants.parseBooleanValue(attributes.getValue("userInteractionEnabled"), true));
                    this.element.setPersistent(Constants.parseBooleanValue(attributes.getValue("isPersistent")));

                    /* Stats info */
                    String gaInfo = attributes.getValue("statsInfo");
                    if (gaInfo == null) { // if the gaInfo is not in the new key, check the old one
                        gaInfo = attributes.getValue("stat");
                    }
                    this.element.setStatTag(gaInfo);

                    String groupedElementsIdFromString = attributes.getValue("groupIds");
                    if (groupedElementsIdFromString != null) {
                        this.element.addGroupId(groupedElementsIdFromString);
                    }

                    String channelValue = attributes.getValue("channel");
                    if (!TextUtils.isEmpty(channelValue)) {
                        // A channel that is not a plain integer makes Integer.parseInt throw
                        // NumberFormatException, which leaves startElement.
                        this.element.setChannel(Integer.parseInt(channelValue));
                    }

                    // From here on, further tags are read as nested content and not as the
                    // element's frame.
                    this.elementTag = localName;
                }
                /* Can we find an animation? */
                else if (localName.contentEquals("animation")) {
                    if (this.animationParser == null) {
                        this.animationParser = new AnimationSaxHandler();
                    }

                    animationParser.startElement(uri, localName, qName, attributes);
                }
                /* Can we find an action ? */
                else if (localName.contentEquals("action")) {
                    // An action tag's own userInteractionEnabled value overrides the one set from
                    // the element tag.
                    this.element.setUserInteractionEnabled(Constants.parseBooleanValue(attributes.getValue("userInteractionEnabled"), true));
                    // The parser is always null here, since an existing one would have taken the
                    // tag above; the new one gets this opening tag so its state starts at the
                    // action.
                    if (actionParser == null) {
                        actionParser = new AveActionParser(document);
                        actionParser.setParent(this);
                        actionParser.startElement(uri, localName, qName, attributes);
                    }
                }
                /* Can we find an actionList ? */
                else if (localName.contentEquals("actions")) {
                    // Every "actions" list starts from Click; only the id "finished" switches it
                    // to FinishedMedia.
                    this.actionType = TriggerType.Click;
                    String s = attributes.getValue("id");
                    if (s != null) {
                        if (s.contentEquals("finished"))
                            this.actionType = TriggerType.FinishedMedia;
                    }
                } else if (localName.contentEquals("scrollActions")) {
                    this.actionType = TriggerType.Scroll;
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (actionParser != null) {
            actionParser.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Depth drops before the check, so the element's own closing tag is the one that sets
        // finished.
        depth--;
        if (depth == 0) {
            this.finished = true;
        }

        if (!shouldSkip()) {
            // Once the animation closes, its result is stored and the parser is dropped so
            // following tags are read here again.
            if (localName.contentEquals("animation") && animationParser != null) {
                animationParser.endElement(uri, localName, qName);

                PathShape rve = animationParser.getAnimation();
                element.setAnimation(rve);
                this.animationParser = null;
            } else if (localName.contentEquals("action") && actionParser != null) {
                actionParser.endElement(uri, localName, qName);

                // A closing "action" tag can belong to a nested action; the parser is kept, and
                // keeps receiving tags, until it reports the action complete.
                if (actionParser.isActionComplete()) {
                    AveActionDescription action = actionParser.getLastAction();

                    action.setTriggerType(actionType);

                    addAction(action);
                    actionParser = null;
                }
            } else if (this.animationParser != null) {
                animationParser.endElement(uri, localName, qName);
            } else if (this.actionParser != null) {
                actionParser.endElement(uri, localName, qName);
            } else {
                // Leaving an action list restores Click, so actions outside any list use the
                // default trigger.
                if (localName.contentEquals("actions")) {
                    actionType = TriggerType.Click;
                } else if (localName.contentEquals("scrollActions")) {
                    actionType = TriggerType.Click;
                }
            }
        }

        super.endElement(uri, localName, qName);
    }

    /**
     * Subclasses can override this to keep actions somewhere other than the element.
     */
    protected void addAction(AveActionDescription action) {
        element.addAveAction(action);
    }

    /**
     * Builds a file reference from the "path" and "dataprovider" attributes. A numeric provider is
     * used as the type code directly; the names FILE, URL and MEDIALIST map to fixed codes, and
     * any other name leaves -1 for fromValue. Without the attribute the type is File.
     */
    protected FileSource parseFileSource(Attributes attrs) {
        FileSource file = new FileSource();
        file.setRelativePath(attrs.getValue("path"));

        int fileType = -1;
        if (attrs.getValue("dataprovider") != null) {
            String dataProv = attrs.getValue("dataprovider");
            if (StringUtils.isNumeric(dataProv)) {
                fileType = Constants.parseIntValue(dataProv);
            }

            if (fileType == -1) {
                if (attrs.getValue("dataprovider").contentEquals("FILE"))
                    fileType = 851;
                else if (attrs.getValue("dataprovider").contentEquals("URL"))
                    fileType = 853;
                else if (attrs.getValue("dataprovider").contentEquals("MEDIALIST"))
                    fileType = 852;
            }

            file.setType(Constants.FileSourceType.fromValue(fileType));
        } else {
            file.setType(Constants.FileSourceType.File);
        }

        // The document resolves the path; when it cannot, the whole reference is discarded and
        // callers get null.
        String relPath = document.getPathForFileSource(file);
        if (relPath == null) {
            file = null;
        } else {
            file.setAbsoluteFilePath(relPath);
        }

        return file;
    }

    /**
     * @return The calculated rect
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * @return true if the element must be skipped
     */
    public abstract boolean shouldSkip();

}
