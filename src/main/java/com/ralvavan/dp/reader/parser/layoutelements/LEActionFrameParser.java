/*
 * Layout element parser that only creates, on the first call, a CloneableLayoutDescription with an
 * id from the document, returns that same object afterwards, and never asks to be skipped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.CloneableLayoutDescription;

import app.layout3.LayoutElementParser;

public class LEActionFrameParser extends LayoutElementParser<CloneableLayoutDescription> {

	public LEActionFrameParser(AVEDocument document) {
		super(document);
	}
	
	@Override
	public CloneableLayoutDescription createDescription() {
		if(element == null){
			element = new CloneableLayoutDescription();
			element.setUniqueId(document.generateUniqueId());
		}
		return element;
	}

	@Override
	public boolean shouldSkip() {
		return false;
	}

}
