package jp.co.valvilio.magazine.util;

import auth.AuthService;
import jp.co.valvilio.magazine.model.db.FavoriteCategories;
import jp.co.valvilio.magazine.provider.db.FavoriteCategoriesDbProvider;

/**
 * The session questions that the start and the home screen ask, answered from LoginManager's
 * state; refreshUserInfo asks the member API again.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    /**
     * A guest has no session of any kind (no member, B2B, Ms or preview login).
     */
    public boolean isGuest() {
        return "nonLogin".equals(LoginManager.getInstance().getLoginCategory());
    }

    /**
     * A guest's categories come from the server until favorite categories are stored on the
     * device.
     */
    public boolean isCategoryUpdateRequired() {
        FavoriteCategoriesDbProvider provider = new FavoriteCategoriesDbProvider();
        try {
            FavoriteCategories favorites = provider.getFavoriteCategories();
            return favorites == null || favorites.isEmpty();
        } finally {
            provider.close();
        }
    }

    public void refreshUserInfo() {
        AuthService.getInstance().sync();
    }
}
