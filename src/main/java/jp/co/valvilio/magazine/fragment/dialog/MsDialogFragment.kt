/*
 * Builds and shows the Magazine Stand plan, ticket, helpline and error dialogs, choosing a layout
 * from a DialogType stored in the fragment's arguments. Callers use one of three companion show
 * functions. Each stores some mix of a model, a presenter and a listener in companion fields,
 * removes an added dialog with the same type tag, and then shows a new instance. onCreateDialog
 * reads the type back and hands off to one builder per type. Button handlers then call the stored
 * listener, the stored presenter's requestExchange or AppNavigator logout, and dismiss. Handlers
 * read the companion fields at click time, so the latest show call decides what an open dialog's
 * buttons do, and onDestroy clears the fields once the activity is finishing.
 */
package jp.co.valvilio.magazine.fragment.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.text.style.LeadingMarginSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.mvvm.model.MsInfoModel
import jp.co.valvilio.magazine.mvvm.model.repository.MsTargetMagazineRepository
import jp.co.valvilio.magazine.util.AppNavigator
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MsInfoPresenter
import jp.co.valvilio.magazine.util.SharedPrefUtil

/**
 * Reusable DialogFragment for Magazine Stand flows.
 * Show with [MsDialogFragment.Companion.show] using [MsDialogFragment.DialogType].
 */
class MsDialogFragment : DialogFragment() {

    /**
     * One value per dialog builder. The show functions use the value's name as the fragment tag
     * and store the value under "dialogType", so renaming a value changes the tag and also what a
     * restored fragment reads back from saved state.
     */
    enum class DialogType {
        HELPLINE,
        PLAN_UPDATE,
        PURCHASE_TICKET_READ_OR_DOWNLOAD,
        TICKET_UNAVAILABLE_READ,
        TICKET_UNAVAILABLE_DOWNLOAD,
        NON_TARGET_ISSUE_READ,
        SPECIFIED_DAY_UNAVAILABLE_READ_OR_DOWNLOAD,
        ERROR
    }

    /**
     * Callbacks the host receives from the dialogs. Only the six without bodies must be
     * implemented. Within this class the buttons call only onLogout, onUseTicket and onCancel, and
     * the listener show functions also call onCancel before showing.
     */
    interface MsDialogHelperListener {
        fun onUseTicket()
        fun onRetry()
        fun onLogout()
        fun onClose()
        fun onCancel()
        fun onError(error: RemException)

        /** The plan's data starts loading (MsInfoPresenter). */
        fun onLoading() {}

        /** The plan's data was updated (MsInfoPresenter). */
        fun onUpdated() {}

        /** No dialog is needed: the read or download may go ahead (MsInfoPresenter). */
        fun onProceed() {}

        /** The host's answers to the registration dialog (BaseToolbarActivity). */
        fun onRegisterMembership() {}
        fun onShowTerms() {}
        fun onOpenWebView() {}
        fun onContinue() {}
    }

