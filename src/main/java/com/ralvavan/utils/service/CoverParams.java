/*
 * Holds a list of cover ids and a version, compared by value: equals and hashCode both use exactly
 * these two fields, so instances can serve as hash keys while neither is changed.
 */
package com.ralvavan.utils.service;

import java.util.ArrayList;
import java.util.List;

public class CoverParams {
    private List<String> _coverIdList;
    private int _version;

    /**
     * Wraps the single id in a new mutable list; the version stays at the int default of 0.
     */
    public CoverParams(String storeItemId) {
        _coverIdList = new ArrayList<String>();
        _coverIdList.add(storeItemId);
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show here;
     * the version stays 0.
     */
    public CoverParams(List<String> coverIdList) {
        _coverIdList = coverIdList;
    }

    public CoverParams(List<String> coverIdList, int version) {
        _coverIdList = coverIdList;
        _version = version;
    }

    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    public int getVersion() {
        return _version;
    }

    public void setCoverIdList(List<String> coverIdList) {
        _coverIdList = coverIdList;
    }

    public void setVersion(int version) {
        _version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CoverParams that = (CoverParams) o;

        if (_version != that._version) {
            return false;
        }
        // Lists match when both are null or when they hold equal ids in the same order.
        if (_coverIdList != null ? !_coverIdList.equals(that._coverIdList) : that._coverIdList != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null list counts as 0, so with version 2 the hash is 31 * 0 + 2 = 2.
        int result = _coverIdList != null ? _coverIdList.hashCode() : 0;
        result = 31 * result + _version;
        return result;
    }
}
