/*
 * Supplies the reader's model helpers: mutable double-precision geometry (Rect, built from a
 * Point2 origin and a Size), static parsers that turn XML attribute strings into booleans, numbers
 * and colors, and enums that map numeric codes or names to display, media, reader and source
 * kinds. Parsing is lenient: each parser catches its own exceptions, logs them and returns a
 * default instead of throwing. Most Rect methods return new rectangles, but intersect and set
 * write into an existing one, so callers must know which object changes. The fromValue and
 * fromName mappers fall back to a fixed constant on unknown input.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * Model types, enums and parsing helpers.
 * 
 *
 */
public class Constants {

	/**
	 * Axis-aligned rectangle stored as a top-left origin plus a width and height. Y grows
	 * downward, so bottom is origin.y + height. Its fields are public and mutable.
	 */
	public static class Rect implements Cloneable, Serializable {
		private static final long serialVersionUID = 1L;

		public Point2 origin;
		public Size size;

		public Rect() {
			origin = new Point2(0, 0);
			size = new Size(0, 0);
		}

		/**
		 * Builds fresh Point2 and Size objects, so the copy shares no state with rect.
		 */
		public Rect(Rect rect) {
			origin = new Point2(rect.origin.x, rect.origin.y);
			size = new Size(rect.size.width, rect.size.height);
		}

		/**
		 * Keeps the given objects as they are, so later changes to origin or size are also seen by
		 * this rectangle.
		 */
		public Rect(Point2 origin, Size size) {
			this.origin = origin;
			this.size = size;
		}

		public Rect(double x, double y, double w, double h) {
			this.origin = new Point2(x, y);
			this.size = new Size(w, h);
		}