    /**
     * These fields live in the companion, so every MsDialogFragment instance reads whatever the
     * latest showWithListener or showWithMsInfo call stored. Plain show() clears them, and so does
     * a dialog destroyed with its finishing activity, so that no later dialog calls into a closed
     * screen.
     */
    companion object {

        // Current MS information model for dialogs that need details (e.g., book title, purchase actions)
        private var currentMsInfo: MsInfoModel? = null

        // Handler listener for dialogs that require handler
        private var helperListener: MsDialogHelperListener? = null

        // Presenter that performs the ticket exchange
        private var ticketHandler: MsInfoPresenter? = null

        // Drops the stored model, presenter and listener.
        private fun clearStored() {
            currentMsInfo = null
            helperListener = null
            ticketHandler = null
        }

        /**
         * Show a simple dialog of the requested [type].
         * If another dialog of the same type is already added, it will be removed before showing a new one.
         */
        fun show(
            fragmentManager: FragmentManager,
            type: DialogType
        ) {
            // A plain dialog takes its defaults (logout through AppNavigator), not the model or
            // listener of an earlier dialog.
            clearStored()

            // A dialog of another type has a different tag and is left in place, so dialogs of two
            // different types can be on screen together.
            val tag = type.name

            // The safe cast ignores any other fragment kind under this tag, and only an added
            // dialog is removed. The remove commit is queued before the show commit on the same
            // manager, so the two run in that order.
            val existing = fragmentManager.findFragmentByTag(tag) as? MsDialogFragment
            if (existing != null && existing.isAdded) {
                existing.let { frag ->
                    fragmentManager.beginTransaction().remove(frag).commit()
                }
            }

            // The type goes into the arguments rather than a field, so a fragment that the
            // FragmentManager recreates, for example after rotation, still knows which dialog to
            // build.
            val args = Bundle().apply {
                putSerializable("dialogType", type)
            }
            val fragment = MsDialogFragment().apply {
                arguments = args
            }
            fragment.show(fragmentManager, tag)
        }

        /**
         * Show a simple dialog of the requested [type] with an optional [msLogoutListener].
         * If another dialog of the same type is already added, it will be removed before showing a new one.
         */
        fun showWithListener(
            fragmentManager: FragmentManager,
            type: DialogType,
            msLogoutListener: MsDialogHelperListener?
        ) {
            // Only the listener is replaced here. A model and presenter left by an earlier
            // showWithMsInfo call stay in place, and the purchase and specified-day buttons still
            // use them.
            helperListener = msLogoutListener
            helperListener?.onCancel()

            val tag = type.name

            val existing = fragmentManager.findFragmentByTag(tag) as? MsDialogFragment
            if (existing != null && existing.isAdded) {
                existing.let { frag ->
                    fragmentManager.beginTransaction().remove(frag).commit()
                }
            }

            val args = Bundle().apply {
                putSerializable("dialogType", type)
            }
            val fragment = MsDialogFragment().apply {
                arguments = args
            }
            fragment.show(fragmentManager, tag)
        }

        /**
         * Show a simple dialog of the requested [type] with the given [msInfoModel].
         * If another dialog of the same type is already added, it will be removed before showing a new one.
         */
        fun showWithMsInfo(
            fragmentManager: FragmentManager,
            type: DialogType,
            msInfoModel: MsInfoModel
        ) {
            // All three fields are set before the fragment is created, because the builders read
            // currentMsInfo while onCreateDialog runs.
            currentMsInfo = msInfoModel
            currentMsInfo?.msDialogHelperListener?.onCancel()
            // The presenter is built from the model's own activity and its supportFragmentManager,
            // which may differ from the fragmentManager argument used to show this dialog.
            ticketHandler = MsInfoPresenter(msInfoModel.activity, msInfoModel.activity.supportFragmentManager)
            helperListener = msInfoModel.msDialogHelperListener

            val tag = type.name

            val existing = fragmentManager.findFragmentByTag(tag) as? MsDialogFragment
            if (existing != null && existing.isAdded) {
                existing.let { frag ->
                    fragmentManager.beginTransaction().remove(frag).commit()
                }
            }

            val args = Bundle().apply {
                putSerializable("dialogType", type)
            }
            val fragment = MsDialogFragment().apply {
                arguments = args
            }
            fragment.show(fragmentManager, tag)
        }
    }

