/*
 * Click listener that launches its stored intent through the password login activity's
 * startActivitySafely. The intent is set once at creation and reused on each click.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.content.Intent;
import android.view.View;

final class PasswordLoginSignupListener implements View.OnClickListener {

  private final Intent intent;

  private final PasswordLoginActivity activity;

  private PasswordLoginSignupListener(PasswordLoginActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  public static View.OnClickListener create(PasswordLoginActivity activity, Intent intent) {
    return new PasswordLoginSignupListener(activity, intent);
  }

  @Override
  public void onClick(View v) {
    activity.startActivitySafely(intent);
  }
}
