package com.ralvavan.utils.dao;

/**
 * Converts an object of one type into the matching object of another (e.g. an annotation of the
 * app into the item a remote table stores).
 */
public interface IMapper<S, T> {

    T convert(S object);
}
