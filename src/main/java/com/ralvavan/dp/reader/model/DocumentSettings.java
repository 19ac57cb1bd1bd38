/*
 * Holds per-document presentation settings: a name, a zoom factor, a transition type, a
 * read-inverse flag and a Transition2 that carries paging mode and duration. Defaults come from
 * applyDefaults. The constructor runs it for the PDF type, and create runs it a second time for
 * the requested type, which overwrites every field the chosen case sets. Both enums map stored
 * values to constants by linear lookup and return null when nothing matches.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;

/**
 * Storing document settings, with defaults depending on the document type.
 */
public class DocumentSettings 
{
	private String name;
	private TransitionType transitionType;
	private boolean inverse;
	
	/**
	 * -------------------------------------------------
	 * Transition2 class
	 */
	public class Transition2
	{
		private PagingMode pagingMode;
		private float duration;

		/**
		 * A fresh Transition2 starts with PagingMode.NONE and a zero duration. applyDefaults
		 * builds a new one on each run, so a paging mode or duration set before defaults are
		 * applied again is discarded.
		 */
		public Transition2()
		{
			setPagingMode(PagingMode.NONE);
			setDuration(0f);
		}

		public float getDuration() {
			return duration;
		}

		public PagingMode getPagingMode() {
			return pagingMode;
		}

		public void setDuration(float duration) {
			this.duration = duration;
		}

		public void setPagingMode(PagingMode pagingMode) {
			this.pagingMode = pagingMode;
		}
	}
	private Transition2 transition;
	
	public static enum PagingMode {
		NONE(0),
		SIMPLE(4), 
		DOUBLE(5), 
		MULTIPLE(6);

		private int _value;

		PagingMode(int value) {
			_value = value;
		}

		/**
		 * Scans the constants in order. Only 0, 4, 5 and 6 map to a mode, so fromValue(4) gives
		 * SIMPLE and fromValue(1) gives null.
		 */
		public static PagingMode fromValue(int value) {

			for (PagingMode type : PagingMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return null;
		}

		public int getValue() {
			return _value;
		}
	}

	public static enum TransitionType {
		NONE("none"),
		SCROLL("scroll"),
		PUSH("local.typePush"),
		REVEAL("local.typeReveal"),
		MOVE_IN("local.typeMoveIn"),
		DISSOLVE("local.typeDissolve"),
		CROSSFADE("local.typeCrossFade"),
		FADE_THROUGH_BLACK("local.typeFadeThroughBlack"),
		PAGE_CURL("local.typePageCurl"),
		PAGE_CURL_REVERSE ("local.typePageCurlReverse"),
		FLIP("local.typeFlip");
	
		private String _value;
	
		private TransitionType(String value) {
			_value = value;
		}
	
		/**
		 * Compares against the stored string, not the constant name, and ignores case. "Scroll"
		 * gives SCROLL, but "PUSH" gives null because PUSH stores "local.typePush". A null
		 * argument also yields null.
		 */
		public static TransitionType fromString(String value) {
	
			for (TransitionType type : TransitionType.values()) {
				if (type.getValue().equalsIgnoreCase(value)) {
					return type;
				}
			}
	
			return null;
		}
		
		public String getValue() {
			return _value;
		}
	}

	/**
	 * The 0.7 initializer does not survive construction, because the constructor's PDF defaults
	 * then set the zoom factor to 0.
	 */
	private float zoomFactor = 0.7f;
	
	/**
	 * simple DocumentSettings constructor that gives ability to initialize document set
	 * with default values
	 */
	public DocumentSettings()
	{
		applyDefaults(AVEDocumentType.AVEDocumentTypePdf);
	}
	

	public static DocumentSettings create(AVEDocumentType docType) 
	{
		// The constructor has already applied PDF defaults, and this second call overwrites them
		// for docType. A type with no case in the switch keeps the PDF defaults.
		DocumentSettings ds = new DocumentSettings();
		ds.applyDefaults(docType);
		return ds;
	}

	private void applyDefaults(AVEDocumentType doctype) {
		switch (doctype) 
		{
		case AVEDocumentTypeMag:
			name = "";
			zoomFactor=0.7f;
			transitionType = TransitionType.PUSH;
			inverse = false;
			
			transition = new Transition2();
			break;

		case AVEDocumentTypePdf:
			name = "";
			zoomFactor=0;
			transitionType = TransitionType.SCROLL;
			inverse = false;
			transition = new Transition2();
			break;

		}
 
   
	}

	/* getters for Transition */
	public Transition2 getTransition() {
		return transition;
	}
	public TransitionType getTransitionType()
	{
		return transitionType;
	}
	public boolean isInverse()
	{
		return inverse;
	}
	
	public void setZoomFactor(float zoomFactor) {
		this.zoomFactor = zoomFactor;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This setter and setPagingMode write into the Transition2 object that getTransition returns,
	 * so a caller holding that object sees the change.
	 */
	public void setTransitionDuration(float transitionDuration) {
		transition.setDuration(transitionDuration);
	}

	public void setPagingMode(PagingMode pagingMode) {
		this.transition.setPagingMode(pagingMode);
	}

	public void setTransitionType(TransitionType transitionType) {
		this.transitionType=transitionType;
	}
	
	public void setInverse(boolean inv) {
		this.inverse=inv;
	}
}
