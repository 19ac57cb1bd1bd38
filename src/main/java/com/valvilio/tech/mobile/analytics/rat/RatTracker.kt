/*
 * Turns tracked events into JSON payloads, one for the primary account and one for each enabled
 * duplicate account, and hands them to the PayloadSender. accept checks the primary account,
 * builds its payload, then repeats the build for each duplicate account. buildPayload maps the
 * event name to an "etype" and custom fields, adds metadata, device and SIM details, and
 * serializes the map with Gson. Construction sets the sending flag and starts a cookie fetch.
 * Until either fetch callback calls flushPendingPayloads, finished payloads go into
 * pendingPayloads rather than to the sender. Both the flag and the list are read and changed only
 * under the list's monitor.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.valvilio.tech.mobile.analytics.AnalyticsApi
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.BackoffStrategy
import com.valvilio.tech.mobile.analytics.CookieFetcher
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.analytics.EventMetaData
import com.valvilio.tech.mobile.analytics.PayloadSender
import com.valvilio.tech.mobile.analytics.ReferralDetails
import com.valvilio.tech.mobile.analytics.Tracker
import com.valvilio.tech.mobile.analytics.rat.RatTrackerFactory.RatAccount
import geo.ActionLocation
import geo.ActionUtils
import org.json.JSONObject
import java.util.Collections
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * When isTest is set, the pending queue starts with one entry. The cookie fetch starts either way.
 */
