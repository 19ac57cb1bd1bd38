/*
 * Signs the user in with an id and password, can save the credentials with Smart Lock, and then
 * returns RESULT_OK and redirects. A button click stores the typed values, and attemptLogin
 * validates them before calling startLoginWithCallback through a weakly held WeakCallback. On
 * success, if a GoogleApiClient exists, a BackgroundTask runs SmartLockSaveCallback. Its save
 * result comes back through StatusResultCallback to handleSaveResult. That step may first show a
 * resolution screen with request code 2 before completeLogin runs. The companion object lets those
 * helper classes reach private members, and the userId and password2 fields carry the submitted
 * values from the click to the later success handler.
 */
package jp.co.valvilio.magazine.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.coordinatorlayout.widget.CoordinatorLayout
import account.AccountManager
import background.BackgroundTask
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.util.AdjustHelper
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.UiUtil
import ui.attrs.ViewIds

class LoginActivity : AbstractLoginActivity(), AccountManager.AuthCallback<Void?> {

    /**
     * This is set by the login click or by the "userId" intent extra, and it is read by onSuccess
     * and getUserId.
     */
    private var userId: String? = null
    /**
     * Holds the password from the last login click; onSuccess puts it into the Smart Lock
     * credential.
     */
    private var password2: String? = null
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Kept so onDestroy can cancel the task started in onSuccess.
     */
    private var loginTask: BackgroundTask<Void>? = null
    private var credentialCallback: BackgroundTask.TaskCallback? = null

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            updateLoginButtonState()
        }

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    private fun setupListeners() {
        val userIdText = findViewById<EditText>(ViewIds.userIdInput)!!
        userIdText.addTextChangedListener(textWatcher)
        val passwordText = findViewById<EditText>(ViewIds.passwordInput)!!
        passwordText.addTextChangedListener(textWatcher)

        val loginButton = findViewById<Button>(ViewIds.loginButton)!!
        // The values are stored in the fields before validation, so a later onSuccess uses exactly
        // what was submitted.
        loginButton.setOnClickListener(wrapClickListener(View.OnClickListener { v ->
            userId = userIdText.text.toString()
            password2 = passwordText.text.toString()
            attemptLogin(userId, password2)
        }))
    }

    private fun handleIntentExtras(savedInstanceState: Bundle?) {
        // This runs only on first creation; on recreation the extras are not applied again.
        if (savedInstanceState == null) {
            // Pre-fill the user id passed with the intent
            val userId: String? = intent.getStringExtra("userId")
            // A missing or empty id leaves both fields as they are; otherwise the id is filled in
            // and focus moves to the password field.
            if (!TextUtils.isEmpty(userId)) {
                this.userId = userId
                findViewById<EditText>(ViewIds.userIdInput)!!.apply {
                    setText(userId)
                }
                findViewById<EditText>(ViewIds.passwordInput)!!.requestFocus()
            }

            // The snackbar stays until dismissed. Its action opens app settings with request code
            // 55, which onActivityResult answers by setting result 100 and finishing.
            if (intent.getBooleanExtra("show_permission_required_info", false)) {
                val snackbar: Snackbar = Snackbar.make(findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)!!,
                        R.string.user__permission_message_denied, Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(R.string.user__permission_settings) { v ->
                    UiUtil.getInstance().openAppSettings(this, 55)
                }
                snackbar.show()
                // The keyboard is hidden for both inputs because either one may hold it.
                val inputManager: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.userIdInput)!!.windowToken, 0)
                inputManager.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.passwordInput)!!.windowToken, 0)

            }
        }
    }

    /**
     * Checks run in order and the first failure shows its error and stops. For example, username
     * "ab c" with password "x" is rejected for whitespace and no login starts. The last null check
     * always passes once the earlier branches are skipped.
     */
    private fun attemptLogin(username: String?, password: String?) {
        if (username.isNullOrEmpty()) {
            showErrorMessage(R.string.user__error_missing_username)
        } else if (password.isNullOrEmpty()) {
            showErrorMessage(R.string.user__error_missing_password)
        } else if (DisplayTextUtil.containsWhitespace(username)) {
            showErrorMessage(R.string.error_invalid_credentials)
        } else if (password != null && username != null) {
            this.startLoginWithCallback(username, password, WeakCallback(this), false)
        }
    }

    /**
     * Because the reference is weak, once the activity has been collected both results are dropped
     * without any effect.
     */
    class WeakCallback(callback: AccountManager.AuthCallback<Void?>) : AccountManager.AuthCallback<Void?> {


        private val callbackRef: WeakReference<AccountManager.AuthCallback<Void?>> = WeakReference<AccountManager.AuthCallback<Void?>>(callback)

        override fun onSuccess(result: Void?) {
            callbackRef.get()?.onSuccess(result)
        }

         override fun onFailure(exception: Exception) {
            callbackRef.get()?.onFailure(exception)
        }

    }

    /**
     * Runs last in completeLogin, after setResult and finish, and records the first login, hides
     * the dialog and redirects.
     */
    private fun cleanUp() {
        AdjustHelper.instance.trackFirstLogin()
        hideLoadingDialog()
        Navigator.getInstance().redirectAfterLogin(this)
    }

    /**
     * Smart Lock save result callback holding the activity weakly.
     */
    class StatusResultCallback(activity: LoginActivity) : ResultCallback<Status> {

        private val activityRef = WeakReference(activity)

        /**
         * If the activity is gone the status is ignored and login is never completed through this
         * path.
         */
        override fun onResult(status: Status) {
            val activity = this.activityRef.get()
            if (activity != null) {
                handleSmartLockResult(activity, status)
            }
        }
    }

    /**
     * Only RESOLUTION_REQUIRED with a resolution launches the resolution screen under request code
     * 2; completion then happens in onActivityResult. A null status, any other code, or a failed
     * send completes login at once.
     */
    private fun handleSaveResult(status: Status?) {
        if (status != null && status.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED && status.hasResolution()) {
            try {
                status.startResolutionForResult(this, 2)
                return
            } catch (e: IntentSender.SendIntentException) {

            }
        }
        completeLogin()
    }

    /**
     * Returns Activity.RESULT_OK to the caller before finishing and redirecting.
     */
    private fun completeLogin() {
        hideLoadingDialog()
        setResult(Activity.RESULT_OK)
        finish()
        cleanUp()
    }

    /**
     * With a client present, completion waits for the Smart Lock chain; userId is expected to have
     * been set by the login click. Without a client, login finishes here.
     */
    override fun onSuccess(result: Void?) {
        if (googleApiClient != null) {
            val builder = Credential.Builder(userId!!)
                    .setPassword(password2)
            credentialCallback = SmartLockSaveCallback(builder, this)
            loginTask = userId?.let {
                BackgroundTask.Starter.start(it, credentialCallback)
            }
        } else {
            completeLogin()
        }

    }

    /**
     * Only logs the exception; the dialog and the screen are left as they are.
     */
    override fun onFailure(e: Exception?) {
        AppLogger.instance.log("SmartLock : Login failed : $e")
    }

    private fun setupLoginButtons() {
        UiUtil.getInstance().setupB2BLoginButton(this, R.id.user_b2b_button)
        UiUtil.getInstance().setupLogoutButton(this, R.id.user_preview_button)
        UiUtil.getInstance().setupExternalLink(this, R.id.user_forget_password_link,
                R.string.forgot_id_password_title, R.string.forgot_id_password_url)
        UiUtil.getInstance().setupB2BWifiTermsLink(this, R.id.b2bwifi_login_button)
    }

    /**
     * Clears focus and hides the keyboard before passing the click on to the wrapped listener.
     */
    private fun wrapClickListener(listener: View.OnClickListener): View.OnClickListener {
        return View.OnClickListener { v ->
            val focusView = this.currentFocus
            if (focusView != null) {
                focusView.clearFocus()
            }
            UiUtil.hideKeyboardForViews(this, v)
            listener.onClick(v)
        }
    }

    /**
     * The layout must be set before any view lookup. handleIntentExtras runs last, and its setText
     * fires the watcher, so the button state follows the pre-filled id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        googleApiClient = UiUtil.createGoogleApiClient(this, true)

        setupListeners()
        setupLoginButtons()
        updateLoginButtonState()
        handleIntentExtras(savedInstanceState)

    }

    /**
     * Cancels a running Smart Lock task and drops the reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (loginTask != null) {
            loginTask?.cancel(true)
            loginTask = null
        }
    }

    /**
     * Only checks for non-empty text; whitespace and other rules are checked in attemptLogin.
     */
    private fun updateLoginButtonState() {
        val loginButton =  findViewById<Button>(ViewIds.loginButton)!!
        loginButton.isEnabled = findViewById<EditText>(ViewIds.userIdInput)!!.text.isNotEmpty() &&
                findViewById<EditText>(ViewIds.passwordInput)!!.text.isNotEmpty()
    }

    private fun showErrorMessage(message: Int) {
        UiUtil.showErrorResource(this, message)
    }

    /**
     * Request code 2 completes login whatever the resultCode is. Codes 1 and 55 set result 100 and
     * finish. Any other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2 -> {
                completeLogin()
                return
            }
            1, 55 -> {
                setResult(100)
                finish()
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the launch intent. A non-null id is added as the "userId" extra that
     * handleIntentExtras reads; a null id leaves the extra out.
     */
    class IntentBuilder(private val context: Context?) {
        private var userId: String? = null

        fun build(): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            userId?.let { intent.putExtra("userId", it) }
            return intent
        }


        fun setUserId(userId: String?) : IntentBuilder {
            this.userId = userId
            return this
        }
    }

    /**
     * Exposes private state and steps to SmartLockSaveCallback and StatusResultCallback, which
     * live outside the activity instance.
     */
    companion object Companion {

        fun getGoogleClient(activity: LoginActivity): GoogleApiClient? = activity.googleApiClient
        fun getUserId(activity: LoginActivity): String? = activity.userId

        fun handleSmartLockResult(activity: LoginActivity, status: Status) {
            activity.handleSaveResult(status)
        }

        fun onSmartLockFailed(activity: LoginActivity) {
            activity.completeLogin()
        }
    }
}
