/*
 * Supplies list bullets and numbers for android.text.Html, which calls handleTag for each ul, ol
 * and li tag it meets, once at the opening tag and once at the closing tag.
 */
package app.content2;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
	private String listType;
	/**
	 * Ignores the opening flag and toggles this instead, so each li call is treated as an opening
	 * only when the previous li call was a closing.
	 */
	private boolean itemOpen = true;
	private int itemNumber = 1;

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if("ul".equals(tag)) {
			listType = tag;
		} else if(tag.equals("ol")) {
			listType = tag;
		}

		if("li".equals(tag)) {
			// Also takes the numbered path when listType is still null, that is, for an li seen
			// before any ul or ol.
			if("ul".equals(listType)) {
				if(itemOpen) {
					output.append("\n\t\u2022 ");
					itemOpen = false;
				} else {
					itemOpen = true;
				}
			} else {
				if(itemOpen) {
					output.append("\n\t").append(String.valueOf(itemNumber)).append(". ");
					itemOpen = false;
					itemNumber++;
				} else {
					itemOpen = true;
				}
			}
		}
	}
}
