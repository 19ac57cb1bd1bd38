package com.ralvavan.events;

/**
 * Delivers one event to one listener: the way a list of listeners is fired.
 */
public interface FireListener<Listener, Args> {

  void process(Object sender, Listener listener, Args args);

}
