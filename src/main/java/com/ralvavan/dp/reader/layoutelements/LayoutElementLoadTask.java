package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.utils.os.Task;

import java.util.List;

import actions.GenericAction;

public abstract class LayoutElementLoadTask<R> extends Task<GenericAction, List<R>> {
	/** Listener notified when loading has finished. */
	private LayoutElementLoadListener<R> listener;

	/**
	 * Constructs element Load Task.
	 */
	public LayoutElementLoadTask(GenericAction data) {
		super(data);
	}

	@Override
	public void postExecute(List<R> result) {
		listener.onLoadFinished(_data, result);
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener listener
	 */
	public void setListener(LayoutElementLoadListener<R> listener) {
		this.listener = listener;
	}
}
