/*
 * Tests MsDialogFragment under Robolectric on the OnServer base, with a signed-in member. The
 * first test passes an MsInfoModel for an issue to MsInfoPresenter.loadMsInfoData, waits for the
 * fragment tagged NON_TARGET_ISSUE_READ, and checks the words its dialog shows and that it has no
 * logout view. The second test shows a PLAN_UPDATE dialog with a counting listener and tears that
 * activity down. It then shows a plain PLAN_UPDATE dialog on a second activity and touches its
 * logout. It checks that the first listener is never called and that EntryActivity is started
 * instead.
 */
package jp.co.valvilio.magazine.fragment.dialog

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import jp.co.valvilio.magazine.OnServer
import jp.co.valvilio.magazine.PassedStart
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.EntryActivity
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.model.MsInfoModel
import jp.co.valvilio.magazine.util.MsInfoPresenter
import login.SignedInMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MsDialogFragmentTest : OnServer() {

    /** A member taps Read on an issue outside the plan (as BaseHolder hands it on): the non-target dialog shows its own message and choices. */
    @Test
    fun anIssueOutsideThePlanShowsTheNonTargetDialogWithItsWords() {
        PassedStart.kioskStarted()
        // The kiosk is started before the try, so kioskLeft in the finally runs even when an
        // assertion fails.
        try {
            SignedInMember.signIn("easy-2", "device-2")
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val issue = Issue(IssueKiosk().apply { id = "900" })
            // Every callback is empty: this test checks only what the dialog shows, not what its
            // buttons report.
            val listener = object : MsDialogFragment.MsDialogHelperListener {
                override fun onUseTicket() {}
                override fun onRetry() {}
                override fun onLogout() {}
                override fun onClose() {}
                override fun onCancel() {}
                override fun onError(error: RemException) {}
            }
            val model = MsInfoModel(activity, false, true, false, issue, null, View.GONE, listener)
            // The presenter is given the activity's own fragment manager, which the test then
            // searches for the dialog's tag.
            MsInfoPresenter(activity, activity.supportFragmentManager).loadMsInfoData(model)

            val manager = activity.supportFragmentManager
            // The test polls with OnServer.await until the tagged fragment is in the manager, and
            // only then asks it for its dialog.
            OnServer.await { manager.findFragmentByTag("NON_TARGET_ISSUE_READ") != null }
            val dialog = (manager.findFragmentByTag("NON_TARGET_ISSUE_READ") as DialogFragment).requireDialog()
            // The dialog's texts are compared as a whole ordered list: the message, then read,
            // then close. Any extra text or a different order fails.
            assertEquals(listOf(activity.getString(R.string.mvvm_ms_non_target_read_dialog_text),
                    activity.getString(R.string.read), activity.getString(R.string.dialog_close)),
                    OnServer.texts(dialog.window!!.decorView))
            // The non-target dialog carries no logout view at all.
            assertNull(dialog.findViewById(R.id.ms_logout))
        } finally {
            PassedStart.kioskLeft()
        }
    }

    /** A plan-update dialog shown with a screen's listener, that screen closed, then another screen's plain plan-update dialog: its logout logs out. */
    @Test
    fun aClosedScreensListenerIsNotCalledByALaterPlainDialog() {
        // Counts logout calls that reach the first screen's listener; it must still be 0 at the
        // end.
        var closedScreensLogouts = 0
        val listener = object : MsDialogFragment.MsDialogHelperListener {
            override fun onUseTicket() {}
            override fun onRetry() {}
            override fun onLogout() { closedScreensLogouts++ }
            override fun onClose() {}
            override fun onCancel() {}
            override fun onError(error: RemException) {}
        }
        val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        MsDialogFragment.showWithListener(first.get().supportFragmentManager, MsDialogFragment.DialogType.PLAN_UPDATE, listener)
        // Idling commits the show, so the fragment and its listener are attached before the first
        // activity is torn down.
        ShadowLooper.idleMainLooper()
        first.get().finish()
        // The lifecycle is walked through pause, stop and destroy, so the first screen is fully
        // gone before the second dialog appears.
        first.pause().stop().destroy()

        val second = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // This dialog is shown with no listener.
        MsDialogFragment.show(second.supportFragmentManager, MsDialogFragment.DialogType.PLAN_UPDATE)
        ShadowLooper.idleMainLooper()
        val dialog = (second.supportFragmentManager.findFragmentByTag("PLAN_UPDATE") as DialogFragment).requireDialog()
        // The touch goes through OnServer.touch on the dialog's own logout view.
        OnServer.touch(dialog, dialog.findViewById(R.id.ms_logout))

        assertEquals(0, closedScreensLogouts)
        // Logout here is expected to start EntryActivity from the second activity, while the
        // closed screen's count stays 0.
        assertEquals(EntryActivity::class.java.name, shadowOf(second).nextStartedActivity.component?.className)
    }
}
