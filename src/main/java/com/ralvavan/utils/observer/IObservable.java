package com.ralvavan.utils.observer;

/**
 * A model that tells its observers when it changes.
 */
public interface IObservable {
    void addObserver(IObserver observer);

    void removeObserver(IObserver observer);

    void notifyObservers();
}