		@Override
		public Object clone() {
			Rect clone = null;
			try {
				// super.clone copies only the references. The steps below replace origin and size
				// with their own clones, so the copy can be changed independently.
				clone = (Rect) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			if (this.origin != null)
				clone.origin = (Point2) this.origin.clone();

			if (this.size != null)
				clone.size = this.size.clone();

			return clone;
		}

		public double getBottom() {
			return this.origin.y + this.size.height;
		}

		/**
		 * Returns true if this rectangle contains the specified point.
		 * 
		 * @param poOther
		 *            The looked point.
		 * @return True if the point is contained in this rectangle. False
		 *         otherwise.
		 */
		public boolean contains(Point2 poOther) {
			// Edges are inclusive: for a rectangle at (0,0) sized 10x10, the point (10,10) is
			// contained.
			return poOther.x >= this.origin.x && poOther.x <= this.origin.x + this.size.width
					&& poOther.y >= this.origin.y && poOther.y <= this.origin.y + this.size.height;
		}

		/**
		 * Create a new rectangle marged by <b>inRatio</b>.
		 * 
		 * @param inRatio
		 *            The margin value.
		 * @return Marged rectangle.
		 */
		public Rect inflate(float inRatio) {
			// Grows the rectangle by inRatio on every side, so width and height each gain twice
			// the value. For example, (2,3,10,4) inflated by 1 gives (1,2,12,6), and a negative
			// value shrinks it.
			Rect newRect = new Rect();
			newRect.origin.x = this.origin.x - inRatio;
			newRect.origin.y = this.origin.y - inRatio;
			newRect.size.width = this.size.width + (2 * inRatio);
			newRect.size.height = this.size.height + (2 * inRatio);
			return newRect;
		}

		/**
		 * Returns true if this rectangle intersect the specified rectangle.
		 * 
		 * @param poOther
		 *            The looked rectangle.
		 * @return True if this rectangle intersect the specified rectangle.
		 *         False otherwise.
		 */
		public boolean intersects(Rect poOther) {

			// Only strictly separated rectangles are rejected, so rectangles that merely touch
			// along an edge count as intersecting. For example, (0,0,10,10) and (10,0,5,5)
			// intersect.
			return !(poOther.origin.x > this.origin.x + this.size.width
					|| poOther.origin.x + poOther.size.width < this.origin.x
					|| poOther.origin.y > this.origin.y + this.size.height || poOther.origin.y
					+ poOther.size.height < this.origin.y);
		}

		/**
		 * Intersect with the specified rectangle.
		 * 
		 * @param poOther
		 *            The other rectangle.
		 */
		public void intersect(Rect poOther) {
			// The result is written into poOther, not into this rectangle. For this (0,0,10,10)
			// and other (5,5,10,10), the other becomes (5,5,5,5); with no overlap, it is reset to
			// all zeros.
			if (intersects(poOther)) {
				double left = Math.max(this.origin.x, poOther.origin.x);
				double top = Math.max(this.origin.y, poOther.origin.y);
				double right = Math.min(this.origin.x + this.size.width, poOther.origin.x + poOther.size.width);
				double bootom = Math.min(this.origin.y + this.size.height, poOther.origin.y + poOther.size.height);

				poOther.origin.x = left;
				poOther.origin.y = top;
				poOther.size.width = right - left;
				poOther.size.height = bootom - top;
			} else {
				poOther.origin.x = 0;
				poOther.origin.y = 0;
				poOther.size.width = 0;
				poOther.size.height = 0;
			}
		}

		/**
		 * Returns the overlap percentage with the specified rectangle.
		 * 
		 * @param poOther
		 *            The looked rectangle.
		 * @return This rectangle percentage overlapped by the specified
		 *         rectangle.
		 */
		public double getOverlapPercentage(Rect poOther) {
			// Works on a copy so that intersect does not overwrite the caller's rectangle.
			Rect oIntersection = new Rect();
			oIntersection.set(poOther);

			intersect(oIntersection);

			double dSurface = size.height * size.width;
			double dOverlapSurface = oIntersection.size.width * oIntersection.size.height;

			// The percentage is relative to this rectangle's area. This (0,0,10,10) and other
			// (5,5,10,10) overlap by 25 out of 100, giving 25. With a zero-area this rectangle,
			// the double division gives NaN or infinity rather than throwing.
			double dPercentage = (dOverlapSurface / dSurface) * 100;

			return dPercentage;
		}

		/**
		 * Indicates if the rectangle is empty.
		 * 
		 * @return True if the rectangle is empty, false otherwise.
		 */
		public boolean isEmpty() {
			// Negative sizes count as empty, as well as zero ones.
			return size.width <= 0 || size.height <= 0;
		}

		/**
		 * Returns true if the rectangle is small (in pixel)
		 * 
		 * @return true if the rectangle is small, else false
		 */
		public boolean isSmall() {
			// Uses absolute values, so a rectangle of width -3 and height 4 is small. Both
			// dimensions must be at most 5.
			if (Math.abs(size.width) <= 5 && Math.abs(size.height) <= 5) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Returns the current rectangle multiply (scaled) by the specified
		 * scale. This will not apply it to this rectangle but will return a
		 * scaled Rect instead.
		 * 
		 * @param scale
		 *            The scale value to apply.
		 * @return The scaled rectangle.
		 */
		public Rect scale(double scale) {
			// The origin is scaled too, so the result scales about the coordinate origin:
			// (2,4,10,20) scaled by 0.5 gives (1,2,5,10).
			return new Rect(origin.x * scale, origin.y * scale, size.width * scale, size.height * scale);
		}

		/**
		 * Copy the coordinates of the specified rectangle.
		 * 
		 * @param poOther
		 *            Rectangle from which coordinates are copied.
		 */
		public void set(Rect poOther) {
			// Copies values into the existing origin and size objects, which must not be null. Any
			// references held elsewhere to those objects see the new values.
			this.origin.x = poOther.origin.x;
			this.origin.y = poOther.origin.y;
			this.size.width = poOther.size.width;
			this.size.height = poOther.size.height;
		}

		public double getLeft() {
			return this.origin.x;
		}

		public double getRight() {
			return this.origin.x + this.size.width;
		}

		public double getTop() {
			return this.origin.y;
		}

		public Point2 getCenter() {
			return new Point2(this.origin.x + this.size.width / 2, this.origin.y + this.size.height / 2);
		}

		/**
		 * Return the union Rect of this rect and another one
		 * 
		 * @param second
		 * @return the union Rect of this rect and another one
		 */
		public Rect union(Rect second) {
			// Returns the smallest rectangle covering both: (0,0,2,2) and (5,5,1,1) give
			// (0,0,6,6).
			double left = Math.min(getLeft(), second.getLeft());
			double right = Math.max(getRight(), second.getRight());
			double top = Math.min(getTop(), second.getTop());
			double bottom = Math.max(getBottom(), second.getBottom());
			return new Rect(left, top, right - left, bottom - top);
		}

		@Override
		public String toString() {
			// Includes hashCode so log lines can tell apart rectangles that have equal
			// coordinates.
			return "Rect(" + this.hashCode() + ") : Rect [origin=" + this.origin + ", size=" + this.size + "]";
		}

		public RectF toRectF() {
			// RectF takes left, top, right and bottom, so the right and bottom edges are computed
			// from the size before narrowing to float.
			return new RectF((float) origin.x, (float) origin.y, (float) (origin.x + size.width),
					(float) (origin.y + size.height));
		}

	}

	/**
	 * Mutable point with public double coordinates. A shallow clone is enough because it holds
	 * only primitives.
	 */
	public static class Point2 implements Cloneable, Serializable {
		private static final long serialVersionUID = 1L;

		public double x, y;

		public Point2() {
			x = 0;
			y = 0;
		}

		public Point2(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public Object clone() {
			Point2 clone = null;
			try {
				clone = (Point2) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return clone;
		}

		@Override
		public String toString() {
			return "Point [x=" + x + ", y=" + y + "]";
		}
	}

	/**
	 * Width and height pair that can be serialized or sent through an Android Parcel.
	 */
	public static class Size implements Cloneable, Serializable, Parcelable {
		private static final long serialVersionUID = 1L;

		public double width;
		public double height;

		public Size(double width, double height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public Size clone() {
			Size clone = null;
			try {
				clone = (Size) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return clone;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			// Width must be written before height, because the Parcel constructor reads them back
			// in that order.
			parcel.writeDouble(width);
			parcel.writeDouble(height);
		}

		private Size(Parcel in) {
			width = in.readDouble();
			height = in.readDouble();
		}

		public boolean hasSameAspectRatio(Size size) {
			// Compares height-to-width ratios within a tolerance of about 0.1. For example,
			// 100x200 gives 2.0 and 110x200 gives about 1.82; the difference is near 0.18, so they
			// do not match.
			double ratio1 = height / width;
			double ratio2 = size.height / size.width;
			return Math.abs(ratio1 - ratio2) < 0.10000000149012f;
		}

		@Override
		public String toString() {
			return "Size [width=" + width + ", height=" + height + "]";
		}

		/**
		 * Android recreates a Size from a Parcel through this field, which delegates to the
		 * private Parcel constructor.
		 */
		public static final Creator<Size> CREATOR = new Creator<Size>() {

			@Override
			public Size[] newArray(int size) {
				return new Size[size];
			}

			@Override
			public Size createFromParcel(Parcel parcel) {
				return new Size(parcel);
			}
		};

	}
	
	/**
	 * Converts a #RRGGBBAA color string to #AARRGGBB.
	 * An 8 character string without a leading '#' gets one first.
	 * @param color
	 * 		parsed color
	 * @return
	 * 		converted color
	 */
	public static String normalizeColorString(String color) {
		// Null or empty input, and any length other than 8 or 9, is returned unchanged.
		if (!TextUtils.isEmpty(color)) {
			if (color.length() == 9) {
				// Moves the last two characters to just after the '#': "#11223344" becomes
				// "#44112233".
				color = "#" + color.substring(7) + color.subSequence(1, 7);
			} else if (color.length() == 8 && !color.startsWith("#")) {
				// Adds the '#' and recurses, so the 9-character branch does the reordering.
				color = normalizeColorString("#" + color);
			}
		}
		return color;
	}
	
	/**
	 * Returns null when the node has no attribute map or no attribute with this name.
	 */
	public static String getAttributeValue(Node curNode, String name) {
		String value = null;
		if (curNode.getAttributes() != null) {
			Node namedItem = curNode.getAttributes().getNamedItem(name);
			if (namedItem != null) {
				value = namedItem.getNodeValue();
			}
		}
		return value;
	}

	/**
	 * Android Util
	 */

	/**
	 * Convert a Rect to a RectF.
	 * 
	 * @param input Input Rect.
	 * @return Converted RectF.
	 */
	public static RectF toRectF(Rect input) throws IllegalArgumentException {
		RectF rect = null;
		try {
			// A null input throws NullPointerException here, which is rethrown as an
			// IllegalArgumentException carrying the original exception.
			rect = new RectF((float)input.origin.x, (float)input.origin.y, 
					(float)input.origin.x + (float)input.size.width, (float)input.origin.y + (float)input.size.height);
		} catch (NullPointerException e) {
			if (input == null) {
				throw new IllegalArgumentException(" com.ralvavan.dp.model.Constants#convertToAndroidRect(Rect input) => input can't be null !", e);
			}
		}
		return rect;
	}
	
	/**
	 * Only one-character strings are parsed. Any non-zero digit gives true and "0" gives false.
	 * Longer strings keep def, and so does a single non-digit, after the failure is logged.
	 */
	public static boolean parseBooleanValue(String value, boolean def) {
		boolean boo = def;
		if (value != null && value.length() == 1) {
			try {
				int num = Integer.parseInt(value);
				boo = (num != 0);
			} catch (Exception e) {
				Log.e("AVEDocumentParser", e.toString());
				e.printStackTrace();
			}
		}
		return boo;
	}

	/**
	 * A single character is true only when it is "1". A longer string must equal "true" exactly,
	 * including case. Null and anything else give false.
	 */
	public static boolean parseBooleanValue(String value) {
		boolean boo = false;
		try {
			if (value != null && value.length() == 1) {
				int num = Integer.parseInt(value);
				boo = (num == 1);
			} else {
				boo = "true".equals(value);
			}
		} catch (Exception e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
		}
		return boo;
	}

	/**
	 * A null or malformed string is caught by the broad handler and yields defCol, as do lengths
	 * other than 7 and 9.
	 */
	public static int parseColor(String colorString, int defCol) {
		try {
			if (colorString.length() == 9) {
				String sR = colorString.substring(7, 9);
				// Nine characters are read as #RRGGBBAA, and the last byte becomes the alpha in
				// bits 24 to 31. For example, "#FF000080" gives 0x80FF0000.
				int num = (Integer.parseInt(sR, 16) & 0xFF) << 24;
				String sCol = colorString.substring(1, 7);
				num = (Integer.parseInt(sCol, 16) & 0xFFFFFF) | num;
				return num;
			} else if (colorString.length() == 7) {
				String sCol = colorString.substring(1, 7);
				// Seven characters are read as #RRGGBB. Since -16777216 is 0xFF000000, the color
				// is made fully opaque.
				return (Integer.parseInt(sCol, 16) & 0xFFFFFF) | -16777216;
			}
		} catch (Exception e) {
			Log.e("Constants", "Can't parse color: " + colorString);
			e.printStackTrace();
		}
		return defCol;
	}
	
	public static float parseFloatValue(String value) {
		// Returns -1 for null, empty or unparsable input, so that result cannot be told apart from
		// a parsed "-1".
		float f = -1f;
		if (value != null && value.length() != 0) {
			try {
				f = Float.parseFloat(value);
			} catch (NumberFormatException e) {
				Log.e("AVEDocumentParser", e.toString());
				e.printStackTrace();
			}
		}
		return f;
	}
	
	/**
	 * Same parsing as above, but with a caller-chosen fallback.
	 */
	public static float parseFloatValue(String value, float def) {
		float f = def;
		try {
			if (value != null && value.length() != 0) {
				f = Float.parseFloat(value);
			}
		} catch (NumberFormatException e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Failures are logged as warnings without a stack trace. The result is -1 for null, empty or
	 * non-integer text, including out-of-range values.
	 */
	public static int parseIntValue(String value) {
		int i = -1;
		try {
			if (value != null && value.length() != 0) {
				i = Integer.parseInt(value);
			}
		} catch (NumberFormatException e) {
			Log.w("AVEDocumentParser", e.toString());
		}
		return i;
	}
	
	public static int parseIntValue(String value, int def) {
		int i = def;
		try {
			if (value != null && value.length() != 0) {
				i = Integer.parseInt(value);
			}
		} catch (NumberFormatException e) {
			Log.w("AVEDocumentParser", e.toString());
		}
		return i;
	}


	/**
	 * ENUMS
	 */

	/**
	 * Enum AVEDocumentType - document types.
	 * 
	 * 
	 */
	public enum AVEDocumentType {
		
		// PDF
		AVEDocumentTypePdf("PDF"),
		// Magazine
		AVEDocumentTypeMag("Mag"),
		// Reflow
		AVEDocumentTypeReflow("Reflow");
		
		private String documentType;
		
		AVEDocumentType(String type) {
			documentType = type;
		}
	}
	
	/**
	 * Each reader kind lists the names that select it; the first name is its primary name.
	 */
	public enum ReaderType {
		
		// AVE PDF reader
		ReaderTypePdf(new String[] {"PDF"}),
		// AVE magazine reader
		ReaderTypeMag(new String[] {"Mag", "magazine"}),
		// AVE reflow HTML reader
		ReaderTypeReflowHTML(new String[] {"reflowHTML"}),
		// AVE Nextgen reader
		ReaderTypeReflowNextgen(new String[] {"webReflow"});
		
		private String[] readerTypes;
		
		ReaderType(String[] readerTypes) {
			this.readerTypes = readerTypes;
		}
		
		/**
		 * Switching on a null string throws NullPointerException. Any unknown name falls back to
		 * ReaderTypePdf.
		 */
		public static ReaderType fromName(String readerType) {
			ReaderType type;
			switch (readerType) {
				case "PDF" :
					type = ReaderTypePdf;
					break;
				case "Mag" :
					type = ReaderTypeMag;
					break;
				case "magazine" :
					type = ReaderTypeMag;
					break;
				case "reflowHTML" :
					type = ReaderTypeReflowHTML;
					break;
				case "webReflow" :
					type = ReaderTypeReflowNextgen;
					break;
				default :
					type = ReaderTypePdf;
					break;
			}
			return type;
		}
		
		/**
		 * Makes a case-sensitive, exact match against every name of readerType.
		 */
		public static boolean hasName(String readerName, ReaderType readerType) {
			boolean hasName = false;
			for (String name : readerType.getNames()) {
				if (name.equals(readerName)) {
					hasName = true;
					break;
				}
			}
			return hasName;
		}
		
		public String getPrimaryName() {
			return readerTypes[0];
		}
		
		/**
		 * Returns the enum's own array rather than a copy, so changes made to it are seen by every
		 * caller.
		 */
		public String[] getNames() {
			return readerTypes;
		}
	}

	public enum MediaType {
		
		// Sound
		MediaTypeSound(1000),
		// Video
		MediaTypeVideo(1001),
		// Image
		MediaTypeImage(1002);
		
		private int mediaType;
		
		MediaType(int mediaType) {
			this.mediaType = mediaType;
		}
		
		/**
		 * Unknown codes map to MediaTypeImage.
		 */
		public static MediaType fromValue(int val) {
			MediaType type;
			switch (val) {
				case 1000 :
					type = MediaTypeSound;
					break;
				case 1001 :
					type = MediaTypeVideo;
					break;
				case 1002 :
					type = MediaTypeImage;
					break;
				default :
					type = MediaTypeImage;
					break;
			}
			return type;
		}
	}

	public enum PageCaptionType {
		
		PageIndex(900), PageName(911);
		
		private int _pageCaptionSummary;

		PageCaptionType(int pageCaptionSummary) {
			_pageCaptionSummary = pageCaptionSummary;
		}
		
		/**
		 * Codes other than 900 and 911 give PageIndex.
		 */
		public static PageCaptionType fromValue(int val) {
		    PageCaptionType pageCaptionSummary = PageCaptionType.PageIndex;
			switch (val) {
				case 900 :
				    pageCaptionSummary = PageCaptionType.PageIndex;
					break;
				case 911 :
				    pageCaptionSummary = PageCaptionType.PageName;
					break;
			}
			return pageCaptionSummary;
		}
	}

	/**
	 * Page layout modes, each with an integer code that is read back through getValue.
	 */
	public enum PageDisplay {

		// Default
		PageDisplayDefault(0),
		// Fill display without scrolling
		PageDisplayFillWithoutScroll(1),
		// Fill display mode that can scroll horizontally
		PageDisplayFill(920),
		// Fit display
		PageDisplayFit(921),
		// Smart fit centered display
		PageDisplaySmartFitCenter(922),
		// Smartfit display
		PageDisplaySmartFit(923),
		// Smart fill display
		PageDisplaySmartFill(924),
        // Fullscreen display mode
        PageDisplayFullscreen(-900);
        
		private int _value;

		PageDisplay(int pageDisplay) {
			_value = pageDisplay;
		}

		/**
		 * Only codes 920 to 924 are mapped. Every other value, including 0, 1 and -900, gives
		 * PageDisplayDefault, so this method never returns PageDisplayFillWithoutScroll or
		 * PageDisplayFullscreen.
		 */
		public static PageDisplay fromValue(int val) {
			PageDisplay pageDisplay = PageDisplay.PageDisplayDefault;
			switch (val) {
				case 920 :
					pageDisplay = PageDisplayFill;
					break;
				case 921 :
					pageDisplay = PageDisplayFit;
					break;
				case 922 :
					pageDisplay = PageDisplaySmartFitCenter;
					break;
				case 923 :
					pageDisplay = PageDisplaySmartFit;
					break;
				case 924 :
					pageDisplay = PageDisplaySmartFill;
					break;
			}
			return pageDisplay;
		}

		/**
		 * PageDisplaySmartFill is not counted as smart fit.
		 */
		public static boolean isSmartFit(PageDisplay pageDisplay) {
			return pageDisplay == PageDisplaySmartFitCenter ||
					pageDisplay == PageDisplaySmartFit;
		}
		
		public int getValue() {
			return _value;
		}
		
	}

	public enum ReadingZoneType {
		
		ReadingZoneTypeImage(600), ReadingZoneTypeText(610), ReadingZoneTypeTitle(604);
		
		private int readingZoneType;

		ReadingZoneType(int zoneType) {
			readingZoneType = zoneType;
		}
		
		/**
		 * Unknown codes give ReadingZoneTypeText.
		 */
		public static ReadingZoneType fromValue(int val) {
		    ReadingZoneType readingZoneType = ReadingZoneType.ReadingZoneTypeText;
			switch (val) {
				case 600 :
				    readingZoneType = ReadingZoneType.ReadingZoneTypeImage;
					break;
				case 610 :
				    readingZoneType = ReadingZoneType.ReadingZoneTypeText;
					break;
				case 604 :
				    readingZoneType =  ReadingZoneType.ReadingZoneTypeTitle;
					break;
			}
			return readingZoneType;
		}
		
	}

    public enum FileSourceType implements Cloneable {
        QPS(850),
        File(851),
        MediaList(852),
        URL(853),
        Folder(854),
        Flux(855);

        private static final long serialVersionUID = 1L;

        private int fileSourceType;

        FileSourceType(int sourceType) {
            this.fileSourceType = sourceType;
        }

        /**
         * Both 0 and 851 give File, and unknown codes give URL. Each constant's own code maps back
         * to that constant, so fromValue(getFileSourceType()) returns the constant it started
         * from.
         */
        public static FileSourceType fromValue(int val) {
            FileSourceType type;
            switch (val) {
                case 0:
                    type = File;
                    break;
                case 850:
                    type = QPS;
                    break;
                case 851:
                    type = File;
                    break;
                case 852:
                    type = MediaList;
                    break;
                case 853:
                    type = URL;
                    break;
                case 854:
                    type = Folder;
                    break;
                case 855:
                    type = Flux;
                    break;
                default:
                    type = URL;
                    break;
            }
            return type;
        }

        public int getFileSourceType() {
            return fileSourceType;
        }

    }

}
