/*
 * Builds the analytics tracker, used as the event filter, from app manifest meta-data. It
 * configures logging, resolves and stores the endpoint, and builds a primary account from manifest
 * ids. It then loads extra accounts from a bundled JSON asset and hands all of these to Tracker.
 * Every account's ids are validated on the way: a non-positive id is logged and, in a debuggable
 * app, throws. Account identity is the pair of account and application id.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.valvilio.tech.mobile.analytics.AnalyticsApi
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AndroidUtils
import com.valvilio.tech.mobile.analytics.EventFilter
import com.valvilio.tech.mobile.analytics.EventFilterFactory
import com.valvilio.tech.mobile.analytics.Tracker
import common.PreferenceStore

class RatTrackerFactory : EventFilterFactory {

    private val logger = RatLogger()

    /**
     * Reads the application's manifest meta-data, using an empty Bundle when there is none, so
     * each getter then returns its default.
     */
    class ManifestMetadata(context: Context) {
        private val metadata = AndroidUtils.getApplicationInfo2(context).metaData ?: Bundle()

        // A missing id reads as 0, which validation rejects.
        fun getAccountId() = metadata.getInt("com.valvilio.tech.mobile.analytics.RATAccountId", 0)
        fun getApplicationId() = metadata.getInt("com.valvilio.tech.mobile.analytics.RATApplicationId", 0)
        fun isDebugLogEnabled() = metadata.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)
        fun getEndpoint(): String = metadata.getString("com.valvilio.tech.mobile.analytics.RATEndpoint", "")
        fun isTrackAdvertisingId() = metadata.getBoolean("com.valvilio.tech.mobile.analytics.TrackAdvertisingId", true)
        fun isTrackMnoParams() = metadata.getBoolean("com.valvilio.tech.mobile.analytics.TrackMnoParams", false)
    }

    /**
     * Shape of the JSON asset read by loadDuplicateRatAccounts.
     */
    data class RatAnalyticsConfig(
        @SerializedName("ratDuplicateAccounts")
        val ratDuplicateAccounts: List<RatAccount> = emptyList()
    )

    class RatAccount(
        @SerializedName("ratAccountIdentifier")
        val accountId: Int,

        @SerializedName("ratAppIdentifier")
        val applicationId: Int,

        @SerializedName("ratNonDuplicatedEventsList")
        val nonDuplicatedEvents: MutableSet<String> = mutableSetOf()
    ) {
        /**
         * Equality ignores nonDuplicatedEvents, so two entries with the same ids but different
         * event sets count as the same account.
         */
        override fun equals(other: Any?) =
            other is RatAccount &&
                (accountId == other.accountId &&
                    applicationId == other.applicationId)

        /**
         * Example: accountId 1 and applicationId 2 hash to 33.
         */
        override fun hashCode() = 31 * accountId + applicationId
        override fun toString() =
            "RatAccount(" +
                "accountId=$accountId, " +
                "applicationId=$applicationId, " +
                "nonDuplicatedEvents=$nonDuplicatedEvents)"
    }

    private fun validateAccountIds(context: Context, accountId: Int, appId: Int, info: String) {
        // Debuggability comes from the app's own flags, so non-debuggable builds only log invalid
        // ids.
        val isDebugMode = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        checkIdValid(accountId, "Invalid, non-positive RAT account ID value $accountId " +
            "\uD83D\uDE22\nSee $info section in the official document", isDebugMode)
        checkIdValid(appId, "Invalid, non-positive RAT application ID value $appId " +
            "\uD83D\uDE22\nSee $info section in the official document", isDebugMode)
    }

    /**
     * Ids of zero or less are rejected; positive ids pass silently.
     */
    private fun checkIdValid(id: Int, warning: String, isDebugMode: Boolean) {
        if (id <= 0) {
            logger.log(warning)
            if (isDebugMode) {
                throw IllegalStateException(warning)
            }
        }
    }

    /**
     * Logging is configured first so that warnings from the validation steps below follow the
     * manifest debug flag.
     */
    override fun createEventFilter(context: Context): EventFilter {
        val metadata = ManifestMetadata(context)
        RatLogger.setEnabled(metadata.isDebugLogEnabled())
        logger.setEnabled(metadata.isDebugLogEnabled())
        logger.setLogLevel(Log.ERROR)
        val endpoint = resolveEndpoint(metadata, "https://analytics-endpoint.example/")
        // Persists the resolved endpoint through PreferenceStore under a name derived from the
        // package name.
        PreferenceStore.putString(
            context,
            context.packageName + ".rat.endpoint",
            "default_endpoint", endpoint
        )

        val primaryRatAccount = buildPrimaryAccount(context, metadata)
        // The primary account is built first so that loading can exclude it from the extra
        // accounts.
        val duplicateRatAccounts = loadDuplicateRatAccounts(context, primaryRatAccount)

        val ratConfig = RatTracker.RatConfig(endpoint, primaryRatAccount, duplicateRatAccounts)

        val ratTracker = Tracker.createTracker(context, ratConfig)
        ratTracker.setTrackAdvertisingId(metadata.isTrackAdvertisingId())
        ratTracker.setTrackMnoParams(metadata.isTrackMnoParams())
        return ratTracker
    }

    internal fun loadDuplicateRatAccounts(
        context: Context,
        primaryAccount: RatAccount
    ): MutableList<RatAccount> {
        return try {
            // A missing asset makes open throw an IOException, which the catch below reports and
            // turns into an empty list.
            val json = context.assets.open("rakuten-analytics.json").bufferedReader().use { it.readText() }
            val listType = object : TypeToken<RatAnalyticsConfig>() {}.type
            // Gson returns null for empty input, and an empty config is used in that case.
            val analyticsConfig = Gson().fromJson<RatAnalyticsConfig>(json, listType) ?: RatAnalyticsConfig()
            // toSet collapses entries with equal ids, keeping the first, before each one is
            // validated; the entry equal to the primary is then dropped. Example: entries (1,2),
            // (1,2), (3,4) with primary (1,2) yield [(3,4)].
            analyticsConfig.ratDuplicateAccounts.toSet().fold(mutableListOf<RatAccount>()) { acc, ratAccount ->
                validateAccountIds(context, ratAccount.accountId, ratAccount.applicationId,
                    "Duplicate events across multiple RAT Accounts")
                if (ratAccount != primaryAccount) {
                    acc.add(ratAccount)
                }
                acc
            }
        } catch (throwable: Exception) {
            // Malformed JSON is always fatal and is rethrown as IllegalArgumentException with the
            // parse error as cause.
            if (throwable is JsonParseException) {
                throw IllegalArgumentException(
                    "Malformed JSON element.\nSee the required JSON format in " +
                        "`Duplicate events across multiple RAT Accounts` in our documentation",
                    throwable
                )
            }
            // Rethrows the debug-mode validation failure instead of swallowing it.
            if (throwable is IllegalStateException) throw throwable
            // Other failures go to the configured error handler, if one is set, and setup
            // continues with no extra accounts.
            AnalyticsApi.getErrorHandler()?.invoke(
                AnalyticsException("Load RAT Analytics config file failed.", throwable)
            )
            mutableListOf()
        }
    }

    /**
     * Validates the manifest ids, then returns an account with an empty non-duplicated event set.
     */
    internal fun buildPrimaryAccount(
        context: Context,
        manifest: ManifestMetadata
    ): RatAccount {
        validateAccountIds(context, manifest.getAccountId(),
            manifest.getApplicationId(), "Requirements")
        return RatAccount(manifest.getAccountId(), manifest.getApplicationId())
    }

    /**
     * An empty or missing manifest endpoint selects prodUrl.
     */
    fun resolveEndpoint(manifest: ManifestMetadata, prodUrl: String) =
        manifest.getEndpoint().ifEmpty { prodUrl }
}
