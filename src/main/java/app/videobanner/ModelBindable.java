/*
 * Marks an observer of models of type M and adds no methods to IObserver.
 */
package app.videobanner;

import com.ralvavan.utils.observer.IObserver;

public interface ModelBindable<M> extends IObserver<M> {

}
