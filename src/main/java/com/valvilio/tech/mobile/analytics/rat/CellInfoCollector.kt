/*
 * Turns each registered cell that the telephony service reports into a RatSettings record through
 * that class's setters. Only LTE, WCDMA and GSM cells produce a record.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager

/**
 * Reads the registered cells (one a SIM) for the tracker's MNO parameters: country and network
 * codes, cell, physical cell and area ids, and signal values, each in a RatSettings record.
 * Nothing is read without the location permission the platform asks for.
 */
internal class CellInfoCollector(context: Context) {

    private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    fun getCellRecords(): List<RatSettings> = try {
        // allCellInfo may be null, and orEmpty turns that into an empty list. The filter keeps
        // only cells the device is registered on, and mapNotNull drops the null that toRecord
        // returns for other cell types.
        telephony?.allCellInfo.orEmpty().filter { it.isRegistered }.mapNotNull(::toRecord)
    } catch (e: SecurityException) {
        // This is thrown without the location permission, so the caller gets an empty list instead
        // of an exception.
        emptyList()
    }

    /**
     * Because apply is inline, the `return null` in the else branch leaves toRecord itself, so an
     * unknown cell type gives null rather than a half-filled record.
     */
    private fun toRecord(info: CellInfo): RatSettings? = RatSettings().apply {
        when (info) {
            is CellInfoLte -> {
                setIds(info.cellIdentity.mccString, info.cellIdentity.mncString)
                // For LTE, the cell id goes to setTimestamp, the physical cell id to
                // setRetryCount, the tracking area code to setSessionCount, RSRP to setBatchSize,
                // RSRQ to setMaxRetries and RSSNR to setQueueLimit.
                setTimestamp(info.cellIdentity.ci.toLong())
                setRetryCount(info.cellIdentity.pci)
                setSessionCount(info.cellIdentity.tac)
                setBatchSize(info.cellSignalStrength.rsrp)
                setMaxRetries(info.cellSignalStrength.rsrq)
                // LTE RSSI can be read only from Android 10 on. Before that the field is set to
                // null.
                setSampleRate(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) info.cellSignalStrength.rssi else null)
                setQueueLimit(info.cellSignalStrength.rssnr)
            }
            is CellInfoWcdma -> {
                setIds(info.cellIdentity.mccString, info.cellIdentity.mncString)
                // WCDMA cid, psc and lac fill the same setters as LTE's ci, pci and tac, with dbm
                // going to setBatchSize. Ec/No is read only from Android 11 on and goes to
                // setFlushInterval.
                setTimestamp(info.cellIdentity.cid.toLong())
                setRetryCount(info.cellIdentity.psc)
                setSessionCount(info.cellIdentity.lac)
                setBatchSize(info.cellSignalStrength.dbm)
                setFlushInterval(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) info.cellSignalStrength.ecNo else null)
            }
            is CellInfoGsm -> {
                setIds(info.cellIdentity.mccString, info.cellIdentity.mncString)
                // GSM has no physical cell id, so setRetryCount is never called for it. RSSI is
                // read from Android 11 on and is null before that.
                setTimestamp(info.cellIdentity.cid.toLong())
                setSessionCount(info.cellIdentity.lac)
                setBatchSize(info.cellSignalStrength.dbm)
                setSampleRate(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) info.cellSignalStrength.rssi else null)
            }
            else -> return null
        }
    }

    /**
     * The country code becomes the primary id and the network code the secondary id. Either may be
     * null when the platform doesn't know it.
     */
    private fun RatSettings.setIds(mcc: String?, mnc: String?) {
        setPrimaryId(mcc)
        setSecondaryId(mnc)
    }
}
