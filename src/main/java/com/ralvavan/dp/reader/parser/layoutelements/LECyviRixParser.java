/*
 * Assembles a side-by-side comparison element from a SAX stream: a DiffCountDescription that holds
 * two paged sub-layouts and a reference to a difference counter. The closing tag of each
 * sub-layout gives its description a derived id, and the description is queued in subLayouts. A
 * layout tag places the paged sub-layouts of the current page into halves, either across or down.
 * When cyviRix closes, the parser marks itself finished. It then copies each element that matches
 * a hidden thing into the other sub-layout, so both halves carry every difference.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.InteractiveItemsDescription;
import com.ralvavan.dp.reader.model.layoutelements.DiffCountDescription;
import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LECyviRixParser extends LEWithHiddenThingsParser {

	/**
	 * Own finished flag so completion is tied to the cyviRix closing tag rather than the
	 * parent's logic.
	 */
	private boolean finished3 = false;

	/**
	 * Counts completed sub-layouts, so each one gets a 1-based suffix in the order its closing tag
	 * arrives.
	 */
	private int layoutCounter = 0;

	private boolean inDiffCount = false;

	/**
	 * Set only by createDescription, so that method must have run before any subLayout tag closes,
	 * because the id derivation dereferences it.
	 */
	private DiffCountDescription layoutDescription;

	/**
	 * Paged sub-layouts in document order; the index here matches the index into the lists built
	 * in cloneDifferenceElements.
	 */
	private List<PagedLayoutDescription> subLayouts = new ArrayList<PagedLayoutDescription>();

	public LECyviRixParser(AVEDocument document) {
		super(document);
	}

	@Override
	public boolean isFinished() {
		return finished3;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Checked before forwarding to the superclass, so the child parser and its description are
		// read as they stood when the subLayout tag closed.
		if (localName.contentEquals("subLayout") && this.m_childParser != null
				&& this.m_childParser.createDescription() instanceof PagedLayoutDescription) {
			layoutCounter++;
			PagedLayoutDescription createDescription = (PagedLayoutDescription) this.m_childParser.createDescription();
			// For a parent id "P", the first sub-layout becomes "P-LAYOUT1" and the second
			// "P-LAYOUT2".
			createDescription.setId(layoutDescription.getId() + "-LAYOUT" + layoutCounter);
			subLayouts.add(createDescription);
		}
		// Tags whose names start with "layout" are handled only here and never reach the inherited
		// handler; the same rule applies in startElement.
		if (!localName.startsWith("layout")) {
			super.endElement(uri, localName, qName);
		}

		if (localName.contentEquals("cyviRix")) {
			this.finished3 = true;
			// Cloning waits for the cyviRix close because only then has every sub-layout been
			// collected into subLayouts.
			cloneDifferenceElements();
		} else if (localName.contentEquals("diffCount")) {
			this.inDiffCount = false;
		}
	}

	@Override
	public InteractiveItemsDescription createDescription() {
		// Lazily creates the description once, keeps it in both element and layoutDescription, and
		// returns that same instance on every later call.
		if (element == null) {
			layoutDescription = new DiffCountDescription();
			layoutDescription.setUniqueId(document.generateUniqueId());
			element = layoutDescription;
		}
		return (DiffCountDescription) element;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (!localName.startsWith("layout")) {
			super.startElement(uri, localName, qName, attributes);
		}

		if (localName.contentEquals("layout")) {
			// splitOrientation picks the split: true lays the sub-layouts side by side, false
			// stacks them.
			boolean splitOrientation = Constants.parseBooleanValue(attributes.getValue("splitOrientation"));
			Constants.parseIntValue(attributes.getValue("margin"));
			if (splitOrientation) {
				float currLeft = 0.5f;
				for (LayoutElementDescription element : m_page.getElements()) {
					if (element instanceof PagedLayoutDescription) {
						// currLeft starts at 0.5 and doubles after each paged element, so the
						// first Rect value is 0.0 for the first sub-layout and 0.5 for the second.
						Constants.Rect frame = new Constants.Rect(currLeft - 0.5f, 0.0, 0.5, 1.0);
						element.applyFrame(frame, m_page.getSize());
						currLeft *= 2;
					}
				}
			} else {
				// The same doubling is applied on the second Rect value, giving 0.0 and then 0.5
				// for a vertical stack.
				float currTop = 0.5f;
				for (LayoutElementDescription element : m_page.getElements()) {
					if (element instanceof PagedLayoutDescription) {
						Constants.Rect frame = new Constants.Rect(0.0, currTop - 0.5f, 1.0, 0.5);
						element.applyFrame(frame, m_page.getSize());
						currTop *= 2;
					}
				}
			}
		} else if (localName.contentEquals("diffCount")) {
			this.inDiffCount = true;
		} else if (localName.equals("objectReference") && this.inDiffCount) {
			layoutDescription.setDiffCountReference(attributes.getValue("id"));
		}
	}

	/**
	 * Copies every element of a sub-layout that matches a hidden thing into each of the other sub-layouts, with
	 * "-CLONE" appended to its id.
	 * */
	private void cloneDifferenceElements() {
		// One list per sub-layout, filled with that sub-layout's elements that match a hidden
		// thing; allLayouts index i pairs with subLayouts index i.
		List<LayoutElementDescription> diffInLayout1 = new ArrayList<LayoutElementDescription>();
		List<LayoutElementDescription> diffInLayout2 = new ArrayList<LayoutElementDescription>();
		List<List<LayoutElementDescription>> allLayouts = new ArrayList<List<LayoutElementDescription>>();
		allLayouts.add(diffInLayout1);
		allLayouts.add(diffInLayout2);

		int i = 0;
		InteractiveItemsDescription.HiddenThing ht = null;
		for (PagedLayoutDescription subLayout : subLayouts) {
			// Only the first page of each sub-layout is searched.
			for (LayoutElementDescription element : subLayout.getPages().get(0).getElements()) {
				ht = new InteractiveItemsDescription.HiddenThing();
				ht.setName(element.getId());
				for (List<InteractiveItemsDescription.HiddenThing> possibleHt : layoutDescription.getHiddenThings().values()) {
					for (InteractiveItemsDescription.HiddenThing htDiff : possibleHt) {
						// A match is made on equal strings, comparing the hidden thing's name with
						// the element's id; the break stops scanning the rest of that hidden-thing
						// list.
						if (htDiff.getName().equals(element.getId())) { // the difference is in this layout
							allLayouts.get(i).add(element);
							break;
						}
					}
				}
			}
			i++;
		}
		// now we clone each element from layout k into all other layouts
		for (int k = 0; k < allLayouts.size(); k++) {
			for (LayoutElementDescription toBeCloned : allLayouts.get(k)) {
				for (int j = 0; j < allLayouts.size(); j++) {
					if (j != k) {
						LayoutElementDescription clone = (LayoutElementDescription) toBeCloned.clone();
						clone.setId(clone.getId() + "-CLONE");
						subLayouts.get(j).getPages().get(0).addElement(clone);
					}
				}
			}
		}

	}
}
