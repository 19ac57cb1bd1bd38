package login;

import com.android.volley.VolleyError;

import auth.AuthProvider;
import auth.AuthToken;
import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.BlockingOperationOnMainThreadException;

/**
 * Most operations declare VolleyError, AuthException and BlockingOperationOnMainThreadException,
 * so callers must handle all three.
 */
public interface LoginService {

  /**
   * Determine if a session exist
   *
   * @return {@code true} if login session exist. {@code false} otherwise.
   */
  boolean isLoggedIn();

  /**
   * Perform a logout.
   *
   * @throws VolleyError
   * @throws AuthException
   * @throws BlockingOperationOnMainThreadException
   */
  void logout() throws VolleyError, AuthException, BlockingOperationOnMainThreadException;

  /**
   * Refresh the session token.
   *
   * @param newRefreshTokenGlobalId The token to refresh with.
   */
  void refreshToken(String newRefreshTokenGlobalId)
      throws
      AuthException,
      VolleyError,
      BlockingOperationOnMainThreadException;

  /**
   * Register an authentication handler under the given key.
   *
   * @param key The key associated with the handle.
   * @param handler The handler, also referred to as the authenticator.
   */
  void registerHandler(String key,
                       AuthProvider<?> handler);

  /**
   * Returns a {@link AuthToken token} from the handler registered via
   * {@link #registerHandler(String, AuthProvider)}.
   *
   * @param key The key associated with the handler.
   */
  <T> AuthToken<T> getHandler(String key)
      throws VolleyError,
      AuthException,
      BlockingOperationOnMainThreadException;

  String getUserId();

  /**
   * Perform an interactive login.
   *
   * @param username email address of the user-name.
   * @param password login password.
   * @throws VolleyError
   * @throws AuthException
   * @throws BlockingOperationOnMainThreadException
   */
  void login(String username, String password) throws VolleyError, AuthException, BlockingOperationOnMainThreadException;

}
