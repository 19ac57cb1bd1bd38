/*
 * Shows one of six dialogs, chosen by a serialized "dialogType" argument: trial expired,
 * subscription info, subscription completed or failed, or a preview prompt. Callers use the static
 * show, which reuses any fragment already registered under the type's name and then assigns the
 * listener, source and screen type as plain fields. Tapping subscribe closes the dialog, shows a
 * blocking progress dialog, registers the source if there is one, and calls the subscription API.
 * It then refreshes the account and shows this fragment again with the completed or failed type.
 */
package jp.co.valvilio.magazine.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import account.AccountManager;

import app.api.response.SubscriptionResponse;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.InternalBrowserActivity;
import jp.co.valvilio.magazine.activity.SSOLoginActivity;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.view.CustomProgressDialog;

import retrofit.RetrofitError;

/**
 * Dialog for trial expired and subscription.
 */
public class SubscriptionDialogFragment extends DialogFragment {
    public enum DialogType {
        TRIAL_EXPIRED, SUBSCRIBE_COMPLETED, SUBSCRIBE_FAILED, SUBSCRIBE_INFO, PREVIEW_DIALOG, PREVIEW_DIALOG_IN_EXCEPTION
    }

    public enum ScreenType {
        LOGIN, VIEWER
    }

    public interface Listener {
        void onConfirmed();
    }

    /**
     * These four fields are assigned by show and are not stored in arguments; only the dialog type
     * is kept in the Bundle.
     */
    private Listener listener;
    private String sourceId;
    private String sourceName;
    private ScreenType screenType;

