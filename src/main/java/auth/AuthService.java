package auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.DeviceUtils;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.account.ServerApi;
import app.api.response.B2BAuthenticateWiFiResponse;
import app.api.response.BaseResponse;
import app.api.response.MemberInfoResponse;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.model.B2BMemberInfo;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.LoginInfo;
import jp.co.valvilio.magazine.model.MemberInfo;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.mvvm.model.MsInfoAuthModel;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.provider.api.response.B2BAuthenticationResponse;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.NetworkUtil;
import jp.co.valvilio.sdtd.user.NotLoggedInException;
import login.AppServices;
import login.LoginService;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import session.UserSessionHolder;

/**
 * The app's sign-in flow: signs the member in through the user module's session, then starts the
 * app's own session (LoginManager.onLogin); B2B sign-in goes through RingApi with the account's
 * name and password, B2B Wi-Fi sign-in with the network's BSSID. It also keeps the member status last reported by the member API and links or
 * unlinks this device. The session may block on the network, so it is used on a worker thread;
 * callbacks arrive on the main thread.
 */
public class AuthService {

    private static AuthService instance;

    private final Executor worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MemberInfo.Status memberStatus;

    public static synchronized AuthService getInstance() {
        if (instance == null) {
            instance = new AuthService();
        }
        return instance;
    }

    public interface AuthCallback {
        void onSuccess();

        void onError(Exception e);
    }

    /**
     * B2B sign-in (B2BLoginActivity): the "username" and "password" entries are the body of the
     * B2B auth call; its token reads the member's info, and the app's session starts as a B2B
     * member with that token. An account that the server refuses is reported as invalid
     * credentials, a member whose trial has ended as B2B_TRIAL_EXPIRED.
     */
    public void login(final HashMap<String, String> parameters, final AuthCallback callback) {
        RingApi.getInstance().getB2BAuthentication2(parameters, new RaeApi.ResponseCallback<B2BAuthenticationResponse>() {
            @Override
            public void onSucceeded2(B2BAuthenticationResponse response, Response httpResponse) {
                if (response == null || response.getToken() == null) {
                    callback.onError(new RemException(RemException.Type.AUTH_INVALID_CREDENTIALS));
                    return;
                }
                startB2bSession(response.getToken(), callback);
            }

            @Override
            public void onFailed(RetrofitError error) {
                callback.onError(RemException.hasHttpStatus(error, 401)
                        ? new RemException(RemException.Type.AUTH_INVALID_CREDENTIALS) : RemException.fromRetrofitError(error));
            }
        });
    }

    private void startB2bSession(final String token, final AuthCallback callback) {
        RingApi.getInstance().getB2BMembershipInfo2(token, new RaeApi.ResponseCallback<B2BMemberInfo>() {
            @Override
            public void onSucceeded2(B2BMemberInfo member, Response httpResponse) {
                if (member.getStatus() == B2BMemberInfo.Status.TRIAL_EXPIRED) {
                    callback.onError(new RemException(RemException.Type.B2B_TRIAL_EXPIRED));
                    return;
                }
                LoginInfo info = new LoginInfo(member.getUserId(), null, null, member.getLoginName(), false, true, false, false,
                        token, new MsInfoAuthModel(false, "", "", "", ""));
                runInBackground(callback, () -> LoginManager.getInstance().onLogin(info, deviceId()));
            }

            @Override
            public void onFailed(RetrofitError error) {
                callback.onError(RemException.fromRetrofitError(error));
            }
        });
    }

    /**
     * Starts the app's session for the member who is signed in to the user module.
     */
    public void authorize(AuthCallback callback) {
        runInBackground(callback, this::startB2cSession);
    }

    /**
     * B2B Wi-Fi sign-in: the BSSID of the current Wi-Fi network is the credential.
     */
    public void loginByWifi(final AuthCallback callback) {
        final String bssid = NetworkUtil.getInstance().getBssid(context());
        RingApi.getInstance().getB2BAuthenticateWiFi2(bssid, new Callback<B2BAuthenticateWiFiResponse>() {
            @Override
            public void success(B2BAuthenticateWiFiResponse response, Response httpResponse) {
                if (response == null || response.getToken() == null) {
                    callback.onError(new RemException(RemException.Type.B2BWIFI_OUT_OF_WIFI_AREA));
                    return;
                }
                LoginInfo info = new LoginInfo(bssid, null, null, null, false, false, true, false,
                        response.getToken(), new MsInfoAuthModel(false, "", "", "", ""));
                runInBackground(callback, () -> LoginManager.getInstance().onLogin(info, deviceId()));
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(RemException.fromRetrofitError(error));
            }
        });
    }

