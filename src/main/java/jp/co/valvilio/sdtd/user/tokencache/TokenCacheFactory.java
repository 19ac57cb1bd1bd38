/*
 * Keeps access tokens as Gson JSON strings in an encrypted preference store, one entry per token
 * id, behind the TokenCache interface. Every method of the cache locks on the cache object, so
 * reads, writes and the listing of all tokens do not interleave within one instance.
 */
package jp.co.valvilio.sdtd.user.tokencache;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.securestore.EncryptedPrefs;

/**
 * Creates the token cache, kept encrypted in the "tokencache" store of {@link EncryptedPrefs}.
 */
public final class TokenCacheFactory {

    private TokenCacheFactory() {
    }

    /**
     * Each call builds a new cache and store, and two such caches have separate locks even though
     * they use the same store name.
     */
    public static TokenCache create(Context context) {
        return new EncryptedTokenCache(new EncryptedPrefs(context, "tokencache"));
    }

    private static final class EncryptedTokenCache implements TokenCache {

        private final EncryptedPrefs store;
        private final Gson gson = new Gson();

        EncryptedTokenCache(EncryptedPrefs store) {
            this.store = store;
        }

        @Override
        public synchronized Token getToken(String tokenId) {
            String json = store.get(tokenId, null);
            return json == null ? null : gson.fromJson(json, Token.class);
        }

        @Override
        public synchronized void saveToken(Token token) {
            store.put(token.getTokenId(), gson.toJson(token));
        }

        @Override
        public synchronized void removeToken(String tokenId) {
            store.put(tokenId, null);
        }

        @Override
        public synchronized List<Token> getAllTokens() {
            List<Token> tokens = new ArrayList<>();
            // getToken runs while this monitor is held; Java locks are reentrant, so the nested
            // call does not block, and keys whose entry reads back as null are skipped.
            for (String tokenId : store.keys()) {
                Token token = getToken(tokenId);
                if (token != null) {
                    tokens.add(token);
                }
            }
            return tokens;
        }

        @Override
        public synchronized void clear() {
            store.clear2();
        }
    }
}
