/*
 * Parses the XML of a generic action in the background and extracts the trigger change it
 * describes, for TriggerLayoutElement to apply. The XML is wrapped in a root element, and the
 * actionData children of every action element are scanned. The value attribute of actionData and
 * all attributes of its triggerIdentifiedBy children are copied into one map. The result list
 * always holds exactly that one map, even when parsing fails.
 */
package app.layout.trigger;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import actions.GenericAction;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadTask;

public class TriggerActionParser extends LayoutElementLoadTask<Map<String, String>> {
    /**
     * These are the values of the typeId attribute that choose how the trigger is identified: all
     * triggers, one by index, or one by name.
     */
    public final static String ALL_TRIGGER_TYPE = "local.identifyTriggerAll";
    public final static String INDEX_TRIGGER_TYPE = "local.identifyTriggerWithIndex";
    public final static String NAME_TRIGGER_TYPE = "local.identifyTriggerWithName";
    public final static String TRIGGER_VALUE = "value";
    public final static String TRIGGER_IDENTIFY_TYPE = "typeId";

    public TriggerActionParser(GenericAction data) {
        super(data);
    }

    @Override
    public List<Map<String, String>> doInBackground() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        Map<String, String> triggerDescriptor = new HashMap<String, String>();
        try {
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();

            String actionXml = _data.getActionXml();
            // The root element lets the action XML hold several top-level elements and still parse
            // as one document.
            actionXml = "<root> ".concat(actionXml).concat(" </root>");
            DocumentBuilder builder = domFactory.newDocumentBuilder();

            Document doc;

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(actionXml));
            doc = builder.parse(is);

            // getElementsByTagName finds action elements at any depth, while the loops below look
            // only at direct children.
            NodeList nodeList = doc.getDocumentElement().getElementsByTagName("action");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node o = nodeList.item(i);
                if (o.getNodeName().equalsIgnoreCase("action")) {
                    NodeList children = o.getChildNodes();
                    for (int c = 0; c < children.getLength(); c++) {
                        Node child = children.item(c);
                        if (child.getNodeName().equalsIgnoreCase("actionData")) {
                            NodeList lonnes = child.getChildNodes();
                            // getAttribute gives an empty string when actionData has no value
                            // attribute.
                            triggerDescriptor.put(TRIGGER_VALUE, ((Element) child).getAttribute(TRIGGER_VALUE));
                            for (int j = 0; j < lonnes.getLength(); j++) {
                                Node n = lonnes.item(j);
                                if (n.getNodeName().equalsIgnoreCase("triggerIdentifiedBy")) {
                                    NamedNodeMap e = ((Element) n).getAttributes();
                                    int nbAttr = e.getLength();
                                    for (int k = 0; k < nbAttr; ++k) {
                                        Attr current = (Attr) e.item(k);
                                        // Attributes are copied under their own names, e.g.
                                        // typeId="local.identifyTriggerWithIndex" index="2" adds
                                        // typeId and index entries; later actionData elements
                                        // overwrite keys set by earlier ones.
                                        triggerDescriptor.put(current.getNodeName(), current.getNodeValue());
                                    }
                                }

                            }

                        }
                    }


                }

            }
        } catch (Exception e) {
            // Entries collected before the error are kept and still returned below.
            Log.e("LETriggerGenActionParser", "Error when generic action parsed.");
            e.printStackTrace();
        }

        result.add(triggerDescriptor);
        return result;
    }
}
