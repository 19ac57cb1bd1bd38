/*
 * Dialog that listens to a login manager for the current user, shows progress in a status line and
 * reports the outcome to a callback. The callback comes from the builder, else the target
 * fragment, else the host context. Attaching throws if none is found, and a missing user id or an
 * unavailable manager cancels right away. Listening starts in onResume and stops in onPause, and
 * both reset the status to idle. Temporary messages go through a StatusHandler, which posts a
 * delayed reset to idle on the main thread.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import authentication.LoginManager;
import login.AppServices;
import login.ColorIds;
import login.DrawableIds;
import login.IdRes;
import login.LayoutIds;
import login.StringIds;

public class StatusDialogFragment extends DialogFragment implements LoginManager.Listener {
  /**
   * Read from the user session in bindCallback and passed to startListening on each resume.
   */
  private String userId;
  private LoginManager loginManager;

  /**
   * Null until the builder sets it or bindCallback finds one. Every outcome method dereferences it
   * without a check.
   */
  @Nullable
  private Callback callback;
  /**
   * Assigned in onCreateDialog. Status updates must therefore come after the dialog view exists.
   */
  private TextView messageView;
  private StatusHandler statusHandler;

  /**
   * When the fragment is detached, getContext is null and the colour change is skipped.
   */
  private void setStatusColor(@ColorRes int statusColor) {
    Context context = getContext();
    if (context != null) {
      messageView.setTextColor(ContextCompat.getColor(context, statusColor));
    }
  }

  /**
   * The callback is told first, then the dialog is dismissed.
   */
  final void cancelAndDismiss() {
    callback.onCancelled();
    dismiss();
  }

  private void bindCallback(Context context) {
    // A callback from the builder wins. Otherwise the target fragment is tried before the host
    // context, and if both fail attaching stops with an exception.
    if (callback == null) {
      Fragment parent = getTargetFragment();
      if (parent instanceof Callback) {
        callback = (Callback) parent;
      } else if (context instanceof Callback) {
        callback = (Callback) context;
      } else {
        throw new IllegalStateException("No callback defined");
      }
    }
    loginManager = AppServices.getInstance().getLoginManager();
    userId = AppServices.getInstance().getUserSession().getUserId();

    // Runs during attach. With no signed-in user id, or a login manager that is not available, the
    // dialog cancels before it is ever shown.
    if (userId == null || !loginManager.isAvailable()) {
      cancelAndDismiss();
    }
  }

  final void confirmAndDismiss() {
    callback.onConfirmed();
    dismiss();
  }

  @Override
  public void showProcessing() {
    setIcon(DrawableIds.iconTertiary);
    setStatusColor(ColorIds.subtitleId);
    setMessageResource(StringIds.statusProcessing);
  }

  @Override
  public void onError(Exception ex) {
    callback.onFailure(ex);
    dismiss();
  }

  @Override
  public void onSuccess() {
    callback.onSucceeded();
    dismiss();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    bindCallback(activity);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Reports cancellation to the callback after the base handling.
    super.onCancel(dialog);
    callback.onCancelled();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Title and message fall back to default resource text when the builder left them unset.
    final View view = View.inflate(getContext(), LayoutIds.statusDialog, null);
    TextView warningConfirm = view.findViewById(IdRes.dialogMessage);
    warningConfirm.setText(getArguments().getCharSequence("message", getText(StringIds.statusDialogMessage)));
    messageView = (TextView) view.findViewById(IdRes.statusMessage);
    // A new handler is made with each dialog and refers back to this fragment only weakly.
    statusHandler = new StatusHandler(this);
    return new AlertDialog.Builder(getActivity())
        .setTitle(getArguments().getCharSequence("title", getText(StringIds.statusDialogTitle)))
        .setView(view)
        .setPositiveButton(android.R.string.cancel, PrivacyPolicyDialogListener.create(this))
        .setNegativeButton(StringIds.confirmButton, HelpDialogListener.create(this))
        .setCancelable(false)
        .create();
  }

  @Override
  public void onPause() {
    // Listening stops first so no event arrives while paused. Then any temporary message is
    // cleared.
    super.onPause();
    loginManager.stopListening();
    statusHandler.showIdle();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Listening restarts for the user id stored during attach, which relies on bindCallback having
    // set both fields.
    loginManager.startListening(userId, this);
    statusHandler.showIdle();
  }

  private void setIcon(int resId) {
    // Places the drawable at the start of the text. The zeros mean there is no drawable on the
    // other sides.
    messageView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
  }

  private void setMessageResource(int resId) {
    messageView.setText(resId);
  }

  private void setMessage(CharSequence message) {
    messageView.setText(message);
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // super.onAttach(context) already calls onAttach(Activity) when an activity exists. Binding
    // here only without an activity keeps it to one bind per attach.
    if (getActivity() == null) {
      bindCallback(context);
    }
  }

  @Override
  public void showMessage(String message) {
    // Messages from the login manager are shown only briefly and then fall back to idle.
    statusHandler.showTemporaryMessage(message);
  }

  public static class Builder {
    private final Context context;

    private CharSequence message;
    private CharSequence title;
    private Callback listener;

    public Builder(Context context) {
      this.context = context;
    }

    public StatusDialogFragment build() {
      Bundle bundle = new Bundle();
      if (title != null) {
        bundle.putCharSequence("title", title);
      }
      if (message != null) {
        bundle.putCharSequence("message", message);
      }
      StatusDialogFragment dialogFragment = new StatusDialogFragment();
      dialogFragment.setArguments(bundle);
      // The listener is set on the fragment field, not in the bundle. A recreated fragment
      // therefore loses it, and bindCallback must find the target fragment or the host instead.
      dialogFragment.callback = listener;
      return dialogFragment;
    }

    public Builder setMessage(CharSequence message) {
      this.message = message;
      return this;
    }
  }

  /**
   * onFailure and onSucceeded follow login events, onCancelled follows the cancel paths, and
   * onConfirmed follows confirmAndDismiss.
   */
  public interface Callback {
    void onFailure(Exception exception);

    void onCancelled();

    void onConfirmed();

    void onSucceeded();
  }

  // Shows status messages on the dialog; a temporary message falls back to the idle status after a delay.
  static class StatusHandler {
    /**
     * Bound to the main looper, so delayed resets run on the UI thread.
     */
    private final Handler handler;
    /**
     * A pending reset does not keep the fragment reachable. Once the fragment is collected, both
     * show methods return without doing anything.
     */
    private final WeakReference<StatusDialogFragment> fragmentRef;

    StatusHandler(StatusDialogFragment fragment) {
      handler = new Handler(Looper.getMainLooper());
      fragmentRef = new WeakReference<>(fragment);
    }

    void showIdle() {
      StatusDialogFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      handler.removeCallbacks(CancelStatusResetRunnable.create(this));
      fragment.setIcon(DrawableIds.iconPrimary);
      fragment.setMessageResource(StringIds.statusIdle);
      fragment.setStatusColor(ColorIds.titleId);
    }

    void showTemporaryMessage(CharSequence message) {
      StatusDialogFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      fragment.setIcon(DrawableIds.iconSecondary);
      fragment.setStatusColor(ColorIds.buttonId);
      fragment.setMessage(message);
      // For example, showMessage("x") shows x in the button colour with the secondary icon, and
      // about 1500 ms later a ResetStatusRunnable calls showIdle to restore the idle icon, text
      // and title colour.
      handler.postDelayed(ResetStatusRunnable.create(this), 1500);
    }
  }
}
