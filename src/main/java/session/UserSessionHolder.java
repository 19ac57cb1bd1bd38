package session;

import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.util.SharedPrefUtil;

/**
 * Holds the signed-in user of this app. The user is kept in memory once read and is persisted
 * through {@link User#save()}; after a restart it is read back from the same preferences. There
 * is no user until one has been saved (LoginManager saves one at login, or an empty preview user).
 */
public class UserSessionHolder {

    public static final UserSessionHolder instance = new UserSessionHolder();

    private User user;

    public static UserSessionHolder getInstance() {
        return instance;
    }

    public synchronized User getUser() {
        if (user == null && SharedPrefUtil.STRING_KEY.USER_EASY_ID.get() != null) {
            user = new User(
                    SharedPrefUtil.STRING_KEY.USER_EASY_ID.get(),
                    SharedPrefUtil.STRING_KEY.USER_LAST_NAME.get(),
                    SharedPrefUtil.STRING_KEY.USER_FIRST_NAME.get(),
                    SharedPrefUtil.STRING_KEY.DEVICE_ID.get(),
                    SharedPrefUtil.BOOLEAN_KEY.IS_LOGGED_IN.get(),
                    SharedPrefUtil.STRING_KEY.LOGIN_NAME.get(),
                    SharedPrefUtil.BOOLEAN_KEY.IS_B2B_LOGGED_IN.get(),
                    SharedPrefUtil.BOOLEAN_KEY.IS_B2B_WIFI_LOGGED_IN.get(),
                    SharedPrefUtil.BOOLEAN_KEY.IS_FREE_ACCESS_LOGGED_IN.get(),
                    SharedPrefUtil.STRING_KEY.B2B_TOKEN.get(),
                    SharedPrefUtil.BOOLEAN_KEY.IS_PREVIEW.get(),
                    SharedPrefUtil.BOOLEAN_KEY.IS_MS_LOGGED_IN.get(),
                    SharedPrefUtil.STRING_KEY.MS_TRACKING_USER_TYPE.get(),
                    SharedPrefUtil.STRING_KEY.MS_PLAN_ID.get(),
                    SharedPrefUtil.STRING_KEY.MS_PLAN_NAME.get(),
                    SharedPrefUtil.STRING_KEY.MS_REMAINING_TICKET.get(),
                    SharedPrefUtil.BOOLEAN_KEY.TERMINATED.get());
        }
        return user;
    }

    public User getCurrentUser() {
        return getUser();
    }

    public synchronized void saveUser(User user) {
        this.user = user;
        user.save();
    }

    /**
     * Wipes the persisted user; until a user is saved again there is none.
     */
    public synchronized void clear() {
        User current = getUser();
        if (current != null) {
            current.clear();
        }
        user = null;
    }

    /**
     * Ends the user's Ms session and keeps the rest of the user.
     */
    public synchronized void logoutMs() {
        User current = getUser();
        if (current != null) {
            current.setMsLoggedIn(false);
            current.clearForMsUser();
            current.save();
        }
    }
}
