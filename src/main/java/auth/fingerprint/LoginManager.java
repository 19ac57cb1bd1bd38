package auth.fingerprint;

/**
 * 指纹认证服务。
 */
public interface LoginManager {

    /**
     * 当前设备是否支持指纹认证。
     * @return 支持的话 {@code true}
     */
    boolean isAvailable();

    /**
     * 取消当前的认证处理。
     */
    void cancel();

    /**
     * 开始认证处理。
     * @param listener 监听器
     */
    void authenticate(final String userId, final Listener listener);

    /**
     * 指纹认证监听器。
     */
    interface Listener {

        /**
         * 指纹认证成功。
         */
        void onRecognized();

        /**
         * 认证过程中发现一个可以恢复的问题。
         * @param message {@link String} 报错消息
         */
        void onHelp(String message);

        /**
         * 认证成功。(服务器同步完成)
         */
        void onSuccess();

        /**
         * 认证失败。
         * @param error {@link Exception}
         */
        void onFailure(Exception error);

    }

}
