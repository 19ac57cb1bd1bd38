package com.ralvavan.dp.kioskkit.model.comparator;

import java.text.Collator;
import java.util.Comparator;

public class ComparatorUtil
{

    /**
     * Shared, mutable collator; any caller changing its strength affects every user of this class.
     */
    public static final Collator collator = Collator.getInstance();
    static {
        // PRIMARY strength ignores accents and case, so "e", "E" and "é" compare as equal.
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * This method aggregates all the comparators into one, it allows you to sort elements using first comparator then
     * second if contextual
     *
     * @param comparator
     *            all the comparators n
     * @return an aggregated comparator
     */
    public static <T> Comparator<T> getComparator(final Comparator<T>... comparator)
    {
        // The array is captured, not copied, so later writes to it change this comparator's
        // behaviour.
        return new Comparator<T>()
        {
            @Override
            public int compare(T lhs, T rhs)
            {
                // Comparators are consulted in array order; a later one only breaks ties left by
                // all earlier ones.
                for (Comparator<T> current : comparator)
                {
                    int result = current.compare(lhs, rhs);
                    if (result != 0)
                    {
                        return result;
                    }
                }

                // With no comparators every pair compares equal, so a stable sort keeps the input
                // order.
                return 0;
            }
        };
    }

    /**
     * This method aggregates all the comparators into one, it allows you to sort elements using first comparator then
     * second if contextual.
     *
     * @param comparatorCriterias
     * @return an aggregated {@link Comparator}
     */
    public static <T> Comparator<T> getComparator(final ComparatorCriteria<T>... comparatorCriterias) {

        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                for (ComparatorCriteria<T> current : comparatorCriterias) {

                    int result;
                    if (current.isAscending()) {
                        result = current.getComparator().compare(lhs, rhs);
                    } else {
                        // Swapping the arguments reverses the order without negating, which avoids
                        // overflow when a comparator returns Integer.MIN_VALUE.
                        result = current.getComparator().compare(rhs, lhs);
                    }

                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            }
        };
    }

    /**
     * Build a new {@link Comparator} with inverse order.
     *
     * @param comparator
     *            The {@link Comparator} to reverse.
     * @return The reversed {@link Comparator}.
     */
    public static <T> Comparator<T> descendingOrder(final Comparator<T> comparator)
    {
        return new Comparator<T>()
        {

            @Override
            public int compare(T lhs, T rhs)
            {
                // Negation overflows for Integer.MIN_VALUE: -1 * MIN_VALUE is still MIN_VALUE, so
                // that result is not reversed.
                return comparator.compare(lhs, rhs) * -1;
            }
        };
    }

}
