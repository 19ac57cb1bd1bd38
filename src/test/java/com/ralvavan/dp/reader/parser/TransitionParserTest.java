/*
 * Drives TransitionParser with SAX-style calls, each giving an element name and its attributes. On
 * a type element, typeId is expected to set the transition type and parallaxType the paging mode
 * of the parsed DocumentSettings. Codes the parser does not know leave both values null instead of
 * giving a default.
 */
package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvavan.dp.reader.model.DocumentSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.AttributesImpl;

@RunWith(RobolectricTestRunner.class)
public class TransitionParserTest {

    /**
     * Arguments come in name, value pairs. Each attribute gets an empty namespace and the same
     * local and qualified name.
     */
    private static AttributesImpl attributes(String... namesAndValues) {
        AttributesImpl attributes = new AttributesImpl();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            attributes.addAttribute("", namesAndValues[i], namesAndValues[i], "CDATA", namesAndValues[i + 1]);
        }
        return attributes;
    }

    @Test
    public void typeTagSetsTheTransitionTypeAndPagingMode() throws Exception {
        TransitionParser parser = new TransitionParser();

        // The transition start tag comes first, as in a document; its id is given but not checked.
        parser.parseTransition("", "transition", "transition", attributes("id", "t1"));
        // The test expects typeId local.typePush to give PUSH and parallaxType 5 to give the
        // DOUBLE paging mode.
        parser.parseTransition("", "type", "type", attributes("typeId", "local.typePush", "parallaxType", "5"));

        DocumentSettings transition = parser.getTransition();
        assertEquals(DocumentSettings.TransitionType.PUSH, transition.getTransitionType());
        assertEquals(DocumentSettings.PagingMode.DOUBLE, transition.getTransition().getPagingMode());
    }

    @Test
    public void unknownCodesGiveNoValue() throws Exception {
        TransitionParser parser = new TransitionParser();

        // Only a type tag is given, with no transition tag before it. getTransition is still
        // expected to return settings, with null fields.
        parser.parseTransition("", "type", "type", attributes("typeId", "local.typeUnknown", "parallaxType", "1"));

        assertNull(parser.getTransition().getTransitionType());
        assertNull(parser.getTransition().getTransition().getPagingMode());
    }
}
