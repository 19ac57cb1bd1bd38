package jp.co.valvilio.magazine.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.userinquiry.UserInquiryConfirmFragment;
import jp.co.valvilio.magazine.fragment.userinquiry.UserInquiryInputFragment;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.UiUtil;

/**
 * Two-step user inquiry form. The input fragment is shown first; on submit, a confirm fragment
 * built from the chosen category and text replaces it on the back stack, and confirming shows a
 * thanks dialog through UiUtil. Fragments are looked up by tag so restored ones are reused, and
 * their listeners are set again on every onCreate. Pressing back on the input screen with text
 * typed asks for confirmation before closing.
 */
public class UserInquiryActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_inquiry);

        // init the toolbar
        setupToolbar();
        setToolbarTitle(getString(R.string.user_inquiry), true);
        trackInquiryScreen();

        // Always runs first, so inputFragment is set before onKeyDown reads it.
        showInputFragment();
        if (getSupportFragmentManager().findFragmentByTag("UserInquiryConfirmFragment") != null) {
            // A restored confirm fragment is reused, so only its listener is set again.
            showConfirmFragment(null, null);
        }
    }

    private void showInputFragment() {
        String tag = "UserInquiryInputFragment";
        inputFragment = (UserInquiryInputFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (inputFragment == null) {
            inputFragment = new UserInquiryInputFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.user_inquiry_fragment, inputFragment, tag)
                    .commit();
        }
        //set listener
        inputFragment.setListener(new UserInquiryInputFragment.Listener() {
            @Override
            public void onSubmit(Category category, String text) {
                showConfirmFragment(category, text);
            }
        });
    }

    private UserInquiryInputFragment inputFragment;

    /**
     * An existing confirm fragment found by tag is kept, and the category and text passed here are
     * ignored; this is why the restore path can pass null. Otherwise a new one replaces the input
     * fragment and is put on the back stack, so back returns to the input.
     */
    private void showConfirmFragment(final Category category, String text) {

        String tag = "UserInquiryConfirmFragment";
        UserInquiryConfirmFragment confirmFragment = (UserInquiryConfirmFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (confirmFragment == null) {
            confirmFragment = UserInquiryConfirmFragment.newInstance(category, text);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.user_inquiry_fragment, confirmFragment, tag)
                    .addToBackStack(null)
                    .commit();
        }
        confirmFragment.setListener(new UserInquiryConfirmFragment.Listener() {
            @Override
            public void onConfirm() {
                showThanksMessage();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the confirm fragment has replaced it, the input fragment is not resumed, so back
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserInquiryInputFragment f = inputFragment;
            if (f.isResumed() && !f.isInquiryTextEmpty()) {
                showCloseConfirm();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Category of a user inquiry
     */
    public enum Category {
        DEFAULT(R.string.select_user_inquiry_category, "default", UserInquiryCategory.DEFAULT),
        TITLE(R.string.about_title, "title", UserInquiryCategory.TITLE),
        SUBSCRIPTION(R.string.about_subscription, "subscription", UserInquiryCategory.SUBSCRIPTION),
        FEATURE(R.string.about_feature, "feature", UserInquiryCategory.FEATURE),
        UI(R.string.about_ui, "ui", UserInquiryCategory.UI),
        ERROR(R.string.about_error, "error", UserInquiryCategory.ERROR),
        OTHERS(R.string.about_others, "others", UserInquiryCategory.OTHERS);

        public int stringRes;
        public String key;
        public UserInquiryCategory userInquiryCategory;

        Category(int stringRes, String key, UserInquiryCategory category) {
            this.stringRes = stringRes;
            this.key = key;
            this.userInquiryCategory = category;
        }
    }

    /**
     * User Inquiry Categories
     */
    public enum UserInquiryCategory {
        DEFAULT("default"),
        TITLE("title"),
        SUBSCRIPTION("subscription"),
        FEATURE("feature"),
        UI("ui"),
        ERROR("error"),
        OTHERS("others");

        public String id;

        UserInquiryCategory(String id) {
            this.id = id;
        }
    }

    /**
     * Tracking
     */
    private void trackInquiryScreen() {
        MagazineAnalytics.INSTANCE.trackInquiryView();
    }

    /**
     * input screen: show confirm dialog when the key back was pressed.
     */

    private void showCloseConfirm() {
        UiUtil.getInstance().showFinishActivityDialog(this, R.string.user_inquiry_close_confirm, true);
    }

    /**
     * show Thanks dialog
     */
    private void showThanksMessage() {
        UiUtil.getInstance().showFinishActivityDialog(this, R.string.thanks_for_user_inquiry, false);
    }
}
