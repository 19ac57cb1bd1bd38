/*
 * Immutable value holder whose data-class equality compares all five fields.
 */
package jp.co.valvilio.magazine.mvvm.model

data class MsInfoAuthModel(
    val msUser: Boolean,
    val msTrackingUserType: String,
    val msPlanId: String,
    val msPlanName: String,
    val msRemainingTicket: String
)
