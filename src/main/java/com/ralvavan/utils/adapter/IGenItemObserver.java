package com.ralvavan.utils.adapter;

/**
 * A view of a list item: the adapter hands it the model object it shows.
 */
public interface IGenItemObserver<T>
{
	void updateModel(T modelObject);
}
