/*
 * Main-thread runnable that reports a completed server step, doing so only while the
 * authenticator's current signal is still the one captured at the match, so a cancelled or
 * replaced attempt produces no onSuccess.
 */
package auth.fingerprint;

import android.os.CancellationSignal;

/**
 * 指纹认证完成后的服务器同步成功的处理。
 */
final class NotifySuccessTask implements Runnable {

    private final FingerprintAuthenticatorImpl authenticator;
    private final CancellationSignal cancellationSignal;
    private final LoginManager.Listener callback;

    private NotifySuccessTask(final FingerprintAuthenticatorImpl authenticator,
                              final CancellationSignal cancellationSignal,
                              final LoginManager.Listener callback) {
        this.authenticator = authenticator;
        this.cancellationSignal = cancellationSignal;
        this.callback = callback;
    }

    /**
     * 创建处理动作。
     * @param authenticator 认证调用者
     * @param cancellationSignal 认证的取消任务
     * @param callback 认证监听器
     * @return 处理调用者
     */
    public static Runnable create(final FingerprintAuthenticatorImpl authenticator,
                                  final CancellationSignal cancellationSignal,
                                  final LoginManager.Listener callback) {
        return new NotifySuccessTask(authenticator, cancellationSignal, callback);
    }

    @Override
    public void run() {
        // The comparison runs before the lock is taken; the field is changed under the lock
        // elsewhere.
        if (this.cancellationSignal == this.authenticator.cancellationSignal) {
            try {
                this.authenticator.lock.lock();
                FingerprintAuthenticatorImpl.logger.debug("Authentication success");
                this.authenticator.resetCancellation();
                // The field is already null and the lock is reentrant, so the listener may call
                // authenticate from onSuccess on this thread.
                this.callback.onSuccess();
            } finally {
                this.authenticator.lock.unlock();
            }
        }
    }

}