@Suppress("LargeClass", "TooManyFunctions")
internal class RatTracker(
    config: RatConfig,
    eventDelivery: PayloadSender,
    private val device: DeviceInfoProvider,
    private val staticInfo: RatStaticInfo,
    private var rpCookieFetcher: CookieFetcher,
    private val cellular: CellInfoCollector,
    isTest: Boolean = false
) : Tracker(eventDelivery) {
    /**
     * Members here are shared by every RatTracker instance, so setting duplicateFilter changes
     * duplicate routing for all of them.
     */
    companion object {
        /**
         * Use to filter duplicated events. Should return true to send event to account.
         */
        var duplicateFilter: ((eventName: String, accountId: Int) -> Boolean)? = null

        /**
         * Zero-delay back-off given to the sender once the cookie fetch ends. getNoOpCounter
         * returns this same instance on every call.
         */
        private val defaultCounter = object : BackoffStrategy() {
            override val delay: Int = 0
        }

        private val logger = RatLogger()

        fun getNoOpCounter(): BackoffStrategy = defaultCounter
    }

    /**
     * The primary constructor copies these values into mutable fields, so later changes to those
     * fields don't touch the config object.
     */
    data class RatConfig(
        val url: String,
        val primaryAccount: RatAccount,
        val duplicateAccounts: List<RatAccount>
    )

    /**
     * Builds every collaborator from the Context. The cookie fetcher is created for the same URL
     * the config carries.
     */
    constructor(
        context: Context,
        config: RatConfig,
        eventDelivery: PayloadSender
    ) : this(
        config,
        eventDelivery,
        DeviceInfoProvider(context),
        RatStaticInfo.getInstance(context),
        CookieFetcher.create(context, config.url),
        CellInfoCollector(context)
    )

    private var url = config.url
    private var primaryAccount = config.primaryAccount
    private var duplicateAccounts = config.duplicateAccounts
    /**
     * The custom adapter lets JSONObject values inside the payload map serialize through
     * JsonObjectSerializer. Disabling HTML escaping keeps characters such as <, > and & literal in
     * URLs and titles.
     */
    private var gson: Gson = GsonBuilder()
        .registerTypeAdapter(JSONObject::class.java, JsonObjectSerializer())
        .disableHtmlEscaping()
        .create()

    /**
     * Holds the page name of the previous internal visit, which becomes the "ref" of the next one.
     */
    private val lastScreen = AtomicReference<String>()
    /**
     * The list is synchronized, but iterating it is not. Callers therefore lock the list itself
     * around forEach and around the check-then-add in buildPayload.
     */
    val pendingPayloads: MutableCollection<String> = Collections.synchronizedList(ArrayList<String>(10))

    /**
     * True means a cookie fetch is still running, so built payloads are queued instead of sent.
     */
    private val sending = AtomicBoolean(false)
    private var trackAdvertisingId: Boolean = true
    private var trackMnoParams: Boolean = false

    init {
        if (isTest) {
            // ensure a minimum of 1 element in the pendingPayloads for JUnit testing
            pendingPayloads.add("test")
        }
        // The flag is raised before fetch is called, so events accepted before either callback
        // runs are queued. If the fetcher calls back at once, the flag is cleared again before the
        // constructor returns.
        sending.set(true)
        rpCookieFetcher.fetch({ cookie ->
            flushPendingPayloads(logDropped = true)
        }, {
            // On fetch failure this also re-enables direct sending, resets the back-off and sends
            // any pending payloads.
            flushPendingPayloads(logDropped = false)
        })
    }

    /**
     * Ends the wait for a cookie fetch: direct sending is re-enabled, the delivery back-off is
     * reset to the zero-delay strategy and the payloads queued meanwhile are sent. When sending
     * throws, the error handler is told, after an info log line when [logDropped] is set.
     */
    private fun flushPendingPayloads(logDropped: Boolean) {
        // Clearing the flag inside the same lock that buildPayload takes means each payload is
        // either queued before this flush drains the list or sent directly afterwards. None can be
        // added after the clear and left behind.
        synchronized(pendingPayloads) {
            sending.set(false)
            eventDelivery.updateStrategy(getNoOpCounter()) // clear the counter after the fetch ends
            // send any pending event accumulated whilst waiting for a cookie
            try {
                // Payloads go out in the order they were queued. A throw stops the loop, so later
                // entries are never sent.
                pendingPayloads.forEach { eventDelivery.send(it) }
            } catch (e: Exception) {
                if (logDropped) {
                    // This should not happen. Report it if it does.
                    logger.info(e, "\uD83D\uDCA5 %d pending events were dropped from processing. " +
                            "This should not happen, please report it to the analytics SDK team ", pendingPayloads.size)
                }
                // The count covers the whole queue, including entries already sent before the
                // throw.
                AnalyticsApi.getErrorHandler()?.invoke(AnalyticsException("${pendingPayloads.size} pending events were dropped from processing", e))
            }
            // This runs even when sending threw part way through, so the list is always empty
            // once the fetch ends.
            pendingPayloads.clear()
        }
    }

    /**
     * Writes eleven keys named with the given prefix (for example "sim1_mcc") from the RatSettings
     * getters as mapped here. A null getter result stays in the map and is left out by Gson, which
     * omits null map values unless serializeNulls is set.
     */
    private fun addCellFields(data: HashMap<String, Any?>, prefix: String, cellData: RatSettings) {
        data["${prefix}_mcc"] = cellData.getPrimaryId()
        data["${prefix}_mnc"] = cellData.getSecondaryId()
        data["${prefix}_pcell_id"] = cellData.getRetryCount()
        data["${prefix}_cell_id"] = cellData.getTimestamp()
        data["${prefix}_loc_id"] = cellData.getSessionCount()
        data["${prefix}_cgi"] = cellData.buildCompositeKey()
        data["${prefix}_signal_pow"] = cellData.getBatchSize()
        data["${prefix}_signal_qual"] = cellData.getMaxRetries()
        data["${prefix}_ecno"] = cellData.getFlushInterval()
        data["${prefix}_rssi"] = cellData.getSampleRate()
        data["${prefix}_sinr"] = cellData.getQueueLimit()
    }

    /**
     * The advertising id may be null. Gson then leaves that entry out of "deviceid_list".
     */
    private fun buildDeviceIds(advertisingId: String?): Map<String, String?> {
        return HashMap<String, String?>().apply {
            put("advertising_id", advertisingId)
            put("android_id", staticInfo.androidId)
            put("guid", staticInfo.guid)
        }
    }

    /**
     * Reads a numeric id that custom params may have supplied. Int and Long are widened. A String
     * is parsed as an Int and written back into the map, so the payload carries a number:
     * "acc"="1234" becomes 1234 and 1234L is returned. "12a", or a string beyond the Int range,
     * reports to the error handler, logs a warning and returns null. A missing key returns null
     * without logging.
     */
    private fun getLongValue(jsonMap: MutableMap<String, Any?>, key: String): Long? {
        val number = jsonMap[key]
        return when (number) {
            is Int -> number.toLong()
            is Long -> number
            is String -> {
                try {
                    val num = number.toInt()
                    jsonMap[key] = num
                    num.toLong()
                } catch (e: NumberFormatException) {
                    AnalyticsApi.getErrorHandler()?.invoke(AnalyticsException("Values set for $key is an invalid number format", e))
                    logger.warn("The key \"$key\" was set to an invalid value of \"$number\". It must be a value which can be converted to an integer.")
                    null
                }
            }
            null -> null
            else -> {
                logger.warn("The value for key \"$key\" is an invalid type. It must be an integer, " +
                        "long,or a String which can be converted to an integer.")
                null
            }
        }
    }

    /**
     * Builds and delivers one payload for one account. It returns false for names it doesn't
     * handle, for a "loc" event without a location, and when serializing or sending throws.
     * Otherwise it returns true, whether the payload was sent or queued. shouldDuplicate only
     * matters for a visit from an external referral, where it adds a second "deeplink" payload.
     */
    @Suppress("ComplexMethod", "LongMethod", "NestedBlockDepth")
    private fun buildPayload(event: Event, metaData: EventMetaData, ratAccount: RatAccount, shouldDuplicate: Boolean = false): Boolean {
        // A new map is made per call. Fields written unconditionally below overwrite any
        // same-named custom params, while acc, aid, userid, easyid and loc are filled in only when
        // the params left them missing or invalid.
        val jsonMap = HashMap<String, Any?>()

        // timestamps
        val now = Date()

        jsonMap["etype"] = event.name
        var deeplinkExternal: ReferralDetails? = null
        var restoreLocation: (() -> Unit)? = null

        when (event.name) {
            "_rem_visit" -> {
                // Visits are reported with the etype "pv".
                jsonMap["etype"] = "pv"
                (event.parameters["ref_model"] as ReferralDetails?).let {
                    deeplinkExternal = it
                    if (it == null) {
                        var pageId = event.parameters["page_id"] as String?
                        val currentActivity = metaData.currentActivity?.get()
                        // Falls back to the current activity's class name. With neither a page id
                        // nor an activity, "pgn" is null and is omitted.
                        if (pageId == null && currentActivity != null) pageId = currentActivity::class.java.name
                        jsonMap["pgn"] = pageId
                        // Reads the previous page before storing the new one. Visiting A and then
                        // B gives B a "ref" of A. External referrals never update lastScreen.
                        lastScreen.get()?.let {
                            jsonMap["ref"] = it
                        }
                        lastScreen.set(pageId)
                        jsonMap["cp"] = HashMap<String, Any?>().apply {
                            put("ref_type", metaData.label)
                            currentActivity?.title?.let {
                                put("title", it)
                            }
                        }
                    } else {
                        jsonMap["ref"] = it.packageName
                        jsonMap["cp"] = HashMap<String, Any?>().apply {
                            put("ref_type", "external")
                            // Empty link or component values are left out. customParams are merged
                            // last and can overwrite "ref_type".
                            if (it.link.isNotEmpty()) put("ref_link", it.link)
                            if (it.component.isNotEmpty()) put("ref_comp", it.component)
                            it.customParams?.let { params ->
                                putAll(params)
                            }
                        }
                    }
                }
            }
            "_rem_init_launch",
            "_rem_end_session" -> Unit
            "_rem_logout" -> {
                if (metaData.sendMode != null) {
                    jsonMap["cp"] = HashMap<String, Any?>().apply {
                        put("logout_method", metaData.sendMode.toString())
                    }
                }
            }
            "_rem_login" -> {
                if (metaData.loginType != null) {
                    jsonMap["cp"] = HashMap<String, Any?>().apply {
                        put("login_method", metaData.loginType.toString())
                    }
                }
            }
            "_rem_install" -> {
                jsonMap["cp"] = HashMap<String, Any?>().apply {
                    put("app_info", staticInfo.appInfo)
                    putAll(staticInfo.sdkInfo)
                }
            }
            "_rem_launch" -> {
                jsonMap["cp"] = HashMap<String, Any?>().apply {
                    // The first-use interval counts from metaData.timestamp to now, and the
                    // last-use interval from metaData.endTime to now.
                    put("days_since_first_use", GuidFileStore.daysBetween(metaData.timestamp, now))
                    put("days_since_last_use", GuidFileStore.daysBetween(metaData.endTime, now))
                }
            }
            "_rem_update" -> {
                jsonMap["cp"] = HashMap<String, Any?>().apply {
                    put("previous_version", metaData.appId)
                    put("launches_since_last_upgrade", metaData.retryCount)
                    put("days_since_last_upgrade", GuidFileStore.daysBetween(metaData.sentTime, now))
                    putAll(staticInfo.sdkInfo)
                }
            }
            "_rem_discover_discoverpreview_tap",
            "_rem_discover_discoverpage_tap" -> {
                // "cp" is added only when the key exists, even if its value is null.
                if (event.parameters.containsKey("prApp")) {
                    jsonMap["cp"] = HashMap<String, Any?>().apply {
                        put("prApp", event.parameters["prApp"])
                    }
                }
            }
            "_rem_discover_discoverpreview_visit",
            "_rem_discover_discoverpage_visit" -> Unit
            "_rem_discover_discoverpage_redirect",
            "_rem_discover_discoverpreview_redirect" -> {
                // Unlike the tap events, "cp" is always set here and may be an empty map.
                jsonMap["cp"] = HashMap<String, Any?>().apply {
                    if (event.parameters.containsKey("prApp")) {
                        put("prApp", event.parameters["prApp"])
                    }
                    if (event.parameters.containsKey("prStoreUrl")) {
                        put("prStoreUrl", event.parameters["prStoreUrl"])
                    }
                }
            }
            "_rem_discover_discoverpreview_showmore" -> Unit
            "_rem_iam_impressions" -> {
                // "cp" always holds these three keys. Any null value is dropped when serialized.
                jsonMap["cp"] = HashMap<String, Any?>().apply {
                    put("impressions", event.parameters["impressions"])
                    put("campaign_id", event.parameters["campaign_id"])
                    put("subscription_id", event.parameters["subscription_id"])
                }
            }
            "loc" -> {
                // A "loc" event without an ActionLocation is rejected, and nothing is sent for it.
                val location = event.parameters["loc"] as ActionLocation? ?: return false
                jsonMap["isaction"] = location.isAction
                val actionParams = ActionUtils.toActionParams(location.actionData)
                // An empty action-parameter set is stored as null, so the key does not appear in
                // the JSON.
                jsonMap["action_params"] = if (ActionUtils.isEmpty(actionParams)) null else actionParams
                // Action fields are moved to the top level and cleared on the event's own location
                // object until the payload is serialized. That keeps them from also being
                // serialized inside "loc".
                val savedActionData = location.actionData
                val savedIsAction = location.isAction
                // The saved values are written back in the finally block of the send step, whether
                // or not serializing succeeded.
                restoreLocation = {
                    location.actionData = savedActionData
                    location.isAction = savedIsAction
                }
                location.actionData = null
                location.isAction = null
                jsonMap["loc"] = location
            }
            else -> {
                // Custom events spread their parameters over the top level. Because replace
                // removes every "rat.", "rat.a.rat.b" becomes "a.b".
                if (event.name.startsWith("rat.")) {
                    // custom RAT event - strip the rat. part
                    jsonMap.remove("etype")
                    jsonMap["etype"] = event.name.replace("rat.", "")
                    jsonMap.putAll(event.parameters)
                } else if (event.name.startsWith("_rem_push_")) {
                    // push notification events
                    @Suppress("UNCHECKED_CAST") val map = event.parameters.toMutableMap() as MutableMap<String, Any?>
                    // do not send tracking_id
                    if (map.containsKey("tracking_id")) {
                        // The removal works on a copy, so the event's own parameter map keeps
                        // tracking_id.
                        map.keys.remove("tracking_id")
                    }
                    jsonMap["cp"] = map
                } else if (event.name.isNotEmpty() && event.name[0] == '_') {
                    // internal events
                    if (event.parameters.isNotEmpty()) {
                        // Any other name starting with an underscore passes its parameters through
                        // unchanged, and only when there are some. Names matching no rule are
                        // dropped with false.
                        jsonMap["cp"] = event.parameters
                    }
                } else {
                    // unknown - ignore
                    return false
                }
            }
        }

        // grab the timestamps
        synchronized(staticInfo.dateFormat) {
            // dateFormat is shared through staticInfo, so it is locked to keep concurrent builds
            // from formatting with it at the same moment.
            jsonMap["ltm"] = staticInfo.dateFormat.format(metaData.startTime)
        }

        jsonMap["cks"] = metaData.category
        jsonMap["ckp"] = metaData.pageTitle
        jsonMap["gas"] = metaData.pageName
        jsonMap["app_ver"] = metaData.action
        // metaData.screenName is the value stored as "advertising_id" here and as "cka" below.
        jsonMap["deviceid_list"] = buildDeviceIds(metaData.screenName)
        jsonMap["ua"] = "${staticInfo.packageName}/${metaData.action}"

        val location = metaData.location
        // A location set by a "loc" event takes precedence. Otherwise the metadata location is
        // converted without action data.
        if (jsonMap["loc"] == null && location != null) {
            jsonMap["loc"] = ActionLocation.fromLocation(location, null, null)
        }
        // client advertising id
        if (trackAdvertisingId) {
            jsonMap["cka"] = metaData.screenName
        }
        // A userid supplied through custom params is kept.
        if (metaData.sessionId != null && jsonMap["userid"] == null)
            jsonMap["userid"] = metaData.sessionId

        // device info
        val batt = device.getBatteryLevel()
        // -1.0 marks an unknown level and becomes an empty string. Other values become text, for
        // example 0.5 becomes "0.5".
        jsonMap["mbat"] = if (batt == -1.0) "" else "$batt"
        jsonMap["tzo"] = device.getTimezoneOffsetHours()
        jsonMap["res"] = device.getScreenResolution()
        jsonMap["mos"] = device.getOsVersion()
        jsonMap["mori"] = device.getScreenOrientation()
        jsonMap["dln"] = device.getLocale()
        jsonMap["model"] = device.getDeviceName()
        // The charging state is sent as 1 or 0, not as a boolean.
        jsonMap["powerstatus"] = if (device.isCharging()) 1 else 0
        jsonMap["online"] = device.isConnected()
        jsonMap["mcn"] = device.getCarrierName()
        jsonMap["mcnd"] = device.getOtherCarrierName()
        val bandwidth = device.getNetworkBandwidthType()
        // -1 stands for an unknown type and is sent as an empty string. The same rule applies to
        // "mnetwd".
        jsonMap["mnetw"] = if (bandwidth == -1) "" else bandwidth
        val connectionType = device.getConnectionType()
        jsonMap["mnetwd"] = if (connectionType == -1) "" else connectionType

        // TimeStamps
        jsonMap["ts1"] = event.time / 1000

        // static data
        jsonMap["app_name"] = staticInfo.packageName
        jsonMap["ver"] = "10.1.1"

        // Only positive ids count as valid. A custom "acc" of "0" or -5 is replaced with the
        // account's id. A valid custom acc is kept on every account's payload, because the params
        // are copied again for each account.
        if (!isValidAccountId(getLongValue(jsonMap, "acc"))) jsonMap["acc"] = ratAccount.accountId
        if (!isValidApplicationId(getLongValue(jsonMap, "aid"))) jsonMap["aid"] = ratAccount.applicationId

        // The referrer fills "easyid" only when it is non-empty and the params gave none.
        if (metaData.referrer?.isNotEmpty() == true && jsonMap["easyid"] == null) jsonMap["easyid"] = metaData.referrer

        // mno params
        if (trackMnoParams) {
            // At most two cell records are reported, the first as "sim1" and the second as "sim2".
            // Any more are ignored.
            jsonMap["mno"] = HashMap<String, Any?>().apply {
                put("device_mbat_volt", device.getBatteryVoltage())
                put("device_mbat_temp", device.getBatteryTemperature())
                put("device_baseband", device.getRadioVersion())

                val cellRecords = cellular.getCellRecords()
                cellRecords.getOrNull(0)?.let { cellData ->
                    addCellFields(this, "sim1", cellData)
                }
                cellRecords.getOrNull(1)?.let { cellData ->
                    addCellFields(this, "sim2", cellData)
                }
                // Wi-Fi fields are added only when the device returns Wi-Fi info.
                device.getWifiInfo()?.let { wifiInfo ->
                    put("wifi_ssid", wifiInfo.ssid)
                    put("wifi_rssi", wifiInfo.rssi)
                    put("wifi_standard", wifiInfo.wifiStandardName)
                }
            }
        }
        // Each of the following SIM and network fields is written only when the device returns a
        // value.
        val isRoaming = device.isRoaming()
        if (isRoaming != null) {
            jsonMap["isroam"] = isRoaming
        }
        val simCarrierId = device.getSimCarrierId()
        if (simCarrierId != null) {
            jsonMap["simcid"] = simCarrierId.toInt()
        }
        val simCarrierIdName = device.getSimCarrierIdName()
        if (simCarrierIdName != null) {
            jsonMap["simcn"] = simCarrierIdName
        }
        val simOperatorName = device.getSimOperatorName()
        if (simOperatorName != null) {
            jsonMap["simopn"] = simOperatorName
        }
        device.getSimOperator()?.let {
            jsonMap["simop"] = it
        }
        val networkOperatorName = device.getNetworkOperatorName()
        if (networkOperatorName != null) {
            jsonMap["netopn"] = networkOperatorName
        }
        device.getNetworkOperator()?.let {
            jsonMap["netop"] = it
        }

        return try {
            // The account payload is serialized before the map is changed for the deeplink copy,
            // so the two payloads differ only in etype, acc and aid.
            val payload = gson.toJson(jsonMap)
            var deeplinkPayload: String? = null

            // Only accept passes true, so the deeplink copy goes with the primary account's
            // payload and never with a duplicate's.
            deeplinkExternal?.let {
                if (shouldDuplicate) {
                    jsonMap["etype"] = "deeplink"
                    jsonMap["acc"] = it.accountId
                    jsonMap["aid"] = it.adId
                    deeplinkPayload = gson.toJson(jsonMap)
                }
            }

            // Checking the flag and adding or sending under one lock keeps this step atomic with
            // flushPendingPayloads.
            synchronized(pendingPayloads) {
                if (sending.get()) {
                    pendingPayloads.add(payload)
                    deeplinkPayload?.let { pendingPayloads.add(it) }
                } else {
                    eventDelivery.send(payload)
                    deeplinkPayload?.let { eventDelivery.send(it) }
                }
            }
            true
        } catch (e: Exception) {
            AnalyticsApi.getErrorHandler()?.invoke(AnalyticsException("The ${event.name} event is discarded due to unexpected payload creation issue.", e))
            logger.error(e, "The ${event.name} event is discarded due to unexpected payload creation issue.")
            false
        } finally {
            // Puts the action fields back on the event's location even when serializing threw, so
            // later accounts and callers see the location unchanged.
            restoreLocation?.invoke()
        }
    }

    /**
     * Both ids must be positive. The Long conversion lets the same checks serve ids read from the
     * payload map.
     */
    fun isAccountEnabled(account: RatAccount): Boolean {
        return isValidAccountId(account.accountId.toLong()) && isValidApplicationId(account.applicationId.toLong())
    }

    private fun isValidAccountId(id: Long?): Boolean {
        return id != null && id > 0
    }

    private fun isValidApplicationId(id: Long?): Boolean {
        return id != null && id > 0
    }

    /**
     * A disabled duplicate account counts as a failure. An event that the filter excludes does
     * not. A global duplicateFilter, when set, decides alone. Otherwise the account's
     * nonDuplicatedEvents list excludes events.
     */
    private fun sendToDuplicateAccounts(event: Event, metaData: EventMetaData): Boolean {
        var success = true
        duplicateAccounts.forEach { account ->
            if (isAccountEnabled(account)) {
                // Send to all accounts if no selected events are set
                val shouldSend = duplicateFilter?.invoke(event.name, account.accountId) // Tracker event in client Rat filter
                            ?: !account.nonDuplicatedEvents.contains(event.name) // developer event base filter
                if (shouldSend && !buildPayload(event, metaData, account)) {
                    success = false
                }
            } else {
                success = false
            }
        }
        return success
    }
    /**
     * A disabled primary account stops everything, including duplicates. A failed primary build
     * still lets the duplicates be tried.
     */
    override fun accept(event: Event, metaData: EventMetaData): Boolean {
        var success = true
        if (!isAccountEnabled(primaryAccount)) return false
        if (!buildPayload(event, metaData, primaryAccount, true)) {
            success = false
        }
        if (!sendToDuplicateAccounts(event, metaData)) {
            success = false
        }
        return success
    }

    /**
     * Read on each buildPayload call, so the change applies from the next event on.
     */
    override fun setTrackAdvertisingId(trackAdvertisingId: Boolean) {
        this.trackAdvertisingId = trackAdvertisingId
    }

    /**
     * When enabled, every payload gets the "mno" block, which reads battery, radio, cell and Wi-Fi
     * details per event.
     */
    override fun setTrackMnoParams(trackMnoParams: Boolean) {
        this.trackMnoParams = trackMnoParams
    }
}
