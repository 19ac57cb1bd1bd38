/*
 * Gives access to one value of type T through get.
 */
package app.lazy;

public interface Holder<T> {

  T get() ;

}
