/*
 * Drives the membership ticket header and the dialog flow that decides whether a magazine issue
 * can be read or downloaded. loadMsInfoData is the entry point: it fetches plan info through
 * MsInfoViewModel and compares the server plan id with the stored one, refreshing the target
 * magazine list when they differ. dispatchByTarget then routes through showPlanDialog,
 * checkIssueAvailability and checkTicketAndShowDialog, which end in a listener callback or an
 * MsDialogFragment. requestExchange sends a ticket exchange, and on success loadMsInfo refetches
 * and redraws the header. The passed MsInfoModel is shared mutable state: fetch steps write
 * msInfoResponse, every later check reads it, and isTargetIssue may be rewritten after a refresh.
 */
package jp.co.valvilio.magazine.util

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import java.util.Date
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.MsInfoModel
import jp.co.valvilio.magazine.mvvm.model.repository.MsTargetMagazineRepository
import jp.co.valvilio.magazine.mvvm.model.response.MsInfoResponse
import jp.co.valvilio.magazine.mvvm.viewmodel.MsInfoViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.MsTargetMagazineViewModel
import jp.co.valvilio.magazine.provider.api.RaeApi
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.provider.ralvavan.ZaveFileProvider
import app.api.response.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import retrofit.RetrofitError

/**
 * Holds the activity only to look up header views by id and the fragment manager only to show
 * dialogs; view work must happen on the main thread, which is why the coroutine paths switch to
 * Dispatchers.Main before touching views.
 */
