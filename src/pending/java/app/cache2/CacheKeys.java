/*
 * Turns cache keys into strings by encoding the UTF-8 bytes of their key string with ByteEncoder.
 * hashKey yields one string and uses only the first sub-key of a MultiCacheKey. hashKeys yields
 * one string per sub-key. Only hashKeys on a single key honors isLiteral; every other path encodes
 * the key.
 */
package app.cache2;

import util2.ByteEncoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class CacheKeys {
    public static String hashKey(CacheKey key) {
        try {
            if (key instanceof MultiCacheKey) {
                // only use the first
                key = ((MultiCacheKey) key).getKeys().get(0);
            }
            return hashSingleKey(key);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrap only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    public static List<String> hashKeys(CacheKey key) {
        try {
            List<String> results;
            // An empty key list gives an empty result, while hashKey on the same key throws from
            // get(0).
            if (key instanceof MultiCacheKey) {
                List<CacheKey> keys = ((MultiCacheKey) key).getKeys();
                results = new ArrayList<>(keys.size());
                for (int i = 0; i < keys.size(); i++) {
                    results.add(hashSingleKey(keys.get(i)));
                }
            } else {
                results = new ArrayList<>(1);
                // literal keys are used without hashing
                results.add(key.isLiteral() ?
                        key.getKey() :
                        hashSingleKey(key));
            }
            return results;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String hashSingleKey(CacheKey key) throws UnsupportedEncodingException {
        return ByteEncoder.encode(key.getKey().getBytes("UTF-8"));
    }
}
