/*
 * Click listener holding one intent chosen at creation. Each click passes that same intent to the
 * password login activity's startActivitySafely.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.content.Intent;
import android.view.View;

final class PasswordLoginIntentListener implements View.OnClickListener {

  private final Intent intent;
  private final PasswordLoginActivity activity;

  private PasswordLoginIntentListener(PasswordLoginActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  public static View.OnClickListener create(PasswordLoginActivity activity, Intent intent) {
    return new PasswordLoginIntentListener(activity, intent);
  }

  @Override
  public void onClick(View v) {
    activity.startActivitySafely(intent);
  }
}
