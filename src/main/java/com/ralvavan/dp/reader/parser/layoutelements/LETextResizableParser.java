/*
 * Parses the textResizable element with all of the webView parsing inherited from LEWebViewParser,
 * but fills a RootLayoutDescription instead of a plain WebDescription.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.RootLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.WebDescription;

public class LETextResizableParser extends LEWebViewParser {
	
	
	public LETextResizableParser(AVEDocument doc) {
		super(doc);
		// The inherited start and end handlers match the outer tag against elementName, so this
		// makes them react to textResizable instead of webView.
		elementName = "textResizable";
	}

	@Override
	public WebDescription createDescription() {
		if (element == null)
		{
			
			element = new RootLayoutDescription();
			element.setUniqueId(document.generateUniqueId());
		}
		return element;
	}


}
