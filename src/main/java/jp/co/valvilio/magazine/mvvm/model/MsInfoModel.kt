/*
 * Groups the host activity, an optional issue, MS response state and a dialog listener into one
 * data object, some of whose fields can change.
 */
package jp.co.valvilio.magazine.mvvm.model

import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.response.MsInfoResponse

data class MsInfoModel(
    val activity: FragmentActivity,
    var isTargetIssue: Boolean,
    val isReadButton: Boolean,
    val isReadableOrDownloadable: Boolean,
    val issue: Issue?,
    var msInfoResponse: MsInfoResponse?,
    var downloadProgressBarVisibility: Int,
    val msDialogHelperListener: MsDialogFragment.MsDialogHelperListener
)
