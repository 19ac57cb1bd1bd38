/*
 * Builds the concrete AppServices from a Builder. Every service left null on the builder is
 * replaced by a default, created in dependency order, and the results are kept in final fields
 * that the getters return. The debug flag picks staging or production hosts. Once the session
 * exists, two built-in authentication handlers are registered on it, followed by the handlers
 * collected on the builder.
 */
package login;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;

import java.util.Map;

import app.securestore.ScopeConstants;
import auth.AuthProvider;
import auth.fingerprint.FingerprintAuthenticators;
import auth.fingerprint.LoginManager;
import challenge.ChallengeSource;
import challenge.DefaultChallengeService;
import jp.co.valvilio.sdtd.user.account.AccountService;
import jp.co.valvilio.sdtd.user.account.AccountServiceFactory;
import jp.co.valvilio.sdtd.user.auth.AuthProviderRAE;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import jp.co.valvilio.sdtd.user.tokencache.TokenCacheFactory;
import memberinfo2.NameInfoFactory;
import memberinfo2.ProfileProvider;

final class LoginManagerImpl extends AppServices {


  private final Context context;
  private final ChallengeSource challengeClient;
  private final AccountService account;
  private final TokenCache tokenCache;
  private final LoginService session;
  private final LoginManager identityService;
  private final ProfileProvider legacyAuth;

  LoginManagerImpl(Builder builder) {
    this.context = builder.context;
    boolean debugMode = builder.debugMode;
    String baseUrl = new Uri.Builder()
        .scheme("https")
        .authority(debugMode ? "stg.service.example" : "service.example")
        .build().toString();
    RequestQueue requestQueue = builder.requestQueue == null ? LoginUtils.createRequestQueue(context) : builder.requestQueue;

    // The account and token cache must exist before the default session, which is built from them
    // and the request queue.
    this.account = builder.account != null ? builder.account : AccountServiceFactory.create(context);
    this.tokenCache = builder.tokenCache != null ? builder.tokenCache : TokenCacheFactory.create(context);

    this.session = builder.session != null ? builder.session
        : LoginUtils.createLoginService(context, requestQueue, this.account, this.tokenCache);

    // The default identity service wraps the session, so it must be created after it.
    this.identityService = builder.identityService != null ? builder.identityService : FingerprintAuthenticators.create(context,
        session);

    // The challenge service host also follows debugMode, independently of baseUrl.
    this.challengeClient = builder.challenger != null ? builder.challenger : DefaultChallengeService.builder()
        .context(context)
        .baseUrl(debugMode ? "https://staging-auth.example/v1.0/"
            : "https://auth.example/v1.0/")
        .pageId("YOUR_CHALLENGER_APP_ID").build();

    this.legacyAuth = builder.legacyAuth != null ? builder.legacyAuth
        : NameInfoFactory.create(context, requestQueue, session, baseUrl);

    // The built-in handlers are registered before the builder's handlers, so builder entries are
    // registered after them under their own keys.
    registerJidHandler(baseUrl);
    registerGidHandler(baseUrl);

    for (Map.Entry<String, AuthProvider<?>> entry : builder.handlers.entrySet()) {
      session.registerHandler(entry.getKey(), entry.getValue());
    }
  }

  private void registerGidHandler(String baseUrl) {
    // Global ID handler: it uses the same credentials and scopes as the Japan ID handler, plus
    // mall id sg.
    session.registerHandler("user__internal_gid",
        AuthProviderRAE.forGlobalId()
            .setClientCredentials("YOUR_CLIENT_ID", ScopeConstants.emptyEncoded)
            .setScopes(ScopeConstants.knownNames)
            .setMallId("sg")
            .setDomain(baseUrl)
            .build());
  }

  private void registerJidHandler(String baseUrl) {
    session.registerHandler("user__internal_jid",
        AuthProviderRAE.forJapanId()
            .setClientCredentials("YOUR_CLIENT_ID", ScopeConstants.emptyEncoded)
            .setScopes(ScopeConstants.knownNames)
            .setDomain(baseUrl)
            .build());
  }


  @Override
  public AccountService getAccount() {
    return account;
  }

  @Override
  public ChallengeSource getChallengeClient() {
    return challengeClient;
  }

  @Override
  Context getContext() {
    return context;
  }

  @Override
  public LoginManager getIdentityService() {
    return identityService;
  }

  @Override
  public LoginService getSession() {
    return session;
  }


  @Override
  public ProfileProvider getLegacyAuth() {
    return legacyAuth;
  }

  @Override
  public boolean isLoggedIn() {
    // Delegates to the session, which may be the builder's session or the default one.
    return getSession().isLoggedIn();
  }
}
