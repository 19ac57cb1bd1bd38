package com.ralvavan.utils.dao;

/**
 * One condition of a query: an attribute, a comparator such as "EQ" or "GT", and a value.
 */
public interface IQueryCondition {

	String getAttributeName();

	String getComparator();

	Object getValue();
}
