package com.ralvavan.utils.dao;

import java.util.List;

/**
 * The criteria of a query: a list of conditions, or a selection string with its parameters.
 */
public interface IObjectCriteria {

	String getStringConditions();

	String[] getParams();

	void add(IQueryCondition queryCondition);

	List<IQueryCondition> getConditions();
}
