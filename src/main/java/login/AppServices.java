package login;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.securestore.Logger;
import auth.AuthProvider;
import auth.fingerprint.LoginManager;
import challenge.ChallengeSource;
import jp.co.valvilio.sdtd.user.account.AccountService;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import memberinfo2.ProfileProvider;

/**
 * The entry point to the User Module.
 *
 * Provides access to services and providers available in the User Module. Account, session, identity, and profile services are some
 * of the available services.
 */
public abstract class AppServices {

  /**
   * Enable/disable debug mode at runtime.
   */
  public static void setDebugMode(boolean enable) {
    ThreadLocalState.enabled = enable;
    Logger.verbose = enable;
    // Before build() there is no instance, hence no context to warn in.
    AppServices services = getInstance();
    Context context = services != null ? services.getContext() : null;
    // Warn when debug mode is enabled in an app that is not itself debuggable.
    if (enable && context != null && (context.getApplicationInfo().flags & 2) == 0) {
      // Toast needs a thread with a Looper, normally the main thread.
      Toast.makeText(
          context,
          String.format(Locale.ENGLISH,
              "'%s' is using User Module in DEBUG mode. Disable before release!",
              context.getPackageName()),
          Toast.LENGTH_LONG)
          .show();
    }
  }

  @Deprecated
  public static volatile AppServices instance;

  /**
   * Returns an instance of {@code AppServices}.
   *
   * @return The instance.
   */
  public static AppServices getInstance() {
    // Returns null until build() has run.
    return instance;
  }

  public static Builder builder(Context context) {
    return new Builder(context);
  }

  abstract Context getContext();

  /**
   * Returns an account service.

   @return An {@code AccountService}.
   */
  public abstract AccountService getAccount();

  /**
   * Returns an authentication challenge (challenger) service.
   *
   * @return An {@code ChallengeSource}.
   */
  public abstract ChallengeSource getChallengeClient();

  /**
   * Returns an identity service.
   *
   * @return A {@code LoginManager}.
   */
  public abstract LoginManager getIdentityService();

  /**
   * Returns an interactive login session.
   *
   * @return A {@code LoginService}.
   */
  public abstract LoginService getSession();

  @Deprecated
  public abstract ProfileProvider getLegacyAuth();

  /**
   * Determine if a session exist
   *
   * @return {@code true} if login session exist. {@code false} otherwise.
   */
  public abstract boolean isLoggedIn();

  /**
   * Constructs instances of {@code AppServices}.
   */
  public static class Builder {

    /**
     * Fields left null here are filled with defaults by LoginManagerImpl.
     */
    AccountService account = null;
    LoginService session = null;
    LoginManager identityService = null;
    ChallengeSource challenger = null;
    ProfileProvider legacyAuth = null;
    TokenCache tokenCache = null;
    RequestQueue requestQueue = null;
    Map<String, AuthProvider<?>> handlers = new HashMap<String, AuthProvider<?>>();
    boolean debugMode = false;
    final Context context;

    private static AppServices install(Builder builder) {
      // A second build throws; the check tests only for LoginManagerImpl, so any other value in
      // the public field is replaced.
      if (instance instanceof LoginManagerImpl) {
        throw new IllegalStateException("LoginManager already initialized!");
      }

      instance = new LoginManagerImpl(builder);
      return instance;
    }

    private Builder(Context context) {
      // Keeps the application context, which lives as long as the process, rather than the context
      // passed in.
      this.context = context.getApplicationContext();
    }

    /**
     * Register an authentication handler under the given key.
     *
     * @param id The key associated with the handle.
     * @param handler The handler, also referred to as the authenticator.
     *
     * @return This builder
     */
    public Builder withHandler(String id, AuthProvider<?> handler) {
      // A repeated id replaces the earlier handler in this map.
      this.handlers.put(id, handler);
      return this;
    }

    /**
     * Constructs a user module and initializes it as a singleton.
     */
    public synchronized AppServices build() {
      // The lock is on this builder only; install still refuses a second LoginManagerImpl.
      return install(this);
    }

    /**
     * Sets the {@code RequestQueue} used for executing background Volley requests.
     */
    public Builder withRequestQueue(RequestQueue requestQueue) {
      this.requestQueue = requestQueue;
      return this;
    }


    /**
     * Enable/disable debugging tools.
     */
    public Builder withDebugMode(boolean debugMode) {
      this.debugMode = debugMode;
      return this;
    }
  }
}
