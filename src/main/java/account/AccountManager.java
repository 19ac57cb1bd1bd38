package account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.AuthIntentException;
import jp.co.valvilio.sdtd.user.NotLoggedInException;
import jp.co.valvilio.sdtd.user.account.AccountInfo;
import login.AppServices;
import login.LoginService;

/**
 * The account SDK's entry point for the app's login screens and dialogs: it signs in and out
 * through the user module's session ({@link AppServices}, built on first use from the context that
 * AccountSdk hands in) and reads the stored accounts. Every call runs off the main thread and
 * answers on the main thread.
 */
public final class AccountManager {

    public interface AuthCallback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context context;

    private AccountManager() {
    }

    public static synchronized void initialize(Context context) {
        AccountManager.context = context.getApplicationContext();
    }

    private static synchronized AppServices services() throws NotLoggedInException {
        if (AppServices.getInstance() == null) {
            if (context == null) {
                throw new NotLoggedInException("AccountSdk is not initialized");
            }
            AppServices.builder(context).build();
        }
        return AppServices.getInstance();
    }

    /**
     * Signs the user in; with a null password the one stored for that account is used (SSO login).
     */
    public static void login(final String userId, final String password, AuthCallback<Void> callback) {
        run(callback, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LoginService session = services().getSession();
                if (password != null) {
                    session.login(userId, password);
                } else {
                    session.refreshToken(userId);
                }
                return null;
            }
        });
    }

    public static void logout(AuthCallback<Void> callback) {
        run(callback, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                services().getSession().logout();
                return null;
            }
        });
    }

    /**
     * The stored accounts, the most recently used first.
     */
    public static void requestAccounts(AuthCallback<List<AccountInfo>> callback) {
        run(callback, new Callable<List<AccountInfo>>() {
            @Override
            public List<AccountInfo> call() throws Exception {
                List<AccountInfo> list = new ArrayList<>(services().getAccount().getAccounts(Collections.<String>emptyList()));
                Collections.sort(list);
                return list;
            }
        });
    }

    /**
     * Records the source that the signed-in account subscribes through.
     */
    public static void registerSource(final String sourceId, final String sourceName, AuthCallback<Void> callback) {
        run(callback, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Map<String, String> info = new HashMap<>();
                info.put("sourceId", sourceId);
                info.put("sourceName", sourceName);
                services().getAccount().setInfo(currentUserId(), info);
                return null;
            }
        });
    }

    /**
     * Reloads the signed-in account.
     */
    public static void refreshAccount(AuthCallback<Void> callback) {
        run(callback, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                services().getAccount().getInfo(currentUserId(), Collections.<String>emptyList());
                return null;
            }
        });
    }

    /**
     * Returns true when the error needs a screen of the account SDK, which it then starts.
     */
    public static boolean handleError(Activity activity, Exception e) {
        if (e instanceof AuthIntentException && ((AuthIntentException) e).getIntent() != null) {
            resolveAuthError(activity, (AuthIntentException) e);
            return true;
        }
        return false;
    }

    public static void resolveAuthError(Activity activity, AuthIntentException e) {
        Intent intent = e.getIntent();
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    private static String currentUserId() throws AuthException {
        LoginService session = services().getSession();
        if (!session.isLoggedIn()) {
            throw new NotLoggedInException();
        }
        return session.getUserId();
    }

    private static <T> void run(final AuthCallback<T> callback, final Callable<T> work) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(callback, work.call(), null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                } catch (LinkageError e) {
                    // The user module's stores failed to load.
                    deliver(callback, null, new AuthException(String.valueOf(e)));
                }
            }
        });
    }

    private static <T> void deliver(final AuthCallback<T> callback, final T result, final Exception error) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }
}
