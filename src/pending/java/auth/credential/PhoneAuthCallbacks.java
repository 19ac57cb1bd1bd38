/*
 * Base class for phone-verification callbacks. Subclasses must handle completion and failure. The
 * timeout hook only logs, and the code-sent hook does nothing unless it is overridden.
 */
package auth.credential;

import com.google.android.gms.common.logging.Logger;
import com.google.firebase.FirebaseException;

public abstract class PhoneAuthCallbacks {
    /**
     * A single static logger shared by every callbacks instance.
     */
    private static final Logger logger = new Logger("PhoneAuthProvider");

    public abstract void onVerificationCompleted(PhoneAuthCredential credential);

    public abstract void onVerificationFailed(FirebaseException exception);

    /**
     * The default only logs at info level, so code that needs to react to the timeout must
     * override this.
     */
    public void onCodeAutoRetrievalTimeOut(String verificationId) {
        logger.i("Sms auto retrieval timed-out.");
    }

    public void onCodeSent(String verificationId, ForceResendingToken token) {
    }
}
