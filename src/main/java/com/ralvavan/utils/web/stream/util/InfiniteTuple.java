/*
 * A growable, ordered list of values of one type, built empty or from varargs and read back by
 * index.
 */
package com.ralvavan.utils.web.stream.util;

import java.util.ArrayList;
import java.util.List;

public class InfiniteTuple<S> {
	
	private List<S> _data;
	
	public InfiniteTuple() {
		super();
		_data = new ArrayList<S>();
	}
	
	public InfiniteTuple(S... params) {
		super();
		_data = new ArrayList<S>();
		
		for (S elem : params) {
			add(elem);
		}
	}
	
	public void add(S elem) {
		_data.add(elem);
	}

	public S get(int index) {
		return _data.get(index); 
	}
	
	public boolean isEmpty() {
		if (_data.isEmpty())
			return true;
		return false;
	}
	
	public int size() {
		return _data.size();
	}
}