    /**
     * When the activity is only being recreated rather than finishing, the fields are kept. The
     * dialog the FragmentManager restores then still finds its model, presenter and listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A finishing activity lets go of its model, presenter and listener.
        if (activity?.isFinishing == true) {
            clearStored()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing or unreadable "dialogType" becomes null, reaches the else branch and gets
        // DialogFragment's plain default dialog.
        return when (val type = (arguments?.getSerializable("dialogType") as? DialogType)) {
            DialogType.HELPLINE -> createHelplineDialog()
            DialogType.PLAN_UPDATE -> createPlanUpdateDialog()
            DialogType.PURCHASE_TICKET_READ_OR_DOWNLOAD -> createPurchaseTicketDialog()
            DialogType.TICKET_UNAVAILABLE_READ -> createTicketUnavailableReadDialog()
            DialogType.TICKET_UNAVAILABLE_DOWNLOAD -> createTicketUnavailableDownloadDialog()
            DialogType.NON_TARGET_ISSUE_READ -> createNonTargetReadDialog()
            DialogType.SPECIFIED_DAY_UNAVAILABLE_READ_OR_DOWNLOAD -> createSpecifiedDayUnavailableDialog()
            DialogType.ERROR -> createErrorDialog()

            else -> super.onCreateDialog(savedInstanceState)
        }
    }

    /**
     * Error dialog with a close button.
     */
    private fun createErrorDialog(): Dialog {
        val builder = AlertDialog.Builder(this.requireContext(), R.style.CommonDialogTheme)
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.mvvm_ms_error_dialog, null)
        builder.setView(view)
        view.findViewById<Button>(R.id.ms_close_btn)
            .setOnClickListener { v: View? -> this@MsDialogFragment.onErrorCloseClick(this@MsDialogFragment, v) }
        val dialog = builder.create()
        // With both flags off, the dialog is not cancelled by back press or an outside touch. The
        // builders below set the same pair, leaving their buttons as the way to close them.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Only dismisses. No listener is told, and the view argument is unused.
     */
    private fun onErrorCloseClick(dialogFragment: DialogFragment, v: View?) {
        dialogFragment.dismiss()
    }

