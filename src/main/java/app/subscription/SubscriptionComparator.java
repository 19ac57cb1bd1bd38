/*
 * Orders subscription products by billing interval, shortest first: week, month, two, three and
 * six months, year, season. compare asks compareInterval whether the left product is strictly
 * shorter. If it is not, compare asks the reverse question and negates the answer, so the
 * one-sided helper yields -1, 1 or 0. Intervals are matched against localized resource strings and
 * also against fixed English labels. Unrecognized intervals and equal ones compare as 0.
 */
package app.subscription;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Product;

import app.resources.StringRes;

import java.util.Comparator;

public class SubscriptionComparator implements Comparator<Product> {

	private Context context;
    private SortMode sortMode;

    public SubscriptionComparator(Context context, SortMode sortMode) {
		this.context = context;
        this.sortMode = sortMode;
    }

    /**
     * Returns -1 only when p1's interval ranks strictly before p2's, and 0 otherwise; it never
     * returns 1. The resource strings are looked up again on every comparison.
     */
    private int compareInterval(Product p1, Product p2) {

        String oneWeek = context.getResources().getString(StringRes.intervalOneWeek);
        String oneMonth = context.getResources().getString(StringRes.intervalOneMonth);
        String twoMonths = context.getResources().getString(StringRes.intervalTwoMonths);
        String threeMonths = context.getResources().getString(StringRes.intervalThreeMonths);
        String sixMonths = context.getResources().getString(StringRes.intervalSixMonths);
        String oneYear = context.getResources().getString(StringRes.intervalOneYear);
        String oneSeason = context.getResources().getString(StringRes.intervalOneSeason);

        // Both intervals must be non-null, because equals is called on them directly.
        String id1 = p1.getSubscriptionInterval();
        String id2 = p2.getSubscriptionInterval();

        if (id1.equals(oneWeek)) {
            if (id2.equals(oneMonth) || id2.equals(twoMonths)
                    || id2.equals(threeMonths) || id2.equals(sixMonths)
                    || id2.equals(oneYear) || id2.equals(oneSeason)) {
                return -1;
            }
        }
        if (id1.equals(oneMonth)) {
            if (id2.equals(twoMonths) || id2.equals(threeMonths)
                    || id2.equals(sixMonths) || id2.equals(oneYear)
                    || id2.equals(oneSeason)) {
                return -1;
            }
        }
        if (id1.equals(twoMonths)) {
            if (id2.equals(threeMonths) || id2.equals(sixMonths)
                    || id2.equals(oneYear) || id2.equals(oneSeason)) {
                return -1;
            }
        }
        if (id1.equals(threeMonths)) {
            if (id2.equals(sixMonths) || id2.equals(oneYear)
                    || id2.equals(oneSeason)) {
                return -1;
            }
        }
        if (id1.equals(sixMonths)) {
            if (id2.equals(oneYear) || id2.equals(oneSeason)) {
                return -1;
            }
        }
        if (id1.equals(oneYear)) {
            if (id2.equals(oneSeason)) {
                return -1;
            }
        }
        // The same ranking is repeated for fixed English labels, with "7 days" as the week entry;
        // a pair ranks if either set of labels ranks it.
        if (id1.equals("7 days")) {
            if (id2.equals("1 month") || id2.equals("2 months")
                    || id2.equals("3 months") || id2.equals("6 months")
                    || id2.equals("1 year") || id2.equals("1 season"))
                return -1;
        }
        if (id1.equals("1 month")) {
            if (id2.equals("2 months") || id2.equals("3 months")
                    || id2.equals("6 months") || id2.equals("1 year")
                    || id2.equals("1 season"))
                return -1;
        }
        if (id1.equals("2 months")) {
            if (id2.equals("3 months") || id2.equals("6 months")
                    || id2.equals("1 year") || id2.equals("1 season"))
                return -1;
        }
        if (id1.equals("3 months")) {
            if (id2.equals("6 months") || id2.equals("1 year")
                    || id2.equals("1 season"))
                return -1;
        }
        if (id1.equals("6 months")) {
            if (id2.equals("1 year") || id2.equals("1 season"))
                return -1;
        }
        if (id1.equals("1 year")) {
            if (id2.equals("1 season"))
                return -1;
        }
        // Equal, unknown or reversed pairs all fall through to 0.
        return 0;
    }

    @Override
    public int compare(Product lhs, Product rhs) {
        switch (sortMode) {
            case INTERVAL:
                int result = compareInterval(lhs, rhs);
                // E.g. lhs "1 year" and rhs "1 month": the first call gives 0 and the reversed
                // call gives -1, so 1 is returned.
                return result != 0 ? result : -compareInterval(rhs, lhs);
            // Any other mode leaves all products equal.
            default:
                return 0;
        }
    }
}
