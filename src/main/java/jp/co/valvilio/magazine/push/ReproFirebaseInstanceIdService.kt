package jp.co.valvilio.magazine.push

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import io.repro.android.Repro

/**
 * FirebaseInstanceIdService subclass which passes the refreshed push registration ID to Repro.
 */
class ReproFirebaseInstanceIdService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        // Reads the current token and hands it straight to Repro each time the token changes.
        val pushToken = FirebaseInstanceId.getInstance().token
        Repro.setPushRegistrationID(pushToken)
    }
}
