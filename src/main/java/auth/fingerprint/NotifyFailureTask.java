/*
 * Main-thread runnable that reports a failed server step: only if the authenticator's current
 * signal is the same object captured when the match happened does it log, clear the in-progress
 * state and pass the exception to the listener; otherwise the result is dropped silently.
 */
package auth.fingerprint;

import android.os.CancellationSignal;

/**
 * 指纹认证完成后的服务器同步失败的处理。
 */
final class NotifyFailureTask implements Runnable {

    private final FingerprintAuthenticatorImpl authenticator;
    private final CancellationSignal cancellationSignal;
    private final Exception error;
    private final LoginManager.Listener callback;

    private NotifyFailureTask(final FingerprintAuthenticatorImpl authenticator,
                              final CancellationSignal cancellationSignal,
                              final Exception error,
                              final LoginManager.Listener callback) {
        this.authenticator = authenticator;
        this.cancellationSignal = cancellationSignal;
        this.error = error;
        this.callback = callback;
    }

    /**
     * 生成处理动作。
     * @param authenticator 认证的调度类
     * @param cancellationSignal 取消
     * @param error 错误信息
     * @param callback 监听器
     * @return 处理动作
     */
    public static Runnable create(final FingerprintAuthenticatorImpl authenticator,
                                  final CancellationSignal cancellationSignal,
                                  final Exception error,
                                  final LoginManager.Listener callback) {
        return new NotifyFailureTask(authenticator, cancellationSignal, error, callback);
    }

    @Override
    public void run() {
        // Identity comparison. Example: attempt A holds signal sA; the user cancels, the field
        // becomes null, sA differs from null and the listener never hears of A's failure.
        if (this.cancellationSignal == this.authenticator.cancellationSignal) {
            try {
                this.authenticator.lock.lock();
                FingerprintAuthenticatorImpl.logger.error("Authentication failed", this.error);
                // The lock is reentrant, so resetCancellation can take it again; clearing the
                // field first lets the listener start a new attempt from onFailure.
                this.authenticator.resetCancellation();
                this.callback.onFailure(this.error);
            } finally {
                this.authenticator.lock.unlock();
            }
        }
    }
}
