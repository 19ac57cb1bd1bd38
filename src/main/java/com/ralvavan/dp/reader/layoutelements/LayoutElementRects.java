/*
 * Converts an element's page-relative frame into pixel rectangles, either simply scaled or shrunk
 * to fit an available area.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LayoutElementRects {

	/**
	 * Multiplies each fraction by the original page size and then by scale: origin.x 0.25 on a
	 * 1024-wide page at scale 0.5 gives 128. A missing frame or page size returns the new Rect
	 * unfilled.
	 */
	public static Constants.Rect computeScaledRect(LayoutElementDescription layoutElement, double scale) {
		Constants.Rect retval = new Constants.Rect();
		Constants.Rect r = layoutElement.getRelativeFrame();
		Constants.Size s = layoutElement.getOriginalPageSize();
		if(r!=null && s!=null){
			retval.origin.x = r.origin.x * s.width * scale;
			retval.origin.y = r.origin.y * s.height * scale;
			retval.size.width = r.size.width * s.width * scale;
			retval.size.height = r.size.height * s.height * scale;
		}

		return retval;
	}

	public static Constants.Rect computeFittedRect(LayoutElementDescription layoutElement, Point available, double scale) {
		Constants.Rect r = layoutElement.getRelativeFrame();
		Constants.Size s = layoutElement.getOriginalPageSize();
		Constants.Rect res = new Constants.Rect();
		if(r!=null && s!=null){
			res.origin.x = r.origin.x * s.width * scale;
			res.origin.y = r.origin.y * s.height * scale;
			res.size.width = r.size.width * s.width * scale;
			res.size.height = r.size.height * s.height * scale;

			// Shrinks uniformly, origin included, and never enlarges: a width of 1200 against 800
			// available gives sc 0.667, so a height of 600 becomes 400 before the height check
			// runs.
			if ((res.size.width / available.x) > 1) {
				double sc = available.x / res.size.width;
				res.origin.x *= sc;
				res.origin.y *= sc;
				res.size.width *= sc;
				res.size.height *= sc;
			}
			if ((res.size.height / available.y) > 1) {
				double sc = available.y / res.size.height;
				res.origin.x *= sc;
				res.origin.y *= sc;
				res.size.width *= sc;
				res.size.height *= sc;
			}
		}else{
			// Without page-relative data, the absolute bounds are scaled and fitted the same way;
			// empty bounds leave res unfilled.
			r = layoutElement.getNonPageRelativeBounds();
			if(!r.isEmpty()){
				res.set(r);
				res = res.scale(scale);
				if ((res.size.width) > available.x) {
					res = res.scale(available.x / res.size.width);
				}
				if ((res.size.height) > available.y) {
					res = res.scale(available.y / res.size.height);
				}
			}
		}
			
		return res;
	}

}
