package auth;

/**
 * A token that an {@link AuthProvider} handed out: the token string, the time (ms) until which it
 * is valid (0 when it does not expire) and the provider's own data for it.
 */
public class AuthToken<T> {
    private final String token;
    private final long validUntil;
    private final T data;

    public AuthToken(String token, long validUntil, T data) {
        this.token = token;
        this.validUntil = validUntil;
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public T getData() {
        return data;
    }
}
