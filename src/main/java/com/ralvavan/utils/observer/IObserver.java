package com.ralvavan.utils.observer;

/**
 * Told when the model it watches has changed.
 */
public interface IObserver<T> {
    void updateModel(T data);
}
