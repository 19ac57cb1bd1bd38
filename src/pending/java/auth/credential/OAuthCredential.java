/*
 * Abstract auth credential that exposes an access token, an id token and a secret.
 */
package auth.credential;

public abstract class OAuthCredential extends AuthCredential {
    public abstract String getAccessToken();

    public abstract String getIdToken();

    public abstract String getSecret();
}
