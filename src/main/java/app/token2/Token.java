/*
 * Value type that wraps one token string. Equality and the hash code follow the string, null is
 * allowed and two null tokens are equal, and toString shows the value under the name token.
 */
package app.token2;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;

@KeepForSdk
public class Token {

    private String token;

    @KeepForSdk
    public Token(String token) { this.token = token; }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Token)) return false;

        Token that = (Token) other;

        return Objects.equal(this.token, that.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("token", token).toString();
    }
}
