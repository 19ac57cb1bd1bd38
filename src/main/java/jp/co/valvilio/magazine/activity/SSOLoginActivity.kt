/*
 * Runs a single sign-on login screen that decides which user to sign in and how. onCreate restores
 * saved state, builds the views and, if no user is chosen and no Smart Lock step or password
 * screen is pending, asks AccountManager for the device accounts. A matching account becomes the
 * selected user. Otherwise it requests a Google Smart Lock credential (request code 2 when a
 * chooser is needed), and if that is unavailable or empty it opens a password login activity
 * (request code 1). The flags, credential and chosen user are saved across recreation so a pending
 * step is not started twice.
 */
package jp.co.valvilio.magazine.activity

import account.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.sdtd.user.AuthIntentException
import jp.co.valvilio.sdtd.user.account.AccountInfo
import memberinfo2.NameInfo
import ui.attrs.ViewIds

class SSOLoginActivity : AbstractLoginActivity() {
    private var accountTask: AsyncTask<Void, Void, List<AccountInfo>>? =
        null
    private var googleApiClient: GoogleApiClient? =
        null
    /**
     * True only when restoreState got a GoogleApiClient; requestSmartLockCredentials sets it
     * false, so one activity instance asks Smart Lock at most once.
     */
    private var smartLockAvailable: Boolean = false
    private var requestingSmartLock: Boolean = false
    /**
     * True while the Smart Lock chooser started from onCredentialRequestResult is on screen, until
     * its request-2 result arrives.
     */
    private var resolvingSmartLock: Boolean = false
    private var userId: String? = null
    private var userName: NameInfo? = null
    private var smartLockCredential: Credential? =
        null
    /**
     * Set after the password activity is launched and cleared when its result returns, so a
     * recreated activity does not start auto-login on top of it.
     */
    private var showingPasswordLogin: Boolean = false

    private fun cancelAccountTask() {
        if (this.accountTask != null) {
            this.accountTask?.cancel(true)
            this.accountTask = null
        }
    }

    /**
     * Runs the account lookup only on a fresh start: a restored userId, a pending Smart Lock step
     * or an open password screen all skip it.
     */
    private fun maybeAutoLogin() {
        if (this.userId == null && !this.hasPendingSmartLock() && !this.showingPasswordLogin) {
            this.loadAccounts()
        }
    }

    /**
     * The API client is rebuilt on every creation, so Smart Lock availability is never taken from
     * the bundle; the keys read here are the ones onSaveInstanceState writes.
     */
    private fun restoreState(savedState: Bundle?) {
        this.googleApiClient = UiUtil.createGoogleApiClient(this, false)
        this.smartLockAvailable = this.googleApiClient != null
        if (savedState != null) {
            this.requestingSmartLock =
                savedState.getBoolean("isSmartLockRequesting")
            this.resolvingSmartLock =
                savedState.getBoolean("isSmartLockResolving")
            this.smartLockCredential = savedState.getParcelable("smartLockCredential")
            this.userId = savedState.getString("userId")
            this.userName = savedState.getParcelable("userName")
            this.showingPasswordLogin =
                savedState.getBoolean("isShowingPasswordLoginActivity")
        }
    }

    private fun hasPendingSmartLock(): Boolean {
        return this.requestingSmartLock || this.resolvingSmartLock || this.smartLockCredential != null
    }

