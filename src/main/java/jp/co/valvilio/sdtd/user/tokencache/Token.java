package jp.co.valvilio.sdtd.user.tokencache;

/**
 * An access token kept in the {@link TokenCache}: its cache id, the token itself, the provider's
 * encoded token data and the time (ms since epoch) until which it is valid.
 */
public class Token {

    private final String tokenId;
    private final String token;
    private final String tokenData;
    private final long validUntil;

    public Token(String tokenId, String token, String tokenData, long validUntil) {
        this.tokenId = tokenId;
        this.token = token;
        this.tokenData = tokenData;
        this.validUntil = validUntil;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getToken() {
        return token;
    }

    public String getTokenData() {
        return tokenData;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public boolean isExpired() {
        return validUntil <= System.currentTimeMillis();
    }
}
