/*
 * Collects query conditions in a list, in the order added. add appends to it, and getConditions
 * returns that same list, so changes made through it change the criteria.
 */
package com.ralvavan.utils.dao;

import java.util.ArrayList;
import java.util.List;

public class ObjectCriteria implements IObjectCriteria {

	private List<IQueryCondition> _iqueryConditions;

	public ObjectCriteria() {
		_iqueryConditions = new ArrayList<IQueryCondition>();
	}

	@Override
	public String getStringConditions() {
		return null;
	}

	@Override
	public String[] getParams() {
		return null;
	}

	@Override
	public void add(IQueryCondition queryCondition) {
		_iqueryConditions.add(queryCondition);
	}

	@Override
	public List<IQueryCondition> getConditions() {
		return _iqueryConditions;
	}
}
