/*
 * Click listener that forwards the clicked view to the SSO login activity's onClickNext. It holds
 * only the activity.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.view.View;

final class SsoLoginNextListener implements View.OnClickListener {

  private final SsoLoginActivity activity;

  private SsoLoginNextListener(SsoLoginActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(SsoLoginActivity activity) {
    return new SsoLoginNextListener(activity);
  }

  @Override
  public void onClick(View v) {
    activity.onClickNext(v);
  }
}
