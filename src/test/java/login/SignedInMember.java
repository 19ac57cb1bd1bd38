package login;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import auth.AuthProvider;
import auth.AuthToken;
import auth.fingerprint.LoginManager;
import challenge.ChallengeSource;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.sdtd.user.account.AccountService;
import memberinfo2.ProfileProvider;
import session.UserSessionHolder;

/**
 * The state that a member's sign-in leaves (the sign-in SDK and its servers are not rebuilt): the
 * user module's session holds tokens under each handler's key, and the app's user is stored as
 * the app stores it.
 */
public final class SignedInMember extends AppServices {

    private final LoginService session = new LoginService() {
        @Override public boolean isLoggedIn() { return true; }
        @Override public void logout() {}
        @Override public void refreshToken(String id) {}
        @Override public void registerHandler(String key, AuthProvider<?> handler) {}
        @Override public <T> AuthToken<T> getHandler(String key) {
            return new AuthToken<>("token-" + key, Long.MAX_VALUE, null);
        }
        @Override public String getUserId() { return "member"; }
        @Override public void login(String username, String password) {}
    };

    private SignedInMember() {
    }

    /** Signs in a consumer member with the easy id and device id. */
    public static User signIn(String easyId, String deviceId) {
        instance = new SignedInMember();
        User user = new User(easyId, "Yamada", "Hanako", deviceId, true, "hanako", false, false, false,
                null, false, false, null, null, null, null, false);
        UserSessionHolder.getInstance().saveUser(user);
        return user;
    }

    public static void signOut() {
        UserSessionHolder.getInstance().clear();
        instance = null;
    }

    @Override Context getContext() { return RuntimeEnvironment.getApplication(); }
    @Override public AccountService getAccount() { return null; }
    @Override public ChallengeSource getChallengeClient() { return null; }
    @Override public LoginManager getIdentityService() { return null; }
    @Override public LoginService getSession() { return session; }
    @Override public ProfileProvider getLegacyAuth() { return null; }
    @Override public boolean isLoggedIn() { return true; }
}
