/*
 * Parsed referral link fields; valid only when both account and ad IDs are positive.
 */
package com.valvilio.tech.mobile.analytics

class ReferralDetails(
    val packageName: String,
    val accountId: Int,
    val adId: Int,
    val link: String,
    val component: String,
    val customParams: Map<String, Any>?
) {
    val isValid: Boolean
        get() = accountId > 0 && adId > 0
}