    /**
     * Registers this device for the member's easy id.
     */
    public void linkDevice(String easyId, final AuthCallback callback) {
        RingApi.getInstance().registerDevice2(easyId, deviceId(), toRequestCallback(callback));
    }

    /**
     * Unregisters this device for the current user.
     */
    public void unregisterUser(final AuthCallback callback) {
        User user = UserSessionHolder.getInstance().getUser();
        if (user == null) {
            callback.onSuccess();
            return;
        }
        RingApi.getInstance().unregisterDevice2(user.getEasyId(), deviceId(), toRequestCallback(callback));
    }

    /**
     * Signs out of the user module and ends the app's session. Blocks: call it off the main
     * thread.
     */
    public void logout() throws Exception {
        AppServices services = AppServices.getInstance();
        if (services != null && services.isLoggedIn()) {
            services.getSession().logout();
        }
        LoginManager.getInstance().onLogout();
    }

    /**
     * Asks the member API for the current user's entitlement and keeps the status it reports.
     */
    public void sync() {
        User user = UserSessionHolder.getInstance().getUser();
        if (user == null) {
            return;
        }
        RingApi.getInstance().verifyEntitlement2(user.getBssIdIfB2bNormalUser(), user.getEasyId(), deviceId(),
                new Callback<MemberInfoResponse>() {
                    @Override
                    public void success(MemberInfoResponse response, Response httpResponse) {
                        if (response != null && response.getUserStatus() != null) {
                            updateUserStatus(response.getUserStatus().name());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (RemException.hasHttpStatus(error, 403)) {
                            MemberInfoResponse response = (MemberInfoResponse) error.getBodyAs(MemberInfoResponse.class);
                            if (response != null && response.getUserStatus() != null) {
                                updateUserStatus(response.getUserStatus().name());
                            }
                        }
                    }
                });
    }

    public void updateUserStatus(String status) {
        memberStatus = status == null ? null : MemberInfo.Status.valueOf(status);
    }

    public MemberInfo.Status getMemberStatus() {
        return memberStatus;
    }

    /**
     * Whether the member status that the member API last reported lets the member read content:
     * a normal or trial membership, or a withdrawal whose paid period still runs. False while no
     * status has been reported.
     */
    public boolean hasContentAccess() {
        MemberInfo.Status status = memberStatus;
        return status == MemberInfo.Status.NORMAL || status == MemberInfo.Status.TRIAL
                || status == MemberInfo.Status.WITHDRAWN_BUT_VALID;
    }

    /**
     * The kiosk server's account side, where the free access flow registers the easy-id user.
     */
    protected ServerApi accountManager() {
        return ServerApi.getInstance(context());
    }

    /**
     * A user can be registered once the kiosk server's configuration has loaded.
     */
    protected boolean isEnabled() {
        return accountManager().isReady();
    }

    /**
     * Keeps the account that the registration left in the kiosk's user data.
     */
    protected void finishRegistration() {
        accountManager().getAccountManager().savePreferences();
    }

    private void startB2cSession() throws Exception {
        LoginService session = session();
        if (!session.isLoggedIn()) {
            throw new NotLoggedInException("no signed-in member");
        }
        LoginInfo info = new LoginInfo(session.getUserId(), null, null, null, true, false, false, false,
                null, new MsInfoAuthModel(false, "", "", "", ""));
        LoginManager.getInstance().onLogin(info, deviceId());
    }

    private LoginService session() {
        AppServices services = AppServices.getInstance();
        if (services == null) {
            throw new IllegalStateException("the user module is not set up");
        }
        return services.getSession();
    }

    private RaeApi.RequestCallback<BaseResponse> toRequestCallback(final AuthCallback callback) {
        return new RaeApi.RequestCallback<BaseResponse>() {
            @Override
            public void onSucceeded(BaseResponse data) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError e) {
                callback.onError(RemException.fromRetrofitError(e));
            }

            @Override
            public void onTokenRetrievalFailed(Exception e) {
                callback.onError(new RemException(RemException.Type.FAILED_TO_RETRIEVE_ACCESS_TOKEN));
            }
        };
    }

    private interface Step {
        void run() throws Exception;
    }

    private void runInBackground(final AuthCallback callback, final Step step) {
        worker.execute(() -> {
            try {
                step.run();
                mainHandler.post(callback::onSuccess);
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    private static Context context() {
        return MagazineApplication.getAppContext();
    }

    private static String deviceId() {
        return DeviceUtils.getOpenUDID(context());
    }
}