    /**
     * Helpline dialog showing the plan name, banner and ticket details.
     */
    private fun createHelplineDialog(): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context, R.style.CustomAlertDialogStyle)
        // Here "dialog" is the inflated content view. The AlertDialog itself comes from
        // builder.create() at the end.
        val dialog = LayoutInflater.from(context).inflate(R.layout.mvvm_ms_helpline_dialog, null)
        // Cross button
        val crossButton = dialog.findViewById<ImageView>(R.id.mvvm_ms_helpline_dialog_cross_iv)
        // The cross icon and the close text run the same steps through two identical handlers.
        crossButton.setOnClickListener { v: View ->
            onHelplineCrossClick(this, v)
        }

        // Close button
        val closeButton: TextView = dialog.findViewById(R.id.ms_helpline_close_button)
        closeButton.setOnClickListener { v: View ->
            onHelplineCloseClick(this, v)
        }

        // Plan name
        val planNameTextView: TextView = dialog.findViewById(R.id.ms_helpline_plan_name_text)
        // The plan name fills the header format string and also picks the banner. Only an exact
        // match with the card plan's name string gives the card banner. Any other value, null
        // included, gives the default image.
        val planName = LoginManager.getInstance().msPlanName2
        val planNameText = MagazineApplication.getAppContext()
            .getString(R.string.mvvm_ms_helpline_dialog_header_text_01, planName)
        planNameTextView.text = planNameText

        val bannerIcon: ImageView = dialog.findViewById(R.id.ms_helpline_banner)
        if (planName == MagazineApplication.getAppContext().getString(R.string.mvvm_ms_rakuten_card_plan_name)) {
            bannerIcon.setImageResource(R.drawable.mvvm_ms_helpline_rakuten_card_banner)
        } else {
            bannerIcon.setImageResource(R.drawable.helpline_dialog_img)
        }

        // Details text
        val detailsTextView: TextView = dialog.findViewById(R.id.ms_helpline_details_text)
        // If the drawable can't be loaded, prependIconToText receives null and the text keeps a
        // plain leading space.
        val iconDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.mvvm_ms_ic_ticket_filled)
        val plainText = getString(R.string.mvvm_ms_helpline_dialog_body_text)
        val textWithPrependedIcon = prependIconToText(
            text = plainText,
            svgDrawable = iconDrawable
        )
        detailsTextView.text = textWithPrependedIcon

        val tableRow1 = dialog.findViewById<TextView>(R.id.ms_table_row_1)
        val tableRow2 = dialog.findViewById<TextView>(R.id.ms_table_row_2)
        val tableRow3 = dialog.findViewById<TextView>(R.id.ms_table_row_3)

        // Span ends are fixed character counts: 8 here, 6 and 16 on row 2, 5 on row 3. setSpan
        // throws IndexOutOfBoundsException when an end passes the text length, so each string
        // resource must be at least that long and keep its styled part in the same positions.
        val spannableRow1 = SpannableString(getString(R.string.mvvm_ms_helpline_dialog_tb_row_1))
        spannableRow1.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            8,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tableRow1.text = spannableRow1

        val spannableRow2 = SpannableString(getString(R.string.mvvm_ms_helpline_tb_row_2))
        spannableRow2.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Characters 6 to 15 are drawn at 0.8 times the row's size. For example, with 14sp text
        // those ten characters show at 11.2sp, while characters 0 to 5 stay full size and bold.
        spannableRow2.setSpan(
            RelativeSizeSpan(0.8f),
            6,
            16,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tableRow2.text = spannableRow2

        val spannableRow3 = SpannableString(getString(R.string.mvvm_ms_helpline_tb_row_3))
        // The measuring Paint copies only the row's text size, so the label is measured in the
        // default typeface and not in bold.
        val paint = Paint().apply {
            textSize = tableRow3.textSize
        }
        val indentWidth = paint.measureText("閲読期限：")
        spannableRow3.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // indexOf('\n') + 1 starts the span at the second paragraph; with no newline, -1 + 1 gives
        // 0 and the whole text is covered. Standard(0, indentWidth) keeps that paragraph's first
        // line flush and indents its wrapped lines by the measured label width.
        spannableRow3.setSpan(
            LeadingMarginSpan.Standard(0, indentWidth.toInt()),
            spannableRow3.indexOf('\n') + 1,
            spannableRow3.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tableRow3.text = spannableRow3

        // This builder keeps the default cancel behaviour. A dialog closed by back press or an
        // outside touch runs neither handler below, so the shown flag is not set and no coach mark
        // is requested.
        builder.setView(dialog)
        return builder.create()
    }

    /**
     * Only under HomeContentActivity: the helpline flag is written once, only while still false,
     * before showCoachMarkIfNeeded is called. In any other host the click just dismisses.
     */
    private fun onHelplineCrossClick(dialog: MsDialogFragment, view: View) {
        if (dialog.activity is HomeContentActivity) {
            SharedPrefUtil.BOOLEAN_KEY.HELPLINE_DIALOG_SHOWN.let {
                if (!it.get()) it.set(true)
            }
            (dialog.activity as HomeContentActivity).showCoachMarkIfNeeded()
        }
        dialog.dismiss()
    }

    /**
     * Same steps as the cross handler, so both buttons have the same effect.
     */
    private fun onHelplineCloseClick(dialog: MsDialogFragment, view: View) {
        if (dialog.activity is HomeContentActivity) {
            SharedPrefUtil.BOOLEAN_KEY.HELPLINE_DIALOG_SHOWN.let {
                if (!it.get()) it.set(true)
            }
            (dialog.activity as HomeContentActivity).showCoachMarkIfNeeded()
        }
        dialog.dismiss()
    }

    /**
     * Plan update dialog with logout callback for the positive action.
     */
    private fun createPlanUpdateDialog(): Dialog {
        val builder = AlertDialog.Builder(this.requireContext(), R.style.CommonDialogTheme)
        val dialog = LayoutInflater.from(requireContext()).inflate(R.layout.mvvm_ms_plan_update_dialog, null)
        builder.setView(dialog)

        // Logout click
        val logoutBtn: Button = dialog.findViewById(R.id.ms_logout)
        logoutBtn.setOnClickListener { v: View ->
            onPlanUpdateLogoutClick(this, v)
        }

        val dialog1 = builder.create()
        dialog1.setCancelable(false)
        dialog1.setCanceledOnTouchOutside(false)
        return dialog1
    }

    /**
     * After a plain show() the listener is null, so AppNavigator.logout runs with this dialog's
     * context. With a listener stored, the host handles logout instead. Either way logout starts
     * before the dismiss.
     */
    private fun onPlanUpdateLogoutClick(dialog: MsDialogFragment, view: View?) {
        // Handle logout click by user on host side
        if (helperListener != null) {
            helperListener?.onLogout()
        } else {
            AppNavigator.logout(dialog.requireContext())
        }
        dialog.dismiss()
    }

    /**
     * Purchase ticket (re-read/re-download) dialog with callback for the "use ticket" action.
     */
    private fun createPurchaseTicketDialog(): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.CommonDialogTheme)
        val dialog = LayoutInflater.from(requireContext()).inflate(R.layout.mvvm_ms_notify_before_read_download, null)
        builder.setView(dialog)

        val title: TextView = dialog.findViewById(R.id.ms_title_update)
        // With no stored model the title is set to null, which TextView shows as empty text.
        title.text = currentMsInfo?.let { DisplayTextUtil.getConfirmationDialogText(it) }

        val tickets: TextView = dialog.findViewById(R.id.ms_remaining_tickets_row_2)
        // getString is reached through activity?, so a detached fragment leaves the text null. The
        // count comes from the stored model's ticket response.
        tickets.text = this@MsDialogFragment.activity?.getString(
            R.string.mvvm_ms_dialog_remaining_tickets,
            currentMsInfo?.msInfoResponse?.ticket?.remaining.toString()
        )

        val expire: TextView = dialog.findViewById(R.id.ms_table_row_3)
        // This dialog takes its expiry text from DisplayTextUtil alone. The specified-day dialog
        // below works out its date from the issue's end date instead.
        expire.text = this@MsDialogFragment.activity?.getString(
            R.string.mvvm_ms_dialog_expire_dates,
            DisplayTextUtil.getDateAfterSixDays()
        )

        val useTicketBtn: Button = dialog.findViewById(R.id.ms_use_ticket)
        useTicketBtn.text = currentMsInfo?.let { DisplayTextUtil.getReadOrDownloadButtonText(it) }
        useTicketBtn.setOnClickListener { v: View ->
            onPurchaseUseTicketClick(this, v)
        }

        // Close click
        val closeBtn: Button = dialog.findViewById(R.id.ms_close)
        closeBtn.setOnClickListener { v: View ->
            onPurchaseCloseClick(this, v)
        }

        val dialog1 = builder.create()
        dialog1.setCancelable(false)
        dialog1.setCanceledOnTouchOutside(false)
        return dialog1
    }

    /**
     * ticketHandler is set only by showWithMsInfo; otherwise the click just dismisses. The
     * exchange gets currentMsInfo as it stands at click time, and is requested before the dismiss.
     */
    private fun onPurchaseUseTicketClick(dialog: MsDialogFragment, view: View?) {
        // Delegate the ticket exchange to the presenter
        if (ticketHandler != null) {
            ticketHandler?.requestExchange(currentMsInfo)
        }
        dialog.dismiss()
    }

    /**
     * Close reports onCancel to the stored listener. The non-target and no-ticket close buttons
     * only dismiss.
     */
    private fun onPurchaseCloseClick(dialog: MsDialogFragment, view: View?) {
        helperListener?.onCancel()
        dialog.dismiss()
    }

    /**
     * Read/download confirmation dialog showing the expiry date, with callback for the "use ticket" action.
     */
    private fun createSpecifiedDayUnavailableDialog(): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.CommonDialogTheme)
        val dialog = LayoutInflater.from(requireContext()).inflate(R.layout.mvvm_ms_download_confirmation_timeout_dialog, null)
        builder.setView(dialog)

        val title: TextView = dialog.findViewById(R.id.ms_title_update)
        title.text = currentMsInfo?.let { DisplayTextUtil.getConfirmationDialogText(it) }

        val tickets: TextView = dialog.findViewById(R.id.ms_table_row_2)
        tickets.text = this@MsDialogFragment.activity?.getString(
            R.string.mvvm_ms_dialog_remaining_tickets,
            currentMsInfo?.msInfoResponse?.ticket?.remaining.toString()
        )

        // The limit is the last millisecond of the sixth day from now, in local time. For example,
        // 10 March at 14:20 gives 16 March 23:59:59.999, and adding days rolls over the month end,
        // so 28 March gives 3 April.
        val calendar = Calendar.getInstance()
        val currentTimeStamp = System.currentTimeMillis()
        calendar.timeInMillis = currentTimeStamp
        calendar.add(Calendar.DAY_OF_MONTH, 6)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)

        var timeEnd = currentMsInfo?.issue?.endPublicationDate

        // The issue's own end date is kept only when it is set and before that limit. Otherwise
        // the repository's end date for the issue's title is converted with toLong() and used as
        // milliseconds for a Date. With a limit of 16 March, an issue ending 12 March is shown,
        // while one ending 20 March is replaced by the title's end date.
        if (!(timeEnd != null && currentMsInfo?.issue?.endPublicationDate?.before(Date(calendar.timeInMillis))!!)) {
            timeEnd = currentMsInfo?.issue?.title?.id?.let {
                MsTargetMagazineRepository.getInstance()?.getTargetTitleEndDate(
                    it
                )?.toLong()?.let { it1 ->
                    Date(it1)
                }
            }
        }

        timeEnd = timeEnd ?: Date() // if there any error to get time from above condition then set current time

        val expire: TextView = dialog.findViewById(R.id.ms_table_row_3)
        expire.text = this@MsDialogFragment.activity?.getString(
            R.string.mvvm_ms_dialog_expire_dates_without_time,
            DisplayTextUtil.formatMonthDayTime(timeEnd)
        )

        val useTicketBtn: Button = dialog.findViewById(R.id.ms_use_ticket)
        // isReadButton true gives the read label. false, null or no stored model all give the
        // download label.
        val buttonText = when {
            currentMsInfo?.isReadButton == true -> {
                R.string.mvvm_ms_read_using_ticket_dialog_btn_text
            }
            else -> {
                R.string.mvvm_ms_download_using_ticket_dialog_btn_text
            }
        }
        useTicketBtn.text = MagazineApplication.getAppContext().getText(buttonText)
        useTicketBtn.setOnClickListener { v: View ->
            onSpecifiedDayUseTicketClick(this, v)
        }

        // Close click
        val closeBtn: Button = dialog.findViewById(R.id.ms_close)
        closeBtn.setOnClickListener { v: View ->
            onSpecifiedDayCloseClick(this, v)
        }

        val dialog1 = builder.create()
        dialog1.setCancelable(false)
        dialog1.setCanceledOnTouchOutside(false)
        return dialog1
    }

    /**
     * Same as the purchase dialog: the exchange goes through the stored presenter when there is
     * one, then the dialog dismisses.
     */
    private fun onSpecifiedDayUseTicketClick(dialog: MsDialogFragment, view: View?) {
        if (ticketHandler != null) {
            ticketHandler?.requestExchange(currentMsInfo)
        }
        dialog.dismiss()
    }

    /**
     * Close reports onCancel to the stored listener before dismissing, as the purchase dialog
     * does.
     */
    private fun onSpecifiedDayCloseClick(dialog: MsDialogFragment, view: View?) {
        helperListener?.onCancel()
        dialog.dismiss()
    }

    /**
     * Non-target issue read dialog with callback for the "use ticket" action.
     */
    private fun createNonTargetReadDialog(): Dialog {
        val builder = AlertDialog.Builder(this@MsDialogFragment.requireContext(), R.style.CommonDialogTheme)
        val dialog = LayoutInflater.from(this@MsDialogFragment.requireContext()).inflate(R.layout.mvvm_ms_non_terget_read_dialog, null)
        builder.setView(dialog)

        // Use ticket click
        val useTicketBtn: Button = dialog.findViewById(R.id.ms_use_ticket)
        useTicketBtn.setOnClickListener { v: View ->
            this@MsDialogFragment.onNonTargetUseTicketClick(this@MsDialogFragment, v)
        }

        // Close click
        val closeBtn: Button = dialog.findViewById(R.id.ms_close)
        closeBtn.setOnClickListener { v: View ->
            this@MsDialogFragment.onNonTargetCloseClick(this@MsDialogFragment, v)
        }

        val dialog1 = builder.create()
        dialog1.setCancelable(false)
        dialog1.setCanceledOnTouchOutside(false)
        return dialog1
    }

    /**
     * This button hands off to the listener's onUseTicket rather than the presenter. Without a
     * listener it only dismisses.
     */
    private fun onNonTargetUseTicketClick(dialog: MsDialogFragment, view: View) {
        helperListener?.onUseTicket()
        dialog.dismiss()
    }

    /**
     * Only dismisses, with no onCancel call.
     */
    private fun onNonTargetCloseClick(dialog: MsDialogFragment, view: View) {
        dialog.dismiss()
    }

    /**
     * No tickets left (read) dialog with callback for the "use ticket" action.
     */
    private fun createTicketUnavailableReadDialog(): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.CommonDialogTheme)
        val dialog = LayoutInflater.from(requireContext())
            .inflate(R.layout.mvvm_ms_no_tickets_on_read_dialog, null)
        builder.setView(dialog)

        val expire: TextView = dialog.findViewById(R.id.ms_table_row_2)
        // Row 2 takes its text straight from DisplayTextUtil. The download variant below fills its
        // row 2 the same way.
        expire.text = DisplayTextUtil.getNextMonthFirstDayText()

        // Use ticket click
        val useTicketBtn: Button = dialog.findViewById(R.id.ms_use_ticket)
        useTicketBtn.setOnClickListener { v: View ->
            onTicketUnavailableReadUseClick(this, v)
        }

        // Close click
        val closeBtn: Button = dialog.findViewById(R.id.ms_close)
        closeBtn.setOnClickListener { v: View ->
            onTicketUnavailableReadCloseClick(this, v)
        }

        val dialog1 = builder.create()
        dialog1.setCancelable(false)
        dialog1.setCanceledOnTouchOutside(false)

        return dialog1
    }

    /**
     * The use button calls the listener's onUseTicket; the presenter is not involved here.
     */
    private fun onTicketUnavailableReadUseClick(dialog: MsDialogFragment, view: View?) {
        helperListener?.onUseTicket()
        dialog.dismiss()
    }

    private fun onTicketUnavailableReadCloseClick(dialog: MsDialogFragment, view: View?) {
        dialog.dismiss()
    }

    /**
     * No tickets left (download) dialog with a close button.
     */
    private fun createTicketUnavailableDownloadDialog(): Dialog {
        // The download variant has only a close button, and its handler calls no listener.
        val builder = AlertDialog.Builder(requireContext(), R.style.CommonDialogTheme)
        val dialog = LayoutInflater.from(requireContext()).inflate(R.layout.mvvm_ms_no_tickets_on_download_dialog, null)
        builder.setView(dialog)

        val expire: TextView = dialog.findViewById(R.id.ms_table_row_2)
        expire.text = DisplayTextUtil.getNextMonthFirstDayText()

        // Close click
        val closeBtn: Button = dialog.findViewById(R.id.ms_close)
        closeBtn.setOnClickListener { dialogInterface: View? ->
            onTicketUnavailableDownloadCloseClick(this, dialogInterface)
        }

        val dialog1 = builder.create()
        dialog1.setCancelable(false)
        dialog1.setCanceledOnTouchOutside(false)

        return dialog1
    }

    private fun onTicketUnavailableDownloadCloseClick(dialog: MsDialogFragment, view: View?) {
        dialog.dismiss()
    }

    /**
     * Prepends an SVG icon at the beginning of the provided text.
     *
     * @param text          The text where the icon will be prepended.
     * @param svgDrawable   The SVG drawable to prepend.
     * @return A SpannableString with the icon prepended to the text.
     */
    private fun prependIconToText(text: String, svgDrawable: Drawable?): SpannableString {
        // The leading space is a one-character placeholder at index 0 for the ImageSpan to cover.
        // The given text starts at index 1, and with a null drawable the space stays visible as
        // plain text.
        val spannableString = SpannableString(" $text")

        svgDrawable?.let {
            // toBitmap with no arguments uses the drawable's intrinsic width and height, so the
            // icon is drawn at that pixel size.
            val bitmap = it.toBitmap()
            val imageSpan = ImageSpan(requireContext(), bitmap)
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // Replace placeholder
        }

        return spannableString
    }
}
