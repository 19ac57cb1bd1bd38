/*
 * Collects the category and free text for an inquiry and hands them to Listener.onSubmit. Tapping
 * the selector opens UserInquiryCategorySelectFragment with this fragment as target. The choice
 * comes back through onItemSelected, which stores it, shows its label and hides the header. The
 * current category is saved in onSaveInstanceState and restored in onCreate, so it survives
 * recreation. The confirm button checks that a non-default category is chosen and the text is
 * non-empty. Otherwise it shows the combined error messages.
 */
package jp.co.valvilio.magazine.fragment.userinquiry;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.UserInquiryActivity.Category;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.SelectDialogFragment;
import jp.co.valvilio.magazine.util.UiUtil;

public class UserInquiryInputFragment extends Fragment implements
    SelectDialogFragment.Listener<Category> {

    private Listener listener;
    /**
     * DEFAULT means no category has been chosen yet, and the confirm check rejects it.
     */
    private Category category = Category.DEFAULT;

    private View header;
    private TextView selectText;
    private EditText inquiryText;

    /**
     * Joins messages with an HTML line break, and only when the existing message is non-empty.
     * Example: "" plus message A gives "A". "A" plus message B then gives "A<br>B".
     */
    private String appendMessage(String currentMessage, int messageRes) {
        String newLine = "";
        String messageAppended = "";
        if (!currentMessage.isEmpty()) {
            newLine = "<br>";
        }

        messageAppended += currentMessage;
        messageAppended += newLine;
        messageAppended += getString(messageRes);

        return messageAppended;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This key must match the one written in onSaveInstanceState. On a first launch, the field
        // keeps DEFAULT.
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("currentCategory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_inquiry_input, container, false);
        header = view.findViewById(R.id.user_inquiry_header);
        selectText = (TextView) view.findViewById(R.id.select_text);
        inquiryText = (EditText) view.findViewById(R.id.inquiry_text);

        TextView headerTitle = (TextView) view.findViewById(R.id.user_inquiry_header_title);
        // Html.fromHtml turns the formatted header string into styled text. LinkMovementMethod
        // makes any links in it respond to taps.
        headerTitle.setMovementMethod(LinkMovementMethod.getInstance());
        headerTitle.setText(Html.fromHtml(
            getString(R.string.user_inquiry_header_title, "https://faq.example/s/ask")));

        View selectView = view.findViewById(R.id.select_view);
        selectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this fragment as target, because it implements the select dialog's
                // listener and receives the choice in onItemSelected.
                UserInquiryCategorySelectFragment
                    .showCategorySelect(UserInquiryInputFragment.this, getFragmentManager(),
                        category);
            }
        });

        inquiryText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the text field hides the header and opens the keyboard. Losing focus
                // closes the keyboard.
                if (hasFocus) {
                    hideHeader();
                    UiUtil.getInstance().showKeyboard(inquiryText);
                } else {
                    UiUtil.getInstance().hideKeyboard(inquiryText);
                }
            }
        });

        Button button = (Button) view.findViewById(R.id.confirm_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks run independently, so both errors can be shown together in one
                // message.
                String errorMessage = "";
                if (isDefaultCategory(category)) {
                    errorMessage = appendMessage(errorMessage, RemException.Type.CATEGORY_DEFAULT.errorMessage.stringRes);
                }
                if (isInquiryTextEmpty()) {
                    errorMessage = appendMessage(errorMessage, RemException.Type.EMPTY_INQUIRY_TEXT.errorMessage.stringRes);
                }

                if (errorMessage.isEmpty()) {
                    // Clearing focus first fires the focus listener, which hides the keyboard
                    // before the listener moves on.
                    inquiryText.clearFocus();
                    listener.onSubmit(category, inquiryText.getText().toString());
                } else {
                    showError(errorMessage);
                }
            }
        });

        // Rebuilds the view state from the field, for example after recreation. The header stays
        // hidden once a category has been chosen.
        showCategory(category);
        if (!isDefaultCategory(category)) {
            hideHeader();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currentCategory", category);
    }

    @Override
    public void onItemSelected(Category category) {
        this.category = category;
        showCategory(category);
        hideHeader();
    }

    private void showError(final String errorMessage) {
        UiUtil.getInstance().showError(getActivity(), errorMessage);
    }

    private void hideHeader() {
        header.setVisibility(View.GONE);
    }

    private boolean isDefaultCategory(Category category) {
        return category == Category.DEFAULT;
    }

    private void showCategory(Category category) {
        selectText.setText(category.stringRes);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * No trimming is done, so text made only of spaces counts as non-empty. This can only be
     * called after onCreateView has assigned inquiryText.
     */
    public boolean isInquiryTextEmpty() {
        return inquiryText.getText().toString().isEmpty();
    }

    public interface Listener {
        void onSubmit(Category category, String inquiryText);
    }
}
