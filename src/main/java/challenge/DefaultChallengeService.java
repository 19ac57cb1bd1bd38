/*
 * Fetches a challenge for one page and, when the server asks for proof of work, solves it locally
 * before returning it. requestChallenge gets the challenge through ChallengeRequestCall. For type
 * 127 it gets parameters through ProofOfWorkCall, runs the solver with a five-second limit and
 * sends timing stats as an analytics event. Both remote calls pass through invokeRequest. A
 * timeout restarts the whole sequence.
 */
package challenge;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import analytics2.ExternalEventSender;
import jp.co.valvilio.sdtd.user.challenges.internal.TimeoutStatsException;
import jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Response;
import jp.co.valvilio.sdtd.user.challenges.internal.get.parameters.ProofOfWorkParams;

import lombok.NonNull;
import lombok.Value;

@lombok.Builder(
        builderClassName = "Builder",
        builderMethodName = "builder"
)
public class DefaultChallengeService implements ChallengeSource {

    /**
     * Package-private so ChallengeRequestCall can read pageId and context directly; Lombok's
     * builder rejects a null for any of these three fields.
     */
    @NonNull
    String baseUrl;
    @NonNull
    String pageId;
    @NonNull
    Context context;

    /**
     * attemptsLeft counts the retries still allowed after this one; a new service is created on
     * each call, so every retry fetches a fresh challenge.
     */
    private Challenge requestChallenge(int attemptsLeft) throws IOException {
        final jp.co.valvilio.sdtd.user.challenges.internal.ChallengeApiFactory.ChallengeService service =
                jp.co.valvilio.sdtd.user.challenges.internal.ChallengeApiFactory.createService(baseUrl);
        final Response response = (Response) invokeRequest("challenge", ChallengeRequestCall.create(this, service));

        String guess;

        switch (response.type()) {
            case 0:
                // No challenge to solve
                guess = "";
                break;
            case 127:
                // Proof-of-work challenge
                final ProofOfWorkParams powParams = (ProofOfWorkParams) invokeRequest("proof-of-work params",
                        ProofOfWorkCall.create(service, response));

                Map<String, String> map = new HashMap<>();
                map.put("seed", "" + powParams.seed());
                map.put("key", powParams.key());
                map.put("mask", powParams.mask());
                // Reports the attempt number counting from 1: with getChallenge passing 3,
                // successive attempts report 1, 2, 3 and 4.
                map.put("attempts", "" + (4 - attemptsLeft));

                final TimeUnit timeUnit = TimeUnit.SECONDS;
                final long timeoutAmount = 5;

                try {
                    final jp.co.valvilio.sdtd.user.challenges.internal.ProofOfWork.Result result =
                            jp.co.valvilio.sdtd.user.challenges.internal.ProofOfWork.solve(powParams.key(), powParams.mask(),
                                    powParams.seed(), timeoutAmount, timeUnit);

                    map.put("bandwidth", "" + result.getAttemptsPerSecond());
                    map.put("time", "" + result.getElapsedMillis());

                    ExternalEventSender.sendEvent(context, "_rem_pow_stats", map);

                    guess = result.getGuess();
                } catch (TimeoutStatsException e) {
                    // Estimates attempts per second from the count reached before the limit, using
                    // integer division: 10000 attempts in 5000 ms gives 10000 * 1000 / 5000 = 2.
                    map.put("bandwidth", "" + (e.getAttempts() * TimeUnit.SECONDS.toMillis(1) / timeUnit.toMillis(timeoutAmount)));
                    map.put("time", "" + timeUnit.toMillis(timeoutAmount));

                    ExternalEventSender.sendEvent(context, "_rem_pow_timeout", map);

                    if (attemptsLeft > 0) {
                        return requestChallenge(attemptsLeft - 1);
                    }
                    // After the fourth timeout the caller gets null rather than an exception.
                    return null;
                }
                break;
            default:
                // Other types still produce a Challenge, but with a null guess.
                guess = null;
        }

        // Building throws if the envelope is null; this happens outside invokeRequest, so that
        // failure is not converted to IOException.
        return ChallengeImpl.builder()
                .pageId(pageId)
                .sealedEnvelope(response.sealedEnvelope())
                .type(response.type())
                .guess(guess)
                .build();
    }

    private <T> T invokeRequest(String part, IoCallable<T> callable) throws IOException {
        try {
            // A null body fails requireNonNull and, like any other RuntimeException, surfaces as
            // an IOException; checked IOExceptions pass through unwrapped.
            return Objects.requireNonNull(callable.call());
        } catch (RuntimeException e) {
            throw new IOException("While requesting" + part, e);
        }
    }

    @Override
    public Challenge getChallenge() throws IOException {
        return requestChallenge(3);
    }

    @Value
    @lombok.Builder(
            builderClassName = "Builder",
            builderMethodName = "builder"
    )
    private static class ChallengeImpl implements Challenge {
        @NonNull
        String pageId;
        @NonNull
        String sealedEnvelope;
        String guess;
        int type;
    }

    interface IoCallable<V> {
        V call() throws IOException;
    }

}
