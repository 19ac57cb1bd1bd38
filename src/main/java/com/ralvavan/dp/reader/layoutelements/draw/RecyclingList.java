/*
 * Queue of active objects that pools what recycleHead removes and gives a pooled object back to
 * the Recycler when obtain adds a new one.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.LinkedList;
import java.util.Queue;

public class RecyclingList<T,P> extends LinkedList<T>{
	private static final long serialVersionUID = -3438158614314368386L;
	private Queue<T> _recyclables = new LinkedList<T>();
	private Recycler<T,P> _recycler;
	
	public interface Recycler<T,P> {
		T create(T activeObject, @SuppressWarnings("unchecked") P... args);
	}
	
	RecyclingList(Recycler<T,P> recycler){
		_recycler = recycler;
	}
	
	/**
	 * create gets a pooled object, or null when the pool is empty, together with args; the result
	 * goes to the tail.
	 */
	public boolean obtain(@SuppressWarnings("unchecked") P... args){
		if (_recyclables.isEmpty()) {
			return offer(_recycler.create(null, args));
		} else {
			return offer(_recycler.create(_recyclables.poll(), args));
		}
	}
	
	public T recycleHead() {
		T result = poll();
		_recyclables.offer(result);
		return result;
	}
}