    /**
     * If the launching intent carries "passwordInputLoginIntent", that intent is started instead,
     * after the regular login intent's extras are copied onto it. The password intent's own extras
     * are applied last, so they win on duplicate keys. An empty userId means no account was
     * chosen.
     */
    private fun startPasswordLogin(userId: String, animated: Boolean) {
        this.showLoadingDialog()
        var loginIntent: Intent =
            Navigator.getInstance().createLoginIntent(this, userId)
        val passwordIntent: Intent? =
            this.intent.getParcelableExtra("passwordInputLoginIntent")
        val extras: Bundle? = loginIntent.extras
        if (passwordIntent != null) {
            if (extras != null) {
                val passwordExtras: Bundle? = passwordIntent.extras
                if (passwordExtras != null) {
                    extras.putAll(passwordExtras)
                }
                passwordIntent.putExtras(extras)
            }
            loginIntent = passwordIntent
        }
        this.hideLoadingDialog()
        // Request code 1 is routed back to onPasswordLoginResult.
        this.startActivityForResult(loginIntent, 1)
        this.showingPasswordLogin = true
        if (!animated) {
            this.overridePendingTransition(0, 0)
        }
    }

    /**
     * The result reaches onCredentialRequestResult through CredentialCallback, with a 15-second
     * timeout. requestingSmartLock is set only after the request is queued. Any exception falls
     * back to the password screen without animation.
     */
    private fun requestSmartLockCredentials() {
        this.smartLockAvailable =
            false
        val request: CredentialRequest =
            CredentialRequest.Builder().setPasswordLoginSupported(true).build()
        this.showLoadingDialog()
        try {
            // Only reached when smartLockAvailable is true, which restoreState sets from a
            // non-null client.
            Auth.CredentialsApi.request(this.googleApiClient!!, request).setResultCallback(
                CredentialCallback(
                    this
                ),
                15L,
                TimeUnit.SECONDS
            )
            this.requestingSmartLock = true
            this.hideLoadingDialog()
            AppLogger.log("SmartLock : Request for credentials from google password manager ")
        } catch (e: Exception) {
            this.hideLoadingDialog()
            this.startPasswordLogin("", false)
            AppLogger.log(
                java.lang.String.format(
                    "SmartLock : Could not request Smart Lock credential: %s",
                    *arrayOf<Any?>(e)
                )
            )
        }
    }

    private fun loadAccounts() {
        this.cancelAccountTask()
        AccountManager.requestAccounts(AccountsCallback(this))
    }

    /**
     * An empty username is reported before the password is checked. Only when both are non-empty
     * does the login start.
     */
    private fun loginWithCredentials(username: String?, password: String?) {
        if (TextUtils.isEmpty(username)) {
            UiUtil.showErrorResource(this, R.string.user__error_missing_username)
        } else if (TextUtils.isEmpty(password)) {
            UiUtil.showErrorResource(this, R.string.user__error_missing_password)
        } else if (password != null && username != null) {
            this.startLoginWithCallback(username, password, null, true)
        }
    }

    /**
     * An AuthIntentException is handed to AccountManager to resolve. Every other failure goes
     * straight to the password screen.
     */
    private fun onAccountLoadFailed(exception: Exception) {
        this.cancelAccountTask()
        if (exception is AuthIntentException) {
            AccountManager.resolveAuthError(this, exception as AuthIntentException)
        } else {
            this.startPasswordLogin("", false)
        }
    }

    /**
     * Example: accounts [A(u1), B(u2)]. With userId null, A is selected. With userId "u2", B is
     * selected. With userId "u9", nothing matches, so setSelectedAccount clears userId and the
     * Smart Lock or password path follows. If several accounts share the id, the last one wins.
     */
    private fun onAccountsLoaded(accounts: List<AccountInfo>) {
        this.cancelAccountTask()
        var selected: AccountInfo? = null
        val hasAccounts: Boolean = !accounts.isEmpty()
        if (hasAccounts) {
            if (this.userId == null) {
                selected = accounts[0]
            } else {
                for (account in accounts) {
                    if (account.userId == this.userId) {
                        selected = account
                    }
                }
            }
        }

        this.setSelectedAccount(selected)
        // This reads userId after setSelectedAccount, so the fallback runs only when no account
        // was selected.
        if (this.userId == null) {
            if (this.smartLockAvailable) {
                this.requestSmartLockCredentials()
            } else {
                this.startPasswordLogin("", false)
            }
        }

    }

