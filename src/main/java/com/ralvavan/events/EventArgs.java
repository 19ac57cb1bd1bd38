package com.ralvavan.events;

/**
 * Event payload holding one value, which may be null.
 */
public class EventArgs<V1> {

  private V1 value;

  /**
   * Empty constructor.
   */
  public EventArgs() {

  }

  /**
   * Constructor with parameters.
   * 
   * @param value
   *          value of V1 type.
   */
  public EventArgs(V1 value) {
    this.value = value;
  }

  /**
   * Gets value.
   * 
   * @return value of V1 type.
   */
  public V1 getValue() {
    return value;
  }

}