class MsInfoPresenter(
    private val activity: Activity,
    private val fragmentManager: FragmentManager
) {

    /**
     * Null or empty arguments fall back to values cached in LoginManager, so refreshMsInfo can
     * pass nulls to redraw from the cache before fresh data arrives.
     */
    private fun updateTicketView(remainingTicket: String?, companyName: String?) {
        val sectionLayout = activity.findViewById<LinearLayout>(R.id.ms_header_section)
        sectionLayout.visibility = View.VISIBLE

        val companyTextView = activity.findViewById<TextView>(R.id.ms_company_name)
        val planName = companyName ?: LoginManager.getInstance().msPlanName2
        val appendName = DisplayTextUtil.appendPlanName(planName)
        // This text is always replaced below, by the spanned text or by an empty string.
        companyTextView.text = appendName
        if (planName != null) {
            val appendCompanyName = SpannableString(DisplayTextUtil.appendPlanName(planName))
            // Three characters are shrunk to 80% size, starting at offset 5 for one plan-name
            // string resource and at 4 for any other name; the appended text must be at least 8 or
            // 7 characters long, or setSpan throws.
            if (planName == MagazineApplication.getAppContext().getString(R.string.mvvm_ms_rakuten_card_plan_name)) {
                appendCompanyName.setSpan(RelativeSizeSpan(0.8f), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                appendCompanyName.setSpan(RelativeSizeSpan(0.8f), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            companyTextView.text = appendCompanyName
        } else {
            companyTextView.text = ""
        }

        // An empty string counts as missing here, so the cached count is used.
        val ticketCount = if (remainingTicket.isNullOrEmpty()) LoginManager.getInstance().msRemainingTicket2 else remainingTicket

        val ticketOnLayout = activity.findViewById<LinearLayout>(R.id.ms_on_ticket)
        val ticketOffLayout = activity.findViewById<LinearLayout>(R.id.ms_off_ticket)
        val ticketImageFolder = activity.findViewById<LinearLayout>(R.id.ms_on_ticket_folder)
        val offTitleMessage = activity.findViewById<TextView>(R.id.ms_off_ticket_title_02)

        // A count of zero or less shows the off layout, whose message carries next month's first
        // day.
        if (!ticketCount.isNullOrEmpty() && ticketCount.toInt() > 0) {
            ticketOnLayout.visibility = View.VISIBLE
            ticketOffLayout.visibility = View.GONE
            ticketImageFolder.visibility = View.VISIBLE

            val ticketImages = arrayListOf<ImageView>()
            for (i in 0 until ticketImageFolder.childCount) {
                ticketImages.add(ticketImageFolder.getChildAt(i) as ImageView)
            }

            // Lit icons are filled from the end and capped at the child count. Example: 5 children
            // and count 2 give ticketImageCnt 2, so indices 3 and 4 are on and 0 to 2 off; count 9
            // lights all 5. Every child of the folder must be an ImageView for the cast above.
            val ticketImageCnt: Int = ticketCount.toInt().coerceAtMost(ticketImages.size)
            for (i in ticketImages.size - 1 downTo 0) {
                ticketImages[i].setImageResource(if (i >= ticketImages.size - ticketImageCnt) R.drawable.ic_ms_ticket_on else R.drawable.ic_ms_ticket_off)
            }
        } else {
            ticketOnLayout.visibility = View.GONE
            ticketOffLayout.visibility = View.VISIBLE
            offTitleMessage.text = activity.getString(R.string.mvvm_ms_header_off_ticket_title02, DisplayTextUtil.getNextMonthFirstDayShort())
        }
    }

    /**
     * Must run after the layout is inflated; a tap records analytics, then shows the helpline
     * dialog with no listener.
     */
    fun setHelplineListener() {
        val helplineView = activity.findViewById<LinearLayout>(R.id.ms_helpline)
        helplineView.setOnClickListener {
            MagazineAnalytics.trackLiteHelpClick()
            MsDialogFragment.showWithListener(fragmentManager, MsDialogFragment.DialogType.HELPLINE, null)
        }
    }

    /**
     * Used after a successful exchange. The fetch runs on IO, then the nested Main launch stores
     * the response in LoginManager, redraws the header and removes the issue's entry from
     * ZaveFileProvider. It calls onUpdated before onProceed.
     */
    private fun loadMsInfo(msInfoModel: MsInfoModel) {
        val msInfoViewModel = ViewModelProvider(msInfoModel.activity).get(MsInfoViewModel::class.java)
        msInfoViewModel.viewModelScope.launch(Dispatchers.IO) {
            msInfoModel.msInfoResponse = msInfoViewModel.getMsInfoData()

            msInfoViewModel.viewModelScope.launch(Dispatchers.Main) {
                LoginManager.getInstance().updateMsInfo(msInfoModel.msInfoResponse)

                val remaining = msInfoModel.msInfoResponse?.ticket?.remaining?.toString()
                updateTicketView(remaining, msInfoModel.msInfoResponse?.planName)
                ZaveFileProvider.getInstance().remove(msInfoModel.issue?.id)
                msInfoModel.msDialogHelperListener.onUpdated()
                msInfoModel.msDialogHelperListener.onProceed()
            }
        }
    }

    /**
     * Checks run in a fixed order: a title end date already past, compared as epoch milliseconds
     * parsed from a string, shows ERROR first. Offline proceeds with no ticket check. An issue
     * already in exchangedContent proceeds, and anything else goes to the ticket check.
     */
    private fun checkIssueAvailability(msInfoModel: MsInfoModel) {
        val titleEndDate = msInfoModel.issue?.let { issue ->
            issue.title?.id?.let { titleId ->
                MsTargetMagazineRepository.getInstance().getTargetTitleEndDate(titleId)
            }
        }
        if (titleEndDate != null && titleEndDate.toLong() < System.currentTimeMillis()) {
            MsDialogFragment.showWithMsInfo(fragmentManager, MsDialogFragment.DialogType.ERROR, msInfoModel)
            return
        }

        // The offline branch returns from the function, so isReadDownload is only assigned when
        // connected; a null or empty exchangedContent gives false.
        val isReadDownload = if (!NetworkUtil.getInstance().isConnected) {
            msInfoModel.msDialogHelperListener.onProceed()
            return
        } else {
            msInfoModel.msInfoResponse?.exchangedContent?.let { contents ->
                if (contents.isNotEmpty()) {
                    contents.any { it.issueId == msInfoModel.issue?.id }
                } else {
                    false
                }
            } ?: false
        }

        if (isReadDownload) {
            msInfoModel.msDialogHelperListener.onProceed()
        } else {
            checkTicketAndShowDialog(msInfoModel)
        }

    }

    /**
     * Zero tickets go to the non-target dialog, and the one to three ticket values go to the date
     * checks. A value matching none of the four TicketStatus values shows no dialog and calls no
     * listener.
     */
    private fun checkTicketAndShowDialog(msInfoModel: MsInfoModel) {
        val remaining = msInfoModel.msInfoResponse?.ticket?.remaining
        if (remaining == ConstUtil.TicketStatus.TICKET_ZERO.value) {
            showNonTargetDialog(msInfoModel)
            return
        }

        if (remaining == ConstUtil.TicketStatus.TICKET_ONE.value ||
            remaining == ConstUtil.TicketStatus.TICKET_TWO.value ||
            remaining == ConstUtil.TicketStatus.TICKET_THREE.value) {
            // The deadline is the last millisecond of the day six days ahead: at 09:00 on the 10th
            // it becomes 23:59:59.999 on the 16th.
            val calendar = Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()
                add(Calendar.DAY_OF_MONTH, 6)
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
            // If the issue's publication ends before that deadline, or the title ends before it
            // below, the unavailable dialog is shown instead of the purchase offer.
            if (msInfoModel.issue?.endPublicationDate != null &&
                msInfoModel.issue?.endPublicationDate?.before(Date(calendar.timeInMillis)) == true) {
                MsDialogFragment.showWithMsInfo(fragmentManager, MsDialogFragment.DialogType.SPECIFIED_DAY_UNAVAILABLE_READ_OR_DOWNLOAD, msInfoModel)
                return
            }

            val endDateStr = msInfoModel.issue?.title?.id?.let { id ->
                MsTargetMagazineRepository.getInstance().getTargetTitleEndDate(id)
            }
            if (endDateStr != null && calendar.timeInMillis > endDateStr.toLong()) {
                MsDialogFragment.showWithMsInfo(fragmentManager, MsDialogFragment.DialogType.SPECIFIED_DAY_UNAVAILABLE_READ_OR_DOWNLOAD, msInfoModel)
            } else {
                MsDialogFragment.showWithMsInfo(fragmentManager, MsDialogFragment.DialogType.PURCHASE_TICKET_READ_OR_DOWNLOAD, msInfoModel)
            }
        }
    }

    /**
     * The errorCode string is parsed with toInt and mapped by findByCode. Server, maintenance and
     * id errors go to onError with the matching RemException type, and the two membership codes
     * show PLAN_UPDATE. A missing code or any other status continues to the availability check.
     */
    private fun showPlanDialog(msInfoModel: MsInfoModel) {
        val errorStatus = msInfoModel.msInfoResponse?.errorCode?.let {
            ConstUtil.Status.findByCode(it.toInt())
        }
        when (errorStatus) {
            ConstUtil.Status.INTERNAL_ERROR, ConstUtil.Status.BAD_ARGUMENTS -> {
                msInfoModel.msDialogHelperListener.onError(RemException(RemException.Type.SERVER_INTERNAL_ERROR))
            }
            ConstUtil.Status.MAINTENANCE -> {
                msInfoModel.msDialogHelperListener.onError(RemException(RemException.Type.MAINTENANCE))
            }
            ConstUtil.Status.CORRUPTED_ID, ConstUtil.Status.INVALID_MISMATCHED_RAE -> {
                msInfoModel.msDialogHelperListener.onError(RemException(RemException.Type.UNKNOWN))
            }
            ConstUtil.Status.NOT_MEMBERSHIP_USER, ConstUtil.Status.USER_NOT_EXISTS -> {
                MsDialogFragment.showWithMsInfo(fragmentManager, MsDialogFragment.DialogType.PLAN_UPDATE, msInfoModel)
            }
            else -> {
                checkIssueAvailability(msInfoModel)
            }
        }
    }

    /**
     * Emits the plan id stored in LoginManager once, then suspends in awaitClose until the
     * collecting coroutine is cancelled.
     */
    private fun ticketIdFlow() = callbackFlow {
        val ticketId = LoginManager.getInstance().msPlanId2
        trySend(ticketId)
        awaitClose {
            channel.close()
        }
    }.flowOn(Dispatchers.IO)


    /**
     * Runs the view model fetch on IO and emits its single response the same way.
     */
    private fun msInfoFlow(msInfoViewModel: MsInfoViewModel) = callbackFlow {
        val response = msInfoViewModel.getMsInfoData()
        trySend(response)

        awaitClose {
            channel.close()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Unlike showPlanDialog, only the two membership statuses are acted on here, by showing
     * PLAN_UPDATE with the model's listener; other error codes only update the header.
     */
    private fun applyResponseOnUi(response: MsInfoResponse, msInfoModel: MsInfoModel) {
        LoginManager.getInstance().updateMsInfo(response)
        val remaining = response.ticket?.remaining?.toString()
        updateTicketView(remaining, response.planName)
        val errorCode = response.errorCode
        val errorStatus: ConstUtil.Status? = errorCode?.let { ConstUtil.Status.findByCode(it.toInt()) }
        errorStatus?.let { status ->
            if (status == ConstUtil.Status.USER_NOT_EXISTS || status == ConstUtil.Status.NOT_MEMBERSHIP_USER) {
                MsDialogFragment.showWithListener(fragmentManager, MsDialogFragment.DialogType.PLAN_UPDATE, msInfoModel.msDialogHelperListener)
            }
        }
    }

    /**
     * The read button takes priority over downloadability when both are set. A non-target issue
     * always gets NON_TARGET_ISSUE_READ, even when a download was asked for.
     */
    private fun showNonTargetDialog(msInfoModel: MsInfoModel) {
        val dialogType = if (msInfoModel.isTargetIssue && msInfoModel.isReadButton) {
            MsDialogFragment.DialogType.TICKET_UNAVAILABLE_READ
        } else if (msInfoModel.isTargetIssue && msInfoModel.isReadableOrDownloadable) {
            MsDialogFragment.DialogType.TICKET_UNAVAILABLE_DOWNLOAD
        } else {
            MsDialogFragment.DialogType.NON_TARGET_ISSUE_READ
        }
        MsDialogFragment.showWithMsInfo(fragmentManager, dialogType, msInfoModel)
    }

    /**
     * Only target issues go through the error and ticket checks.
     */
    private fun dispatchByTarget(msInfoModel: MsInfoModel) {
        if (msInfoModel.isTargetIssue) {
            showPlanDialog(msInfoModel)
        } else {
            showNonTargetDialog(msInfoModel)
        }
    }

    /**
     * Returns at once through onProceed when no read is requested and no download can start.
     * Otherwise it calls onLoading, and both later branches call onCancel before dispatching. The
     * combine step also stores the response in msInfoModel as a side effect, so every later check
     * reads this fetch.
     */
    fun loadMsInfoData(msInfoModel: MsInfoModel) {
        if (!isReadRequested(msInfoModel) && !isDownloadAvailable(msInfoModel)) {
            msInfoModel.msDialogHelperListener.onProceed()
            return
        }
        msInfoModel.msDialogHelperListener.onLoading()

        val msInfoViewModel = ViewModelProvider(msInfoModel.activity).get(MsInfoViewModel::class.java)
        msInfoViewModel.viewModelScope.launch(Dispatchers.IO) {
            // Emits true when the locally stored plan id differs from the one returned by the server
            ticketIdFlow()
                .combine(msInfoFlow(msInfoViewModel)) { isServerUpdatedPlanId, result ->
                    msInfoModel.msInfoResponse = result
                    // Example: stored "A" and server "B" give true, so the target list is
                    // refreshed; equal ids skip the refresh.
                    isServerUpdatedPlanId != result?.planId
                }
                .collect {
                    if (it) {
                        val msTargetViewModel = ViewModelProvider(msInfoModel.activity).get(MsTargetMagazineViewModel::class.java)
                        msInfoViewModel.viewModelScope.launch(Dispatchers.Main) {
                            // The observer is registered before refreshData, so it receives the
                            // refreshed list. It removes itself after its first delivery.
                            val targetLiveData = msTargetViewModel.liveData
                            targetLiveData.observe(msInfoModel.activity, object : Observer<Any?> {
                                override fun onChanged(value: Any?) {
                                    targetLiveData.removeObserver(this)
                                    // isTargetIssue is recomputed from LoginManager, so a plan
                                    // change can move the issue between target and non-target
                                    // dispatch; onUpdated is called only on this path.
                                    msInfoModel.isTargetIssue = isIssueAvailable(msInfoModel.issue)
                                    msInfoModel.msDialogHelperListener.onCancel()
                                    msInfoModel.msDialogHelperListener.onUpdated()
                                    dispatchByTarget(msInfoModel)
                                }
                            })
                        }
                        msTargetViewModel.refreshData()
                    } else {
                        msInfoViewModel.viewModelScope.launch(Dispatchers.Main) {
                            msInfoModel.msDialogHelperListener.onCancel()
                            dispatchByTarget(msInfoModel)
                        }
                    }
                }
        }
    }

    /**
     * A null issue is never a target.
     */
    private fun isIssueAvailable(issue: Issue?) =
        if (issue == null) false else LoginManager.getInstance().isMsTargetMagazine(issue.id)

    /**
     * A download counts as available only while the model reports its progress bar as GONE.
     */
    private fun isDownloadAvailable(msInfoModel: MsInfoModel) =
        msInfoModel.isReadableOrDownloadable && msInfoModel.downloadProgressBarVisibility == View.GONE

    private fun isReadRequested(msInfoModel: MsInfoModel) = msInfoModel.isReadButton


    /**
     * Draws the header from the cache first, then requests a refresh and applies each liveData
     * delivery on the UI thread.
     */
    fun refreshMsInfo(msInfoModel: MsInfoModel) {
        updateTicketView(null, null)
        val msInfoViewModel = ViewModelProvider(msInfoModel.activity).get(MsInfoViewModel::class.java)
        msInfoViewModel.refreshData()
        msInfoViewModel.liveData.observe(msInfoModel.activity, {
            activity.runOnUiThread {
                applyResponseOnUi(it, msInfoModel)
            }
        })
    }

    /**
     * A null model does nothing; otherwise onLoading is called before the exchange request, and
     * the callback reports the result.
     */
    fun requestExchange(msInfoModel: MsInfoModel?) {
        msInfoModel?.let {
            msInfoModel.msDialogHelperListener.onLoading()
            RingApi.getInstance().getMsExchangeTicket2(msInfoModel.issue, msInfoModel.isReadButton, MsInfoApiCallback(it, this))
        }
    }

    /**
     * A success ignores the response body and refetches through loadMsInfo. A network failure maps
     * to UNKNOWN and a token failure to FAILED_TO_RETRIEVE_ACCESS_TOKEN.
     */
    private class MsInfoApiCallback(
        private val model: MsInfoModel,
        private val presenter: MsInfoPresenter
    ): RaeApi.RequestCallback<BaseResponse> {

        override fun onSucceeded(data: BaseResponse) {
            presenter.loadMsInfo(model)
        }

        override fun onFailed(e: RetrofitError) {
            model.msDialogHelperListener.onError(RemException(RemException.Type.UNKNOWN))
        }

        override fun onTokenRetrievalFailed(exception: Exception?) {
            model.msDialogHelperListener.onError(RemException(RemException.Type.FAILED_TO_RETRIEVE_ACCESS_TOKEN))
        }

    }

    companion object
}
