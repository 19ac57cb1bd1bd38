/*
 * Immutable holder that hands back the attribute name, comparator and value exactly as they were
 * passed to its constructor.
 */
package com.ralvavan.utils.dao;

/**
 * A query condition as given: attribute name, comparator and value.
 */
public class QueryCondition implements IQueryCondition {

	private final String _attributeName;
	private final String _comparator;
	private final Object _value;

	/**
	 * Nothing is checked here, so null or unknown comparators pass through unchanged.
	 */
	public QueryCondition(String attributeName, String comparator, Object value) {
		_attributeName = attributeName;
		_comparator = comparator;
		_value = value;
	}

	@Override
	public String getAttributeName() {
		return _attributeName;
	}

	@Override
	public String getComparator() {
		return _comparator;
	}

	@Override
	public Object getValue() {
		return _value;
	}
}
