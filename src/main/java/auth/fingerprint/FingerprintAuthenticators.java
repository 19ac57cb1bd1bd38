package auth.fingerprint;

import android.content.Context;

import login.LoginService;

/**
 * 指纹认证服务的实例化。
 */
public class FingerprintAuthenticators {

    /**
     * 创建新的指纹认证对象。
     * @param context {@link Context}
     * @param client 用于匹配服务器上的数据的客户端
     * @return 指纹认证服务
     */
    public static LoginManager create(final Context context, final LoginService client) {
        // Each call builds a separate authenticator with its own single-thread executor, lock and
        // signal.
        return new FingerprintAuthenticatorImpl(context, client);
    }

}