    /**
     * Clears both Smart Lock flags whatever the outcome. The display name prefers given plus
     * family name, then the full name, then the credential id alone. A null credential opens the
     * password screen.
     */
    private fun onCredentialReceived(credential: Credential?) {
        this.hideLoadingDialog()
        this.requestingSmartLock = false
        this.resolvingSmartLock = false
        this.smartLockCredential = credential
        if (credential != null) {
            this.userId = credential.id
            this.userName =
                if (credential.givenName != null && credential.familyName != null) NameInfo(
                    credential.givenName,
                    credential.familyName
                ) else if (credential.name != null) NameInfo(
                    credential.name,
                    null as String?
                ) else NameInfo(
                    this.userId as String?,
                    null as String?
                )
            this.updateTitle()
        } else {
            this.startPasswordLogin("", false)
        }

    }

    /**
     * Code 100 from the password screen reloads accounts so the newly signed-in user can be
     * selected. Any other code becomes this activity's result and closes it.
     */
    private fun onPasswordLoginResult(resultCode: Int) {
        this.showingPasswordLogin = false
        if (resultCode == 100) {
            this.loadAccounts()
        } else {
            this.hideLoadingDialog()
            this.setResult(resultCode)
            this.finish()
        }

    }

    /**
     * A held Smart Lock credential takes precedence, then the password screen when no user is
     * known, then SSO for the selected user.
     */
    private fun onLoginClicked() {
        if (this.smartLockCredential != null) {
            this.loginWithCredentials(
                this.smartLockCredential?.id as String?,
                this.smartLockCredential?.password as String?
            )
        } else if (this.userId == null) {
            this.startPasswordLogin("", true)
        } else {
            this.loginWithUsername(this.userId as String?)
        }

    }

