package com.ralvavan.events;

/**
 * Listener of an event that carries no value.
 */
public interface SimpleEvent {

  void performed(Object sender);

}
