/*
 * Shows a retained, title-less dialog that covers the screen with a progress bar and a cancel
 * button, blocking other interaction. newInstance stores the click listener, which both the cancel
 * button and the back key call. setProgress animates the bar once onCreateView has created it. If
 * the fragment resumes without a listener, for example when it was created without newInstance, it
 * dismisses itself.
 */
package jp.co.valvilio.magazine.fragment.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import jp.co.valvilio.magazine.R;

/**
 * Prevent user from interact with UI
 */
public class FullScreenProgressDialogFragment extends DialogFragment {
    /**
     * Kept only as an instance field, so it survives a configuration change solely because the
     * fragment is retained.
     */
    private View.OnClickListener cancelListener;
    private ProgressBar progressBar;

    /**
     * factory method
     *
     * @param cancelListener
     */
    public static FullScreenProgressDialogFragment newInstance(View.OnClickListener cancelListener) {
        FullScreenProgressDialogFragment fragment = new FullScreenProgressDialogFragment();
        // Without retention the listener would be null after rotation, and onResume would dismiss
        // the dialog.
        fragment.setRetainInstance(true);

        fragment.cancelListener = cancelListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title area must be removed before the content view is attached, which DialogFragment
        // does later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_full_screen_progress, container, false);

        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelListener);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and the up event of the back key are consumed, so the dialog's
                // default cancel never runs; the listener fires only on up, once per press.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // The listener receives a null view here, so it must not depend on its
                        // argument.
                        FullScreenProgressDialogFragment.this.cancelListener.onClick(null);
                    }
                    return true;
                }
                return false;
            }
        });

        // Focus
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        return view;
    }

    /**
     * Dismiss the dialog when it is resumed without a cancel listener
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cancelListener == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Animate the progress bar to the given value.
     *
     * @param progress The current progress, or index in this case
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            // Animates from the bar's current value to the new one over 500 ms; a call made before
            // onCreateView has set progressBar is ignored.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress);
            objectAnimator.setDuration(500);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.start();
        }
    }
}
