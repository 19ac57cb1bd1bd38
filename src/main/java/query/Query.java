package query;

/**
 * A condition on objects of type O, as the query classes and indexes test it.
 *
 * @param <O> The class that this query operates against.
 */
public interface Query<O> {

    /**
     * Tells whether the object satisfies this query.
     */
    boolean matches(O object);
}
