/*
 * Adds a preview load state to a layout element status and announces each change of it to property
 * listeners under the name "preview".
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

public class PreviewLayoutElement extends LayoutElementStatus {
	private static final long serialVersionUID = 1L;
	private Status.LoadState _previewState = Status.LoadState.None;

	public enum ElementProperty {
		STATE("state"), MEMORY("memory"), PREVIEW_STATE("preview");

		private final String _text;

		private ElementProperty(String text) {
			_text = text;
		}

		public String toString() {
			return _text;
		}
	}

	public PreviewLayoutElement(LayoutElementDescription element) {
		super(element);
	}

	public void setPreviewState(final Status.LoadState state) {
		final Status.LoadState oldState = this._previewState;
		this._previewState = state;

		// Only an actual change fires an event. The event is posted through SafeHandler, so it
		// reaches listeners later, and by then _previewState may hold a newer value than the one
		// set in this call.
		if (oldState != state) {
			SafeHandler.getInstance().post(new Runnable() {
				public void run() {
					_changeSupport.firePropertyChange(ElementProperty.PREVIEW_STATE.toString(), oldState, _previewState);
				}
			});
		}
	}

	public Status.LoadState getPreviewState() {
		return this._previewState;
	}

}
