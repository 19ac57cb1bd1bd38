/*
 * Runs the server step after a fingerprint match: on the executor thread it refreshes the user's
 * token through the authenticator's client, then posts a success or failure notifier to the
 * main-thread handler. It carries the cancellation signal that was current when the match
 * happened, so the notifiers can tell whether that attempt is still the active one.
 */
package auth.fingerprint;

import android.os.CancellationSignal;

/**
 * 服务器认证指纹处理。
 */
final class AuthenticateOnServerTask implements Runnable {

    private final FingerprintAuthenticatorImpl authenticator;
    private final String userId;
    private final CancellationSignal cancellationSignal;
    private final LoginManager.Listener callback;

    private AuthenticateOnServerTask(final FingerprintAuthenticatorImpl authenticator,
                                     final String userId,
                                     final CancellationSignal cancellationSignal,
                                     final LoginManager.Listener callback) {
        this.authenticator = authenticator;
        this.userId = userId;
        this.cancellationSignal = cancellationSignal;
        this.callback = callback;
    }

    /**
     * 生成新认证处理。
     * @param authenticator 认证处理调度
     * @param userId 用户ID
     * @param cancellationSignal 取消指纹认证处理
     * @param callback 指纹认证处理监听器
     * @return 认证处理调用者
     */
    public static Runnable create(final FingerprintAuthenticatorImpl authenticator,
                                  final String userId,
                                  final CancellationSignal cancellationSignal,
                                  final LoginManager.Listener callback) {
        return new AuthenticateOnServerTask(authenticator, userId, cancellationSignal, callback);
    }

    @Override
    public void run() {
        try {
            // This blocking call runs on the executor thread, not the main thread.
            this.authenticator.client.refreshToken(this.userId);
            this.authenticator.mainHandler.post(NotifySuccessTask.create(this.authenticator, this.cancellationSignal, this.callback));
        } catch (final Exception e) {
            // Every exception, runtime ones included, goes to the failure notifier, so nothing
            // escapes run into the executor.
            this.authenticator.mainHandler.post(NotifyFailureTask.create(this.authenticator, this.cancellationSignal, e, this.callback));
        }
    }
}