    private fun onSmartLockResult(resultCode: Int, data: Intent?) {
        this.requestingSmartLock = false
        this.resolvingSmartLock = false
        // Any code other than RESULT_OK counts as no credential.
        if (resultCode == Activity.RESULT_OK) {
            this.onCredentialReceived(data?.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential"))
        } else {
            this.onCredentialReceived(null)
        }

    }

    /**
     * Status code 6 with a resolution opens the chooser under request code 2 and returns early, so
     * the credential arrives later through onSmartLockResult. Any other failure, or a failed
     * launch of the chooser, counts as no credential.
     */
    private fun onCredentialRequestResult(result: CredentialRequestResult) {
        val status: Status = result.status
        if (status.isSuccess) {
            this.hideLoadingDialog()
            this.onCredentialReceived(result.credential)
        } else {
            // 6: the user has to pick a credential first
            if (status.statusCode == 6 && status.hasResolution()) {
                try {
                    status.startResolutionForResult(this, 2)
                    this.resolvingSmartLock = true
                    return
                } catch (e: IntentSender.SendIntentException) {
                    AppLogger.log(
                        java.lang.String.format(
                            "SmartLock :  Could not start SmartLock resolution: %s",
                            *arrayOf<Any?>(e.localizedMessage)
                        )
                    )
                }
            }

            this.onCredentialReceived(null)
        }

    }

    /**
     * The other-login link is built with the userId known at this point, which after recreation is
     * the restored one.
     */
    private fun setupViews() {
        UiUtil.getInstance().setupLogoutButton(this, R.id.user_preview_button)
        UiUtil.getInstance().setupOtherLoginLink(
            this,
            Navigator.getInstance().createLoginIntent(this.applicationContext, this.userId),
            R.id.login_link
        )
        this.findViewById<Button>(ViewIds.loginButton).setOnClickListener { onLoginClicked() }

    }

    private fun loginWithUsername(username: String?) {
        if (TextUtils.isEmpty(username)) {
            UiUtil.showErrorResource(this, R.string.user__error_missing_username)
        } else if (username != null) {
            this.startSsoLogin(username, true)
        }

    }

    /**
     * Nothing is shown until a name is known. The formatted name is put into the user_title
     * string, and the result is parsed as HTML.
     */
    private fun updateTitle() {
        val name = this.userName
        if (name != null) {
            val id = this.userId
            val display = DisplayTextUtil.formatFullNameWithoutId(
                if (id != null) {
                    name.getDisplayName(this, id)
                } else null, null, false
            )
            this.setTitleText(R.id.user_title, Html.fromHtml(this.getString(R.string.user_title, display)))
        }
    }

    private fun setTitleText(viewId: Int, text: CharSequence) {
        this.findViewById<TextView>(viewId).text = text
    }

    /**
     * A null account clears both the id and the name, and the title is left unchanged because
     * updateTitle skips a null name.
     */
    private fun setSelectedAccount(account: AccountInfo?) {
        if (account == null) {
            this.userId = null
            this.userName = null
        } else {
            this.userId = account.userId
            this.userName = NameInfo.fromAccount(account)
        }

        this.updateTitle()
    }

    /**
     * Request code 1 is the password screen and 2 is the Smart Lock chooser. Other codes go to the
     * base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 1) {
            if (requestCode != 2) {
                super.onActivityResult(requestCode, resultCode, data)
            } else {
                this.onSmartLockResult(resultCode, data)
            }
        } else {
            this.onPasswordLoginResult(resultCode)
        }

    }

    /**
     * The title is rebuilt because the display name is formatted with this activity's context and
     * resources.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        this.updateTitle()
    }

    /**
     * restoreState must run before setupViews and maybeAutoLogin, since both read the restored
     * userId and flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_ssologin)
        this.restoreState(savedInstanceState)
        this.setupViews()
        this.updateTitle()
        this.maybeAutoLogin()
    }

    protected override fun onDestroy() {
        super.onDestroy()
        this.cancelAccountTask()
    }

    override fun onSaveInstanceState(saveInstanceState: Bundle) {
        super.onSaveInstanceState(saveInstanceState)
        saveInstanceState.putBoolean("isSmartLockRequesting", this.requestingSmartLock)
        saveInstanceState.putBoolean("isSmartLockResolving", this.resolvingSmartLock)
        saveInstanceState.putParcelable("smartLockCredential", this.smartLockCredential)
        saveInstanceState.putString("userId", this.userId)
        saveInstanceState.putParcelable("userName", this.userName)
        saveInstanceState.putBoolean("isShowingPasswordLoginActivity", this.showingPasswordLogin)
    }

    /**
     * Holds the activity weakly so a pending account request does not keep it alive. Results are
     * dropped once the activity is collected or destroyed.
     */
    private class AccountsCallback(activity: SSOLoginActivity) :
        AccountManager.AuthCallback<List<AccountInfo>> {
        private val activityRef: WeakReference<SSOLoginActivity> =
            WeakReference(activity)

        override fun onFailure(exception: Exception) {
            val activity = this.activityRef.get()
            if (activity != null && !activity.isDestroyed) {
                activity.onAccountLoadFailed(exception)
            }
        }

        override fun onSuccess(result: List<AccountInfo>?) {
            val activity = this.activityRef.get()
            if (activity != null && !activity.isDestroyed) {
                activity.onAccountsLoaded(result as List<AccountInfo>)
            }
        }
    }

    /**
     * Holds the activity weakly. Unlike AccountsCallback, it only checks that the activity has not
     * been collected.
     */
    private class CredentialCallback(activity: SSOLoginActivity) :
        ResultCallback<CredentialRequestResult> {
        private val activityRef: WeakReference<SSOLoginActivity> =
            WeakReference(activity)

        override fun onResult(credentialRequestResult: CredentialRequestResult) {
            val activity = this.activityRef.get()
            if (activity != null) {
                activity.onCredentialRequestResult(credentialRequestResult)
            }

        }
    }

    companion object
}
