package com.ralvavan.utils.dao;

import java.util.List;

/**
 * Stores and finds objects of one kind.
 */
public interface IRepository<A> {

    A create();

    boolean save(A a);

    boolean delete(A a);

    List<A> find(ObjectCriteria criteria);

    A findOneById(String id);

    List<A> getAll();
}
