/*
 * Turns an object into an RxJava stream that first emits the object itself and then each update
 * reported to a change listener registered on it. Each of the four methods captures only the
 * configuration at call time; on every subscription it obtains an instance from that
 * configuration, increments the per-thread count for the object, registers a listener and installs
 * a teardown that removes the listener, closes that instance and decrements the count. Flowable
 * variants emit updated objects with LATEST backpressure; Observable variants wrap each update in
 * ObjectChange with its change set, starting with a null one.
 */
package observable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.realm.a0_2;
import io.realm.c0_2;
import io.realm.d0_2;
import io.realm.g0_2;
import io.realm.g_2;
import io.realm.h_2;
import io.realm.o_2;
import io.realm.t_2;
import io.realm.w_2;
import io.realm.x_2;
import io.realm.y_2;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Creates observable streams for Realm objects as well as regular Java Models.
 */
public class RealmObservableFactory implements ObservableFactory {

    /**
     * Backpressure strategy: only the latest item is kept when the consumer
     * is unable to keep up.
     */
    private static final BackpressureStrategy backpressureStrategy = BackpressureStrategy
            .LATEST;

    /**
     * Each thread gets its own counter, created by initialValue on the first get from that thread.
     */
    private ThreadLocal<ReferenceCounter<g0_2>> realmCounts =
            new ThreadLocal<ReferenceCounter<g0_2>>() {
        @Override
        protected ReferenceCounter<g0_2> initialValue() {
            return new ReferenceCounter<>();
        }
    };

    private ThreadLocal<ReferenceCounter<y_2>> dynamicObjectCounts =
            new ThreadLocal<ReferenceCounter<y_2>>() {
                @Override
                protected ReferenceCounter<y_2> initialValue() {
                    return new ReferenceCounter<>();
                }
            };

    /**
     * This is the counter used by all four observe methods; whichever thread calls get, in
     * subscribe or in the teardown, determines which counter is touched.
     */
    private ThreadLocal<ReferenceCounter<a0_2>> modelCounts =
            new ThreadLocal<ReferenceCounter<a0_2>>() {
                @Override
                protected ReferenceCounter<a0_2> initialValue() {
                    return new ReferenceCounter<>();
                }
            };

    @Override
    public Flowable<h_2>
    observeRealmObject(final g_2 realm,
                       final h_2 object) {
        // Only the value from realm.getConfiguration() is captured. The passed-in instance is not
        // used inside subscribe, which can run later and on another thread.
        final x_2 configuration = realm.getConfiguration();
        // Nothing happens until subscription; each subscriber gets its own instance, listener and
        // count increment.
        return Flowable.create(new FlowableOnSubscribe<h_2>() {
            @Override
            public void subscribe(final FlowableEmitter<h_2> emitter) throws Exception {
                final g_2 threadRealm =
                        g_2.K(configuration);

                modelCounts.get().increment(object);

                final w_2<h_2>
                        listener = new w_2<h_2>() {
                    @Override
                    public void a(
                            h_2 updated) {
                        // Updates arriving after the subscriber has cancelled are dropped instead
                        // of being pushed into a finished emitter.
                        if (!emitter.isCancelled()) {
                            emitter.onNext(updated);
                        }
                    }
                };

                c0_2.addChangeListener(object, listener);

                emitter.setDisposable(ym.c_2.b(new Runnable() {
                    @Override
                    public void run() {
                        // Teardown reverses subscribe: stop listening, close threadRealm, then
                        // release the count taken at subscribe.
                        c0_2.removeChangeListener(object,
                                listener);
                        threadRealm.close();
                        modelCounts.get().decrement(object);
                    }
                }));

                // The current object goes out first, so a subscriber has a value before any change
                // occurs.
                emitter.onNext(object);
            }
        }, backpressureStrategy);
    }

