package observable;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.realm.a0_2;
import io.realm.g_2;
import io.realm.h_2;
import io.realm.t_2;

/**
 * Creates observable streams for Realm objects.
 */
public interface ObservableFactory {

    /**
     * Generates a stream for Realm object changes.
     *
     * @param realm  Realm reference.
     * @param object realm object.
     * @return observable flowable.
     */
    Flowable<h_2> observeRealmObject(
            g_2 realm,
            h_2 object);

    /**
     * Generates a stream of Realm object changes with their change sets.
     *
     * @param realm  Realm reference.
     * @param object realm object.
     * @return observable.
     */
    Observable<ObjectChange<h_2>> observeRealmObjectChanges(
            g_2 realm,
            h_2 object);

    /**
     * Generates a stream for model object changes.
     *
     * @param realm  Realm reference.
     * @param object realm model.
     * @return observable flowable.
     */
    <E extends a0_2> Flowable<E> observeModel(
            t_2 realm,
            E object);

    /**
     * Generates a stream of model object changes with their change sets.
     *
     * @param realm  Realm reference.
     * @param object realm model.
     * @return observable.
     */
    <E extends a0_2> Observable<ObjectChange<E>> observeModelChanges(
            t_2 realm,
            E object);

}
