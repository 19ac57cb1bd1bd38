/*
 * Tests that SubscriptionComparator in INTERVAL mode orders products by their subscription
 * interval text, shortest first, and returns exactly -1, 1 or 0. Each product carries only an
 * interval string.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.dp.kioskkit.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionComparatorTest {

    private static Product product(String interval) {
        Product product = new Product();
        product.setSubscriptionInterval(interval);
        return product;
    }

    @Test
    public void sortsSubscriptionsFromTheShortestInterval() {
        SubscriptionComparator comparator =
                new SubscriptionComparator(RuntimeEnvironment.getApplication(), SortMode.INTERVAL);
        Product year = product("1 year");
        Product week = product("1 week");
        Product threeMonths = product("3 months");
        // The assertions fix the exact values -1 and 1, not just the sign of the result.
        assertEquals(-1, comparator.compare(week, year));
        // The other way round ranks the later one after.
        assertEquals(1, comparator.compare(year, week));
        // The fixed labels of the second pass.
        assertEquals(-1, comparator.compare(product("7 days"), product("1 month")));
        // When one interval text is not recognised, the comparator is expected to treat the two
        // products as equal.
        assertEquals(0, comparator.compare(product("unknown"), threeMonths));
    }
}
