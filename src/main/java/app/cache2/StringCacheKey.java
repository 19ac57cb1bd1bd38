/*
 * Wraps a string as a cache key, with a flag saying whether the string is used literally rather
 * than hashed. Equality and hash code use only the string, so two keys that differ only in the
 * flag are equal.
 */
package app.cache2;

import com.facebook.common.internal.Preconditions;

/**
 * Simple implementation of a {@link CacheKey}.
 * The key string is set at construction time and this object is immutable.
 */
public class StringCacheKey implements CacheKey {

    final String key;

    final boolean literal;

    public StringCacheKey(String key) {
        this(key, false);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof StringCacheKey) {
            StringCacheKey other = (StringCacheKey) obj;
            return key.equals(other.key);
        }
        return false;
    }

    public StringCacheKey(String key, boolean isLiteral) {
        // A null key is rejected here, which lets equals, hashCode and toString use key without
        // checks.
        this.key = Preconditions.checkNotNull(key);
        literal = isLiteral;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean isLiteral() {
        return literal;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }

}
