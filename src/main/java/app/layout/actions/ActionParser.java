/*
 * Turns a generic action's XML into a list of delayed action ids, computed in the background by
 * the load task it extends. The XML is wrapped in a root element, each action element is visited,
 * and each actionData child yields one ParsedAction holding its delay and actionId text. A list
 * that would come back empty gets one fallback entry with delay zero.
 */
package app.layout.actions;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import actions.GenericAction;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadTask;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * to prepare and manage launching actions with {@link ActionLayoutElement}.
 */
public class ActionParser extends LayoutElementLoadTask<ActionParser.ParsedAction> {

    /**
     * Constructor.
     * @param layoutElementDescription Description of the layout element where to parse the data.
     */
    public ActionParser(GenericAction layoutElementDescription) {
        super(layoutElementDescription);
    }

    @Override
    public List<ParsedAction> doInBackground() {
        final List<ParsedAction> parsedActions = new ArrayList<ParsedAction>();

        String actionXml = _data.getActionXml();
        // Wrapping lets the data hold several top-level action elements and still parse as one
        // document; two sibling actions become children of root.
        String rawXmlData = "<root>".concat(" ").concat(actionXml).concat(" ").concat("</root>");

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not expand entity references from the action data
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db;
        // One builder, reused throughout; its final text also feeds the fallback entry after the
        // loop.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(rawXmlData));

            Document doc = db.parse(is);
            // Parse xml
            Element root = doc.getDocumentElement();

            // Get all actions
            NodeList actionNodes = root.getElementsByTagName("action");

            // getElementsByTagName returns action elements at any depth, in document order.
            for (int i = 0; i < actionNodes.getLength(); i++) {
                Node actionNode = actionNodes.item(i);
                if (actionNode.getNodeName().equalsIgnoreCase("action")) {
                    Element actionElement = (Element) actionNode;

                    stringBuilder.setLength(0);
                    String actionName = actionElement.getAttribute("name");
                    // The name seeds the builder, so an actionData with no actionId child takes
                    // the name, or the id left by an earlier actionData of the same action.
                    stringBuilder.append(actionName);

                    // Get all child action data
                    NodeList actionDataNodes = actionNode.getChildNodes();

                    for (int j = 0; j < actionDataNodes.getLength(); j++) {
                        Node actionDataNode = actionDataNodes.item(j);
                        if (actionDataNode.getNodeName().equalsIgnoreCase("actionData")) {

                            Element actionDataElement = (Element) actionDataNode;
                            // Delay is in seconds. A missing or non-numeric delay throws, the
                            // catch below ends parsing, and entries already added are kept.
                            int delay = Integer.parseInt(actionDataElement.getAttribute("delay"));

                            NodeList actionIds = actionDataNode.getChildNodes();
                            for (int k = 0; k < actionIds.getLength(); k++) {
                                Node actionIdNode = actionIds.item(k);
                                // When several actionId children exist, the last one wins because
                                // the builder is reset for each.
                                if (actionIdNode.getNodeName().equalsIgnoreCase("actionId")) {
                                    stringBuilder.setLength(0);
                                    String actionId = actionIdNode.getFirstChild().getNodeValue();
                                    stringBuilder.append(actionId);
                                }
                            }
                            parsedActions.add(new ParsedAction(delay, stringBuilder.toString()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or conversion failure lands here; the method still returns a list.
            Log.e("LEActionConcentratorGenActionParser", "Error when generic action parsed.");
            e.printStackTrace();
        }

        // Example: an action named open with no actionData gives one entry with delay 0 and id
        // open; with no action at all the id is empty.
        if (parsedActions.isEmpty()) {
            parsedActions.add(new ParsedAction(0, stringBuilder.toString()));
        }
        return parsedActions;
    }

    /**
     * Representing an Action with a delay before launch.
     */
    public class ParsedAction {

        /**
         * Seconds as read from the delay attribute; ActionLayoutElement runs the action at once
         * when this is not positive.
         */
        int _delay; // second(s)
        String _actionId;

        /**
         * ParsedAction Constructor
         * @param delay action delay in second
         * @param actionId action id
         */
        public ParsedAction(int delay, String actionId) {
            _delay = delay;
            _actionId = actionId;
        }

        /**
         * Get the action delay before launch.
         * @return the delay in second(s).
         */
        public int getDelay() {
            return _delay;
        }

        /**
         * Get action id.
         * @return the action id.
         */
        public String getActionId() {
            return _actionId;
        }
    }
}
