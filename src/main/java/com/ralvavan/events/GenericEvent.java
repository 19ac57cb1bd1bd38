package com.ralvavan.events;

/**
 * Listener of an event that carries one value.
 */
public interface GenericEvent<V1> {

  void performed(Object sender, EventArgs<V1> args);

}
