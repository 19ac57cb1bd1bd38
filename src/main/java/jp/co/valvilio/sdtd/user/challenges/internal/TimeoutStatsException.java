/*
 * A TimeoutException that also carries the number of attempts made before time ran out, readable
 * through getAttempts().
 */
package jp.co.valvilio.sdtd.user.challenges.internal;

import java.util.concurrent.TimeoutException;

import lombok.Getter;

public class TimeoutStatsException extends TimeoutException {
    @Getter
    private final long attempts;

    private static final long serialVersionUID = -1L;

    TimeoutStatsException(final long attempts) {
        super("Timed out while computing Proof-of-Work");
        this.attempts = attempts;
    }
}
