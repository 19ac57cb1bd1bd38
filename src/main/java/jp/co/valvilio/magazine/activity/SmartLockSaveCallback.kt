/*
 * Runs after the BackgroundTask started by LoginActivity.onSuccess loads account info. It adds a
 * display name to the credential builder when one exists and submits the credential to the Smart
 * Lock save call. The save result goes to StatusResultCallback with a 15 second timeout. If the
 * call throws, login is completed straight away through onSmartLockFailed.
 */
package jp.co.valvilio.magazine.activity

import background.BackgroundTask
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import java.util.concurrent.TimeUnit
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.sdtd.user.account.AccountInfo
import memberinfo2.NameInfo

internal class SmartLockSaveCallback(private val builder: Credential.Builder, private val activity: LoginActivity)
    : BackgroundTask.TaskCallback {

    override fun onAccountInfoLoaded(accountInfo: AccountInfo?) {
        if (accountInfo != null) {
            val nameInfo = NameInfo.fromAccount(accountInfo)
            // A name is set only when a first or last name exists and the activity still has a
            // user id; a null accountInfo saves the credential with no name.
            if (nameInfo.firstName != null || nameInfo.lastName != null) {
                LoginActivity.getUserId(activity)?.let { builder.setName(nameInfo.getDisplayName(activity, it)) }
            }
        }

        try {
            // The client is non-null here because LoginActivity creates this callback only when
            // googleApiClient is set.
            Auth.CredentialsApi.save(LoginActivity.getGoogleClient(activity)!!, builder.build())
                    .setResultCallback(LoginActivity.StatusResultCallback(activity), 15, TimeUnit.SECONDS)
            AppLogger.instance.log("SmartLock : save the credentials  ")
        } catch (e: Exception) {
            LoginActivity.onSmartLockFailed(activity)
            AppLogger.instance.log("SmartLock : error with exceptions  $e")
        }

    }
}
