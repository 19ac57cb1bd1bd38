package app.accounts

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle

/**
 * @param context The context to get the Account Manager from.
 * @param accountManager The Account Manager that provides the stored auth tokens.
 */
internal class TokenAccountAuthenticator(
    context: Context?,
    private val accountManager: AccountManager = AccountManager.get(context)
) : AbstractAccountAuthenticator(context) {

    /**
     * Returns the account name and type and the auth token AccountManager stores for the account
     * and token type, under KEY_ACCOUNT_NAME, KEY_ACCOUNT_TYPE and KEY_AUTHTOKEN; the password is
     * never handed out.
     */
    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle {
        return Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, account?.name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, account?.type)
            putString(AccountManager.KEY_AUTHTOKEN, accountManager.peekAuthToken(account, authTokenType))
        }
    }

    /**
     * These operations return an empty Bundle, so callers get no intent, error code or result keys
     * back.
     */
    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<String>?,
        options: Bundle?
    ): Bundle = Bundle()

    override fun confirmCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        options: Bundle?
    ): Bundle = Bundle()

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle = Bundle()

    /**
     * Every token type gets the same empty label.
     */
    override fun getAuthTokenLabel(authTokenType: String?): String = ""

    override fun hasFeatures(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        features: Array<String>?
    ): Bundle = Bundle()

    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle = Bundle()
}
