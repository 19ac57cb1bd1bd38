/*
 * Credential-helper callback that forwards the loaded account to the verification activity's
 * onLoggedIn. Unlike the password login variant, it carries no credential builder.
 */
package jp.co.valvilio.sdtd.user.ui;

import credential.CredentialHelper;
import jp.co.valvilio.sdtd.user.account.AccountInfo;

final class VerificationCallback implements CredentialHelper.Callback {

  private final VerificationActivity activity;

  private VerificationCallback(VerificationActivity activity) {
    this.activity = activity;
  }

  public static CredentialHelper.Callback create(VerificationActivity activity) {
    return new VerificationCallback(activity);
  }

  @Override
  public void onAccountLoaded(AccountInfo userAccount) {
    activity.onLoggedIn(userAccount);
  }
}
