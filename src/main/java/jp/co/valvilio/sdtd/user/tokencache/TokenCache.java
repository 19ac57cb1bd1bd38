package jp.co.valvilio.sdtd.user.tokencache;

import java.util.List;

/**
 * Store of the access tokens of the logged-in user, keyed by token id.
 */
public interface TokenCache {

    Token getToken(String tokenId);

    void saveToken(Token token);

    void removeToken(String tokenId);

    List<Token> getAllTokens();

    void clear();
}
