/*
 * Runs at most one fingerprint authentication at a time, followed by a server token refresh.
 * authenticate checks availability and an in-progress guard under the lock, stores a fresh
 * CancellationSignal as the marker of the current attempt and starts the sensor; on a match the
 * listener hears onRecognized and AuthenticateOnServerTask runs on the executor. Its result
 * returns on the main thread through NotifySuccessTask or NotifyFailureTask, which compare their
 * captured signal with the field and reset it. cancel and sensor errors also clear the field,
 * after which a new attempt is accepted. The package-private logger, client, handler, signal and
 * lock are shared with those tasks.
 */
package auth.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.securestore.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.valvilio.sdtd.user.fingerprint.FingerprintException;
import jp.co.valvilio.sdtd.user.internal.ReportLogger;

import login.LoginService;
import login.StringIds;

/**
 * 指纹认证实现类
 */
@TargetApi(Build.VERSION_CODES.M)
class FingerprintAuthenticatorImpl implements LoginManager {

    static final Logger logger = new Logger("Fingerprint");

    private final Context context;

    private final FingerprintManager fingerprintManager;

    private final Executor executor;

    /**
     * Used by AuthenticateOnServerTask for the token refresh.
     */
    final LoginService client;

    /**
     * 主线程处理Handler.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 取消指纹认证
     */
    CancellationSignal cancellationSignal = null;

    /** 指纹认证过程中使用的锁 */
    final ReentrantLock lock = new ReentrantLock();

    FingerprintAuthenticatorImpl(final Context context, final LoginService client) {
        // getSystemService can return null where fingerprint is unsupported; isAvailable checks
        // for that before any other call.
        this(context, client, context.getSystemService(FingerprintManager.class), Executors.newSingleThreadExecutor());
    }

    FingerprintAuthenticatorImpl(final Context context,
                                 final LoginService client,
                                 final FingerprintManager fingerprintManager,
                                 final ExecutorService executor) {
        this.context = context;
        this.client = client;
        this.fingerprintManager = fingerprintManager;
        this.executor = executor;
    }

    /**
     * 在服务器上认证
     * @param userId 用户ID
     * @param listener 监听器
     */
    private void authenticateOnServer(final String userId, Listener listener) {
        // Captured now so the notifiers compare against this attempt's signal even if the field is
        // later cleared or replaced.
        final CancellationSignal cs = this.cancellationSignal;
        logger.debug("Authenticating on server");
        this.executor.execute(AuthenticateOnServerTask.create(this, userId, cs, listener));
    }

    /**
     * 检查指纹认证是否在处理中。
     * @return 指纹验证正在处理的场合{@code true}
     */
    private boolean isAuthenticating() {
        // A non-null signal marks an attempt in progress; it stays set through the server step
        // until a notifier, an error or cancel clears it.
        return this.cancellationSignal != null;
    }

    /**
     * Cancelling the signal stops the sensor; the lock is reentrant, so the notifiers call this
     * while already holding it. Does nothing when no attempt is active.
     */
    final void resetCancellation() {
        try {
            this.lock.lock();
            final CancellationSignal cs = this.cancellationSignal;
            if (cs != null) {
                cs.cancel();
                this.cancellationSignal = null;
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public boolean isAvailable() {
        // The null check comes first to avoid a NullPointerException; permission is checked before
        // the hardware queries.
        return this.fingerprintManager != null
                && ContextCompat.checkSelfPermission(this.context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && this.fingerprintManager.isHardwareDetected()
                && this.fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void cancel() {
        // This read is outside the lock; resetCancellation checks again under it.
        if (this.cancellationSignal != null) {
            logger.info("Authentication aborted");
            resetCancellation();
        }
    }

    @Override
    public void authenticate(final String userId, final Listener listener) {
        try {
            this.lock.lock();
            // Both refusals call the listener synchronously on the caller's thread while the lock
            // is held.
            if (!isAvailable()) {
                listener.onFailure(new IllegalStateException("Fingerprint is not supported"));
                return;
            }
            if (isAuthenticating()) {
                listener.onFailure(new IllegalStateException("Fingerprint authentication already in progress"));
                return;
            }
            logger.debug("#startAuthentication(userId:", userId, ")");

            final CancellationSignal signal = new CancellationSignal();
            this.cancellationSignal = signal;
            final FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence message) {
                    // The CANCELED error that follows this object's own cancel is swallowed.
                    // Example: cancel cancels the signal, the system then reports
                    // FINGERPRINT_ERROR_CANCELED, and the listener is not called; any other error
                    // clears the attempt and is reported.
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED || !signal.isCanceled()) {
                        logger.error("Error code:", errorCode, ", message", message, ")");
                        FingerprintAuthenticatorImpl.this.resetCancellation();
                        listener.onFailure(new FingerprintException(errorCode, message.toString()));
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // A rejected finger does not end the attempt; the sensor keeps listening and
                    // the user is asked to retry through onHelp.
                    ReportLogger.reportVerificationEnd(FingerprintAuthenticatorImpl.this.context, "failed");
                    logger.error("Fingerprint rejected");
                    listener.onHelp(FingerprintAuthenticatorImpl.this.context.getString(StringIds.fingerprint_rejected));
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence message) {
                    logger.debug("Recoverable issue code:", helpCode, ", message:", message, ")");
                    listener.onHelp(message.toString());
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    logger.info("Fingerprint recognized");
                    // The signal stays set during the server step, so a second authenticate is
                    // refused until a notifier resets it.
                    listener.onRecognized();
                    authenticateOnServer(userId, listener);
                }
            };
            // A null crypto object means the match is not tied to a key; the signal passed here is
            // the one resetCancellation cancels.
            this.fingerprintManager.authenticate(null, this.cancellationSignal, 0, authenticationCallback, null);
        } finally {
            this.lock.unlock();
        }
    }
}
