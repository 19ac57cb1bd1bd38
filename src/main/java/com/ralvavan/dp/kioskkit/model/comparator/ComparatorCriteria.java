package com.ralvavan.dp.kioskkit.model.comparator;

import java.util.Comparator;

/**
 * Object used to create an aggregated {@link java.util.Comparator}.<br/>
 * Describe the comparison to perform and how to perform it(ascending or not).
 */
public class ComparatorCriteria<T>
{
    /**
     * Both fields are mutable through the chained setters, so a comparator built from this
     * criteria sees later changes on its next compare call.
     */
    private Comparator<T> _comparator;
    private boolean _isAscending;

    /**
     * Construct a default comparation criterio with ascending order.
     * @param comparator The {@link Comparator} used to compare to elements.
     */
    public ComparatorCriteria(final Comparator<T> comparator)
    {
        _comparator = comparator;
        // Ascending means the wrapped comparator's own order is used unchanged.
        _isAscending = true;
    }

    /**
     * Construct a comparation criterio.
     * @param comparator The {@link Comparator} used to compare to elements.
     * @param isAscending The ordering type.
     */
    public ComparatorCriteria(final Comparator<T> comparator, final boolean isAscending)
    {
        _comparator = comparator;
        _isAscending = isAscending;
    }

    /**
     * Get the {@link Comparator} for this comparation criteria.
     * @return the {@link Comparator}.
     */
    public Comparator<T> getComparator()
    {
        return _comparator;
    }

    /**
     * Get the ordering for this comparaison criteria.
     * @return A boolean, true if ascending, false if descending.
     */
    public boolean isAscending()
    {
        return _isAscending;
    }

    /**
     * Set the {@link Comparator} for this comparation criterio.
     * @param comparator The {@link Comparator} to set.
     * @return This {@link ComparatorCriteria} object.
     */
    public ComparatorCriteria<T> setComparator(final Comparator<T> comparator)
    {
        // Passing null is not checked here; the aggregated comparator will fail with a
        // NullPointerException when it reaches this criteria.
        _comparator = comparator;
        return this;
    }

    /**
     * Set the ordering for this comparation criteria.
     * @param isAscending A boolean: true for ascending order, false for descending order.
     * @return This {@link ComparatorCriteria} object.
     */
    public ComparatorCriteria<T> setIsAscending(final boolean isAscending)
    {
        // Descending is applied by swapping the arguments, not by negating the result.
        _isAscending = isAscending;
        return this;
    }
}
