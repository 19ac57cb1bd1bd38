/*
 * Describes a polygon layout element through a kind string, a translation flag and a list of
 * border points holding x and y coordinates; the list starts null and is returned as is.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;

public class PolygonDescription extends LayoutElementDescription {
	
	private String _backgroundType;
	private String _kind;
	private boolean _hasTranslation;
	private List<BorderPoint> _polygonBorder;
	
	public String getKind() {
		return _kind;
	}
	
	public List<BorderPoint> getPolygonBorder() {
		return _polygonBorder;
	}
	
	public boolean hasTranslation() {
		return _hasTranslation;
	}

	public PolygonDescription() {
	}
	
	public static class BorderPoint {
		public BorderPoint() {
		}
		
	    private static String namePrefix = "BorderPoint";
	    public double x = 0.0;
	    public double y = 0.0;
	    
	    /**
	     * Joins the prefix with the Object identity hash, as hashCode is not overridden, then the
	     * coordinates, e.g. "BorderPoint1234:: x(1.5), y(2.0)".
	     */
	    @Override
	    public String toString() {
	        String ret = namePrefix + hashCode();
	        return ( ret + ":: x("+x+"), y(" + y + ")");
	    }

	}
	
}