    /**
     * Dialog telling the user that the subscription is completed.
     *
     * @param builder the builder
     */
    private Dialog createSubscribeCompletedDialog(AlertDialog.Builder builder) {
        // OK reports confirmation to the listener; the alert dialog then dismisses itself.
        builder.setMessage(R.string.subscribe_completed);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyListener();
            }
        });

        return builder.create();
    }

    /**
     * Dialog telling the user that the subscription failed, with a link to the login page.
     *
     * @param builder the builder
     */
    private Dialog createSubscribeFailedDialog(AlertDialog.Builder builder) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_subscribe_failed, null);
        // Subscribe controls start enabled here, so the user can retry at once; the trial and info
        // dialogs pass false and wait for the terms check.
        bindSubscribeButtons(view, true);

        TextView linkText = (TextView) view.findViewById(R.id.link_text);
        // The string resource receives the login URL as a format argument and is then parsed as
        // HTML, so the URL becomes a link.
        linkText.setText(
                Html.fromHtml(
                        getString(R.string.subscribe_failed_dialog_message,
                                "https://reader.example/login")));
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(view);
        return builder.create();
    }

    /**
     * Create dialog showing subscription info and the subscribe button.
     *
     * @param builder the builder
     */
    private Dialog createSubscribeInfoDialog(AlertDialog.Builder builder) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_subscribe_info, null);
        bindSubscribeButtons(view, false);
        bindTermsControls(view);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Bind the terms of use link and the check that enables the subscribe controls
     *
     * @param view the container
     */
    private void bindTermsControls(View view) {

        final View subscribeButton = view.findViewById(R.id.subscribe);
        final View subscribeNotice = view.findViewById(R.id.subscribe_notice);
        final View subscribeContainer = view.findViewById(R.id.subscribe_container);

        final View termsOfUse = view.findViewById(R.id.terms_of_use);
        final ToggleButton termsCheck = (ToggleButton) view.findViewById(R.id.terms_of_use_check);

        // Tapping the terms text opens the terms page in the internal browser.
        termsOfUse.setOnClickListener(v -> openTermsOfUse(v));

        // Checking the toggle enables the subscribe button, notice and container together;
        // unchecking disables them again.
        termsCheck.setOnCheckedChangeListener(
                (buttonView, isChecked) -> setButtonsEnabled(subscribeButton, subscribeNotice, subscribeContainer,
                        buttonView, isChecked));
    }

    /**
     * Bind the detail text, close and login controls of the preview dialog
     *
     * @param view the controls
     */
    private void bindPreviewButtons(View view, boolean isFirst) {

        // Detail text with links
        TextView detailText = view.findViewById(isFirst ? R.id.detail_text_one : R.id.detail_text_two);
        // Required for taps on the links in the detail text to open them.
        detailText.setMovementMethod(LinkMovementMethod.getInstance());
        detailText.setVisibility(View.VISIBLE);

        // Close window
        LinearLayout closeWindow = view.findViewById(R.id.preview_close_window);
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Login button
        view.findViewById(R.id.preview_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, ends the current session through onLogout, then opens the SSO
                // login screen.
                dismiss();
                LoginManager.getInstance().onLogout();
                Navigator.getInstance().openActivity(getActivity(), SSOLoginActivity.class);
            }
        });

    }

    /**
     * Bind the subscribe and not-subscribe controls
     *
     * @param view    the controls
     * @param enabled the enabled
     */
    private void bindSubscribeButtons(View view, boolean enabled) {

        final View subscribeButton = view.findViewById(R.id.subscribe);
        final View subscribeNotice = view.findViewById(R.id.subscribe_notice);
        final View subscribeContainer = view.findViewById(R.id.subscribe_container);

        final View notSubscribe = view.findViewById(R.id.not_subscribe);

        // Captured while the fragment is attached: the subscribe click dismisses this fragment
        // first, and the asynchronous callbacks that follow still need an activity.
        final FragmentActivity activity = getActivity();

        subscribeButton.setEnabled(enabled);
        subscribeNotice.setEnabled(enabled);
        subscribeContainer.setEnabled(enabled);
        // Only the container gets the click handler; the button and notice share its enabled
        // state.
        subscribeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request, and the progress dialog cannot be
                // cancelled, so the user stays blocked until a result dialog replaces it.
                dismiss();

                final CustomProgressDialog progressDialog = new CustomProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.show();

                subscribeAndContinue(activity, progressDialog);
            }
        });

        notSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining counts as confirmation for the listener, just as OK does on the
                // completed dialog.
                notifyListener();
                dismiss();
            }
        });
    }

    /**
     * @param fragmentManager the manager
     * @param type            the type
     * @param listener        the call back
     */
    public static void show(
            FragmentManager fragmentManager,
            DialogType type,
            ScreenType screenType,
            String sourceId,
            String sourceName,
            Listener listener) {
        String key = type.name();
        // The type's name is the tag, so at most one fragment per type is added; a repeated call
        // updates the fields of the existing one.
        SubscriptionDialogFragment fragment = (SubscriptionDialogFragment) fragmentManager.findFragmentByTag(key);
        if (fragment == null) {
            Bundle arguments = new Bundle();
            // The type goes into arguments so that onCreateDialog can still read it when the
            // fragment is recreated.
            arguments.putSerializable("dialogType", type);
            fragment = new SubscriptionDialogFragment();
            fragment.setArguments(arguments);
        }

        fragment.listener = listener;
        fragment.sourceId = sourceId;
        fragment.sourceName = sourceName;
        fragment.setCancelable(type == DialogType.PREVIEW_DIALOG || type == DialogType.PREVIEW_DIALOG_IN_EXCEPTION);
        fragment.screenType = screenType;
        fragment.setCancelable(LoginManager.getInstance().isPreviewUser());

        // An already added fragment keeps its dialog and only receives the new fields.
        if (!fragment.isAdded()) {
            fragment.show(fragmentManager, key);
        }
    }

    private void subscribeAndContinue(final FragmentActivity activity, final CustomProgressDialog progressDialog) {

        // When there is a source, it is registered before subscribing; a registration failure
        // shows the failed dialog without calling the subscription API.
        if (hasSourceId()) {
            AccountManager.registerSource(sourceId, sourceName, new AccountManager.AuthCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    requestSubscription(activity, progressDialog);
                }

                @Override
                public void onFailure(Exception e) {
                    AppLogger.INSTANCE.logError(e);
                    progressDialog.dismiss();
                    SubscriptionDialogFragment.show(
                            activity.getSupportFragmentManager(),
                            DialogType.SUBSCRIBE_FAILED, screenType, sourceId, sourceName, listener);
                }
            });
        } else {
            requestSubscription(activity, progressDialog);
        }
    }

    private void showSubscribeResult(final FragmentActivity fragmentActivity,
                                     final CustomProgressDialog progressDialog,
                                     final DialogType type) {
        // When a source was registered, the account is refreshed before the result is shown; a
        // failed refresh is only logged, and the same result dialog still appears.
        if (hasSourceId()) {
            AccountManager.refreshAccount(new AccountManager.AuthCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    progressDialog.dismiss();
                    SubscriptionDialogFragment.show(fragmentActivity.getSupportFragmentManager(), type,
                            screenType, sourceId, sourceName, listener);
                }

                @Override
                public void onFailure(Exception e) {
                    AppLogger.INSTANCE.logError(e);
                    progressDialog.dismiss();
                    SubscriptionDialogFragment.show(fragmentActivity.getSupportFragmentManager(),
                            type, screenType, sourceId, sourceName, listener);
                }
            });
        } else {
            progressDialog.dismiss();
            // Without a source there is nothing to refresh, so the result is shown at once.
            show(fragmentActivity.getSupportFragmentManager(), type, screenType, sourceId, sourceName, listener);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onConfirmed();
        }
    }

    private void requestSubscription(final FragmentActivity activity, final CustomProgressDialog progressDialog) {
        // Every callback goes through showSubscribeResult; a request error and a token failure
        // both map to SUBSCRIBE_FAILED.
        RingApi.getInstance().subscribe(new RaeApi.RequestCallback<SubscriptionResponse>() {
            @Override
            public void onFailed(RetrofitError error) {
                AppLogger.INSTANCE.logError(error);
                showSubscribeResult(activity, progressDialog, DialogType.SUBSCRIBE_FAILED);
            }

            @Override
            public void onTokenRetrievalFailed(Exception e) {
                AppLogger.INSTANCE.logError(e);
                showSubscribeResult(activity, progressDialog, DialogType.SUBSCRIBE_FAILED);
            }

            @Override
            public void onSucceeded(SubscriptionResponse ironManFeed) {
                showSubscribeResult(activity, progressDialog, DialogType.SUBSCRIBE_COMPLETED);
            }
        });
    }

    private boolean hasSourceId() {
        // Only null counts as absent; an empty id still triggers registration and the account
        // refresh.
        return sourceId != null;
    }

    /**
     * Open terms of use page
     */
    private void openTermsOfUse(View v) {
        Intent intent = InternalBrowserActivity.createIntent(getContext(), InternalBrowserActivity.PageType.TERMS_OF_USE);
        startActivity(intent);
    }

    /**
     * Create the preview dialog; isFirst picks which detail text is shown
     */
    private Dialog createPreviewDialog(AlertDialog.Builder builder, boolean isFirst) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_preview, null);
        bindPreviewButtons(view, isFirst);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Create a dialog with this fragment according to type
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.CommonDialogTheme);

        // Read from arguments rather than a field, so the type is known even after recreation.
        DialogType type = (DialogType) getArguments().getSerializable("dialogType");

        // Each type builds its own layout; both preview types share one layout and differ only in
        // which detail text is shown.
        switch (type) {
            case TRIAL_EXPIRED:
                return createTrialExpiredDialog(builder);
            case SUBSCRIBE_COMPLETED:
                return createSubscribeCompletedDialog(builder);
            case SUBSCRIBE_FAILED:
                return createSubscribeFailedDialog(builder);
            case SUBSCRIBE_INFO:
                return createSubscribeInfoDialog(builder);
            case PREVIEW_DIALOG:
                return createPreviewDialog(builder, true);
            case PREVIEW_DIALOG_IN_EXCEPTION:
                return createPreviewDialog(builder, false);
            default:
                AppLogger.INSTANCE.logMessage("invalid type");
                return null;
        }
    }

    /**
     * Trial expired dialog with the subscribe and terms of use controls.
     *
     * @param builder the builder
     */
    private Dialog createTrialExpiredDialog(AlertDialog.Builder builder) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_trial_expired, null);
        // Subscribe controls stay disabled until bindTermsControls sees the terms toggle checked.
        bindSubscribeButtons(view, false);
        bindTermsControls(view);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Sets one enabled state on all three subscribe views at once.
     */
    private static void setButtonsEnabled(View first, View second, View third,
                                          CompoundButton errorButton, boolean enabled) {
        first.setEnabled(enabled);
        second.setEnabled(enabled);
        third.setEnabled(enabled);
    }
}
