/*
 * Lets a Receiver subscribe to values delivered wrapped in a Holder.
 */
package app.lazy;

public interface Source<T> {

  public static interface Receiver<T> {

    void receive(Holder<T> object);
  }

  void subscribe(Receiver<T> receiver);
}
