/*
 * Turns a generic action's XML into a list of attribute maps on a background thread. The
 * constructor hands the action to LayoutElementLoadTask, where it is kept as _data, and
 * doInBackground wraps the XML, finds every actionData element in document order and copies each
 * one's attributes into its own map. On a parse failure the error is logged and the maps collected
 * so far are returned, which is none when the XML itself does not parse.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import actions.GenericAction;

/**
 * Reads the data of a generic action off the main thread: one map per actionData element of its
 * action XML, holding that element's attributes (e.g. "text", "duration", "number"). The layout
 * elements that run generic actions read the first map in their onLoadFinished.
 */
public class ActionLoadTask extends LayoutElementLoadTask<Map<String, String>> {

    public ActionLoadTask(GenericAction data) {
        super(data);
    }

    @Override
    public List<Map<String, String>> doInBackground() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        String actionXml = _data.getActionXml();
        // With no XML the list comes back empty, so there is no first map to read.
        if (actionXml == null) {
            return result;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references are left as nodes and not replaced by their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The added root lets several top-level elements parse as one document: "<actionData
            // a="1"/><actionData a="2"/>" becomes two children of root, which a bare parse would
            // reject.
            InputSource source = new InputSource(new StringReader("<root> " + actionXml + " </root>"));
            Document doc = builder.parse(source);

            // The search covers all descendants, so nested actionData elements are counted too.
            NodeList dataNodes = doc.getDocumentElement().getElementsByTagName("actionData");
            for (int i = 0; i < dataNodes.getLength(); i++) {
                NamedNodeMap attributes = ((Element) dataNodes.item(i)).getAttributes();
                Map<String, String> values = new HashMap<String, String>();
                for (int k = 0; k < attributes.getLength(); k++) {
                    Node attribute = attributes.item(k);
                    values.put(attribute.getNodeName(), attribute.getNodeValue());
                }
                result.add(values);
            }
        } catch (Exception e) {
            Log.e("ActionLoadTask", "Cannot read the data of action " + _data.getTypeName(), e);
        }
        return result;
    }
}
