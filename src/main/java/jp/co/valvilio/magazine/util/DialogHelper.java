package jp.co.valvilio.magazine.util;

import androidx.fragment.app.FragmentManager;

import jp.co.valvilio.magazine.fragment.dialog.GoToSubscriptionDialogFragment;
import jp.co.valvilio.magazine.fragment.dialog.SubscriptionDialogFragment;

/**
 * Shows the app's shared dialogs.
 */
public class DialogHelper {
    private static final DialogHelper instance = new DialogHelper();

    public static DialogHelper getInstance() {
        return instance;
    }

    /**
     * The dialog that sends a user without a subscription to the subscription page.
     */
    public void show(FragmentManager fragmentManager) {
        new GoToSubscriptionDialogFragment().show(fragmentManager, GoToSubscriptionDialogFragment.class.getSimpleName());
    }

    /**
     * The dialog that tells a preview user that the entry needs a member login.
     */
    public void showLoginRequired(FragmentManager fragmentManager) {
        SubscriptionDialogFragment.show(fragmentManager, SubscriptionDialogFragment.DialogType.PREVIEW_DIALOG,
                SubscriptionDialogFragment.ScreenType.LOGIN, null, null, null);
    }
}