    @Override
    public Observable<ObjectChange<h_2>>
    observeRealmObjectChanges(final g_2 realm,
                              final h_2 object) {
        final x_2 configuration = realm.getConfiguration();
        return Observable.create(new ObservableOnSubscribe<ObjectChange<h_2>>() {
            @Override
            public void subscribe(final ObservableEmitter<ObjectChange<h_2>> emitter) throws Exception {

                final g_2 threadRealm =
                        g_2.K(configuration);

                modelCounts.get().increment(object);

                final d0_2<h_2> listener = new d0_2<h_2>() {
                    @Override
                    public void a(h_2 updated, o_2 changeset) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(new ObjectChange<>(updated, changeset));
                        }
                    }
                };

                // Unlike observeRealmObject, the listener here is registered on the object itself
                // rather than through c0_2.
                object.addChangeListener(listener);

                emitter.setDisposable(ym.c_2.b(new Runnable() {
                    @Override
                    public void run() {
                        object.removeChangeListener(listener);
                        threadRealm.close();
                        modelCounts.get().decrement(object);
                    }
                }));

                // The initial emission carries a null change set, which ObjectChange equality
                // treats as equal only to another null change set.
                emitter.onNext(new ObjectChange<h_2>(object, null));
            }
        });
    }

    @Override
    public <E extends a0_2> Flowable<E>
    observeModel(final t_2 realm,
                 final E object) {
        final x_2 configuration = realm.getConfiguration();
        return Flowable.create(new FlowableOnSubscribe<E>() {
            @Override
            public void subscribe(final FlowableEmitter<E> emitter) throws Exception {
                // Model variants get their instance through t_2.getInstance with the captured
                // configuration instead of g_2.K.
                final t_2 threadRealm =
                        t_2.getInstance(configuration);

                modelCounts.get().increment(object);

                final w_2<E>
                        listener = new w_2<E>() {
                    @Override
                    public void a(
                            E updated) {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(updated);
                        }
                    }
                };

                c0_2.addChangeListener(object, listener);

                emitter.setDisposable(ym.c_2.b(new Runnable() {
                    @Override
                    public void run() {
                        c0_2.removeChangeListener(object,
                                listener);
                        threadRealm.close();
                        modelCounts.get().decrement(object);
                    }
                }));

                emitter.onNext(object);
            }
        }, backpressureStrategy);
    }

    @Override
    public <E extends a0_2> Observable<ObjectChange<E>>
    observeModelChanges(final t_2 realm,
                        final E object) {
        final x_2 configuration = realm.getConfiguration();
        return Observable.create(new ObservableOnSubscribe<ObjectChange<E>>() {
            @Override
            public void subscribe(final ObservableEmitter<ObjectChange<E>> emitter) throws Exception {

                final t_2 threadRealm =
                        t_2.getInstance(configuration);

                modelCounts.get().increment(object);

                // The two-argument listener receives the change set with each update, and both are
                // wrapped together in one ObjectChange.
                final d0_2<E> listener = new d0_2<E>() {
                    @Override
                    public void a(E updated, o_2 changeset) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(new ObjectChange<>(updated, changeset));
                        }
                    }
                };

                c0_2.addChangeListener(object, listener);

                emitter.setDisposable(ym.c_2.b(new Runnable() {
                    @Override
                    public void run() {
                        c0_2.removeChangeListener(object, listener);
                        threadRealm.close();
                        modelCounts.get().decrement(object);
                    }
                }));

                emitter.onNext(new ObjectChange<E>(object, null));
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Every RealmObservableFactory equals every other, and hashCode returns the constant 37 to
        // stay consistent, since instances differ only in their per-thread counters.
        return o instanceof RealmObservableFactory;
    }

    @Override
    public int hashCode() {
        return 37;
    }

    /**
     * Simple identity map that maintains reference counts. Any values with a
     * count of zero are evicted from the cache.
     *
     * @param <K> key class.
     */
    private static class ReferenceCounter<K> {

        /**
         * IdentityHashMap counts by reference, so two objects that are equal but distinct keep
         * separate counts.
         */
        private final Map<K, Integer> counts = new IdentityHashMap<>();

        public void increment(final K object) {
            Integer count = counts.get(object);
            if (count == null) {
                counts.put(object, 1);
            } else {
                counts.put(object, count + 1);
            }
        }

        /**
         * Counts fall by one and the entry is removed at one, e.g. two subscriptions give 2, one
         * disposal leaves 1, the next removes the key, and a further decrement throws because no
         * entry remains.
         */
        public void decrement(final K object) {
            Integer count = counts.get(object);
            if (count == null) {
                throw new IllegalStateException("Object does not have any references: " + object);
            } else if (count > 1) {
                counts.put(object, count - 1);
            } else if (count == 1) {
                counts.remove(object);
            } else {
                throw new IllegalStateException("Invalid reference count: " + count);
            }
        }
    }

}
