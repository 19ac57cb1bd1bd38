package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the string resources that the kiosk store screens name (values/p19.xml).
 */
public final class Strings {
    public static final int storeUnavailable = R.string.storeUnavailable;
    public static final int purchaseChoiceTitle = R.string.purchaseChoiceTitle;
    public static final int purchaseChoiceMessage = R.string.purchaseChoiceMessage;
    public static final int purchaseChoiceAccount = R.string.purchaseChoiceAccount;
    public static final int purchaseChoiceStore = R.string.purchaseChoiceStore;

    private Strings() {
    }
}
