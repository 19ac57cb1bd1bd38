/*
 * Shows a read-only summary of the category and inquiry text passed in through the arguments, and
 * lets the user go back or send. Sending calls UserInquiryService.sendInquiry inside a
 * BackgroundTask2 and then tells the host through Listener.onConfirm. The fragment must be built
 * with newInstance, because onCreateView reads the "category" and "inquiryText" argument keys.
 * setListener must be called before the send button is tapped.
 */
package jp.co.valvilio.magazine.fragment.userinquiry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import service.UserInquiryService;
import background.BackgroundTask2;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.UserInquiryActivity.Category;

public class UserInquiryConfirmFragment extends Fragment {

    /**
     * Null until setListener is called. The send handler calls it without a null check.
     */
    Listener listener;

    /**
     * The bundle keys must match the ones read in onCreateView. Arguments are kept when the
     * fragment is recreated, so the values survive a configuration change.
     */
    public static UserInquiryConfirmFragment newInstance(Category category, String inquiryText) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("category", category);
        arguments.putString("inquiryText", inquiryText);

        UserInquiryConfirmFragment fragment = new UserInquiryConfirmFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_inquiry_confirm, container, false);

        // Declared final because the send listener's anonymous background task captures it.
        final Category category = (Category) getArguments().getSerializable("category");
        String categoryText = getString(category.stringRes);
        final String inquiryText = getArguments().getString("inquiryText");

        TextView categoryTextView = (TextView) view.findViewById(R.id.user_inquiry_category);
        // The format string user_inquiry_category receives the localized category name as its
        // argument.
        categoryTextView.setText(getString(R.string.user_inquiry_category, categoryText));

        TextView inquiryTextView = (TextView) view.findViewById(R.id.user_inquiry_text);
        inquiryTextView.setText(inquiryText);

        Button backButton = (Button) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button returns to the input screen.
                getFragmentManager().popBackStack();
            }
        });

        Button sendButton = (Button) view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send the inquiry off the main thread
                new BackgroundTask2() {
                    @Override
                    protected void doInBackground() {
                        UserInquiryService userInquiryService = UserInquiryService.getInstance();
                        // The category's key is sent, not its displayed label.
                        userInquiryService.sendInquiry(inquiryText, category.key);
                    }
                }.execute(new Void[0]);

                // Called right after the task is started. It does not wait for doInBackground to
                // finish.
                listener.onConfirm();
            }
        });

        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onConfirm();
    }
}
