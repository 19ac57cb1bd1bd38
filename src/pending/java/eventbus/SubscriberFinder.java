package eventbus;

import java.util.Map;
import java.util.Set;

/**
 * Package-private, so only code in eventbus can supply a finder. DEFAULT passes both lookups to
 * AnnotatedFinder's static methods and keeps no state of its own.
 */
interface SubscriberFinder {

    /**
     * Default implementation backed by {@link AnnotatedFinder}.
     */
    SubscriberFinder DEFAULT = new SubscriberFinder() {
        @Override
        public Map<Class<?>, Set<SubscriberMethod>> findSubscribers(Object object) {
            return AnnotatedFinder.findAllSubscribers(object);
        }

        @Override
        public Map<Class<?>, ProducerMethod> findProducers(Object object) {
            return AnnotatedFinder.findAllProducers(object);
        }
    };

    /**
     * Finds the subscriber methods of the given object, grouped by event type.
     */
    Map<Class<?>, Set<SubscriberMethod>> findSubscribers(Object object);

    /**
     * Finds the producer methods of the given object, keyed by event type.
     */
    Map<Class<?>, ProducerMethod> findProducers(Object object);
}
