/*
 * Shows a dialog built from the dialog_on_last_page layout, whose four buttons dismiss it, finish
 * the host activity, go to HomeContentActivity, or send clicked() to ReaderEvents.INSTANCE.
 * showDialog is the entry point. It removes an already added instance under the same tag, then
 * shows a new, cancelable one.
 */
package jp.co.valvilio.magazine.fragment.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.ralvavan.ReaderEvents
import jp.co.valvilio.magazine.util.Navigator

class AppDialogOnViewerFragment : DialogFragment() {

    interface GoToFirstPageListener {
        fun clicked()
    }

    private var goToFirstPageListener: GoToFirstPageListener? = null

    private fun setupButtons(view: View) {
        view.findViewById<Button>(R.id.b2c_dialog_cancel).setOnClickListener { view -> onCancelClick(view) }
        view.findViewById<Button>(R.id.b2c_dialog_back_to_home).setOnClickListener { view -> onBackToHomeClick(view) }
        view.findViewById<Button>(R.id.b2c_dialog_back_to_previous).setOnClickListener { view -> onBackToPreviousClick(view) }
        view.findViewById<Button>(R.id.b2c_dialog_back_to_top).setOnClickListener { view -> onBackToTopClick(view) }
    }

    /**
     * Finishes the host activity and dismisses the dialog, then asks Navigator to open
     * HomeContentActivity with this fragment's activity.
     */
    private fun onBackToHomeClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val activity = activity
        activity?.finish()
        dismiss()
        Navigator.getInstance().openActivity(this.activity, HomeContentActivity::class.java)
    }

    /**
     * Does nothing when no activity is attached; otherwise it closes the dialog before finishing
     * the activity.
     */
    private fun onBackToPreviousClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val activity = activity
        if (activity != null) {
            dismiss()
            activity.finish()
        }
    }

    /**
     * The assignment compiles only because ReaderEvents.INSTANCE is a GoToFirstPageListener.
     * clicked() runs before dismiss, and nothing happens when no activity is attached.
     */
    private fun onBackToTopClick(@Suppress("UNUSED_PARAMETER") view: View) {
        if (activity != null) {
            // This line is for ralvavan
            goToFirstPageListener = ReaderEvents.INSTANCE
            (goToFirstPageListener as ReaderEvents).clicked()
            dismiss()
        }
    }

    /**
     * Requires an attached activity, because activity!! throws otherwise. The buttons are wired
     * before the view goes into the AlertDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_on_last_page, null)
        setupButtons(rootView)
        val builder = AlertDialog.Builder(activity!!, R.style.CommonDialogTheme)
        builder.setView(rootView)
        return builder.create()
    }

    /**
     * Can be called on any instance, but it creates and shows a separate fragment rather than this
     * one. The safe cast ignores a fragment of another type under the tag, and the removal commit
     * does not run immediately.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        val prev = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as? AppDialogOnViewerFragment
        if (prev != null && prev.isAdded) {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(prev).commit()
        }
        val dialogFragment = AppDialogOnViewerFragment()
        dialogFragment.isCancelable = true
        dialogFragment.show(fragmentManager, FRAGMENT_TAG)
    }

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val FRAGMENT_TAG = "appDialogOnViewerFragment"
    }
}
