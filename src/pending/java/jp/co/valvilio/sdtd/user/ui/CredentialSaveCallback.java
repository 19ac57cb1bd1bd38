/*
 * Credential-helper callback for the password login screen. When an account has loaded, it hands
 * the account back to the activity together with the credential builder captured at creation. That
 * way the activity can finish login with both the account and the pending credential in one call.
 */
package jp.co.valvilio.sdtd.user.ui;

import com.google.android.gms.auth.api.credentials.Credential;

import credential.CredentialHelper;
import jp.co.valvilio.sdtd.user.account.AccountInfo;

final class CredentialSaveCallback implements CredentialHelper.Callback {

  private final Credential.Builder builder;
  private final PasswordLoginActivity activity;

  private CredentialSaveCallback(PasswordLoginActivity activity, Credential.Builder builder) {
    this.activity = activity;
    this.builder = builder;
  }

  public static CredentialHelper.Callback create(PasswordLoginActivity activity, Credential.Builder builder) {
    return new CredentialSaveCallback(activity, builder);
  }

  @Override
  public void onAccountLoaded(AccountInfo userAccount) {
    activity.onLoggedIn(builder, userAccount);
  }
}
