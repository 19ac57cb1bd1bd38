/*
 * Builds a themed alert dialog whose title, message, button labels and button actions come from
 * fields that callers fill through chained setters before the dialog is shown. onCreateDialog
 * reads those fields once, adding a button only when its label is non-empty and wiring its
 * Runnable to the click. onStart makes links clickable when an HTML message was given, and
 * onCancel and onDismiss forward to optional listeners after the fragment's own handling. The
 * fields are not written to a Bundle, so the configuration survives a configuration change only
 * through setRetainInstance in onCreate.
 */
package jp.co.valvilio.magazine.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.valvilio.magazine.R;

/**
 * A common dialog for showing simple titled message with OK,Cancel,Neutral buttons
 */
public class CommonMessageDialog extends DialogFragment {

    private String title;
    private String message;
    private Spanned htmlMessage;
    private String positiveLabel;
    private String negativeLabel;
    private String neutralLabel;
    private Runnable positiveAction;
    private Runnable negativeAction;
    private Runnable neutralAction;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Passed to setRetainInstance in onCreate; while true, the same instance and all fields above
     * outlive an activity recreation.
     */
    private boolean retainState = true;

    @Override
    public void onCancel(DialogInterface dialog) {
        // The fragment's own cancel handling runs first, then the optional listener.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen in onCreate, before the fragment is torn down on rotation, or the labels and
        // actions set through the setters would be lost with the instance.
        setRetainInstance(retainState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommonDialogTheme);

        if (!TextUtils.isEmpty(positiveLabel)) {
            // A null listener still yields a button; clicking it only dismisses the dialog,
            // because alert dialog buttons dismiss by default.
            DialogInterface.OnClickListener listener = null;
            if (positiveAction != null) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveAction.run();
                    }
                };
            }
            builder.setPositiveButton(positiveLabel, listener);
        }

        if (!TextUtils.isEmpty(negativeLabel)) {
            DialogInterface.OnClickListener listener = null;
            if (negativeAction != null) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        negativeAction.run();
                    }
                };
            }
            builder.setNegativeButton(negativeLabel, listener);
        }

        if (!TextUtils.isEmpty(neutralLabel)) {
            DialogInterface.OnClickListener listener = null;
            if (neutralAction != null) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        neutralAction.run();
                    }
                };
            }
            builder.setNeutralButton(neutralLabel, listener);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // Applied after the plain message, so the HTML text wins when both are set; with
        // setMessage("a") and setHtmlMessage("<b>b</b>"), only a bold "b" is shown.
        if (!TextUtils.isEmpty(htmlMessage)) {
            builder.setMessage(htmlMessage);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // Uses the fragment's own cancelable flag for both the back key and taps outside the
        // dialog.
        builder.setCancelable(isCancelable());

        Dialog dialog = builder.create();
        // Must be set on the created dialog, because the builder has no option for outside
        // touches.
        dialog.setCanceledOnTouchOutside(isCancelable());
        return dialog;
    }

    /**
     * Keeps a retained dialog from being dismissed when its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // With no dismiss message, tearing down the view of a retained fragment does not
            // trigger onDismiss, so the fragment is not removed and its dialog can be reattached.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has just shown the dialog, so the message TextView now exists; before show
        // it could not be found.
        if (!TextUtils.isEmpty(htmlMessage)) {
            TextView messageView = (TextView) getDialog().findViewById(android.R.id.message);
            // Without a movement method the spans from Html.fromHtml render as links but do not
            // respond to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Set a html to set with a hyperlink
     *
     * @param htmlMessage
     * @return this dialog
     */
    public CommonMessageDialog setHtmlMessage(String htmlMessage) {
        // The HTML is parsed here, once; onCreateDialog and onStart reuse the parsed Spanned.
        this.htmlMessage = Html.fromHtml(htmlMessage);
        return this;
    }

    public CommonMessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonMessageDialog setNegativeAction(Runnable negativeAction) {
        this.negativeAction = negativeAction;
        return this;
    }

    public CommonMessageDialog setNegativeLabel(String negativeLabel) {
        this.negativeLabel = negativeLabel;
        return this;
    }

    public CommonMessageDialog setPositiveAction(Runnable positiveAction) {
        this.positiveAction = positiveAction;
        return this;
    }

    public CommonMessageDialog setPositiveLabel(String positiveLabel) {
        this.positiveLabel = positiveLabel;
        return this;
    }

    public CommonMessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
