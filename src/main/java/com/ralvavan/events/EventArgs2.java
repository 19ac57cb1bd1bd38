package com.ralvavan.events;

/**
 * Event payload holding two independent values; either may be null.
 */
public class EventArgs2<V1, V2> {

  private V1 first;
  private V2 second;

  /**
   * Constructor with parameters.
   * 
   * @param first
   *          value of V1 type.
   * @param second
   *          value of V2 type.
   */
  public EventArgs2(V1 first, V2 second) {
    super();
    this.first = first;
    this.second = second;
  }

  /**
   * Gets first.
   * 
   * @return value of V1 type.
   */
  public V1 getFirst() {
    return first;
  }

  /**
   * Gets second.
   * 
   * @return value of V2 type.
   */
  public V2 getSecond() {
    return second;
  }

}
