package jp.co.valvilio.sdtd.user.challenges.internal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.charset.Charset;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Value;

/**
 * Proof-of-Work implementation.
 */
public final class ProofOfWork {

    private static final byte[] ALPHABET = {
        65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
        87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
        112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56,
        57, 65, 66
    };

    @Value
    @Builder(builderClassName = "Builder")
    public static class Result {
        long elapsedMillis;
        long attemptsPerSecond;
        String guess;
    }

    /**
     * Solve the Proof of Work constraints once.
     *
     * @param prefix  Prefix each of the guesses should contain
     * @param target  The hexadecimal expression of the 16-bit target to hit
     * @param salt    The integer salt to perturb the computation
     * @param timeout The maximum time allowed to calculate the result
     * @param unit    Unit with which the timeout value should be interpreted
     *
     * @return A result with the elapsed time in milliseconds, attempts per second and guess.
     *
     * @throws TimeoutStatsException if the timeout has been exceeded
     */
    @SuppressFBWarnings(value = { "PREDICTABLE_RANDOM", "DMI_RANDOM_USED_ONLY_ONCE" }, justification = "Using Random() for non-cryptographic purpose")
    public static Result solve(final String prefix, final String target, final long salt, final long timeout, final TimeUnit unit) throws TimeoutStatsException {
        long attempts = 0;
        final long t0 = System.nanoTime();
        final long t1 = TimeUnit.NANOSECONDS.convert(timeout, unit);
        // Guesses are 16 bytes, so a prefix longer than 16 ASCII bytes makes the arraycopy below
        // throw.
        final byte[] prefixBytes = prefix.getBytes(Charset.forName("US-ASCII"));
        final int nPrefixBytes = prefixBytes.length;

        final byte[] preImage = new byte[16];
        System.arraycopy(prefixBytes, 0, preImage, 0, nPrefixBytes);
        // The target is compared with the top 16 bits of the hash, so a value above 0xffff can
        // never match.
        final long targetInteger = Long.valueOf(target, 16);
        long random = (new Random()).nextLong();

        // Checked once per guess; the timeout can only be noticed between attempts.
        while (((System.nanoTime() - t0) < t1)) {
            ++attempts;

            // fill the rest of the guess with characters picked by a 48-bit linear congruential step
            for (int i = nPrefixBytes; i < preImage.length; ++i) {
                // Keeps 48 bits of state; the top 6 bits, 0..63, index the 64-entry alphabet.
                random = (25214903917L * random + 11L) & 0xffffffffffffL;
                preImage[i] = ALPHABET[(int)(random >>> 42)];
            }

            // little-endian 64-bit blocks, mixed MurmurHash3-style with the salt as seed
            long h1 = preImage[7] & 0xffL;
            h1 = (h1 << 8) | (preImage[6] & 0xffL);
            h1 = (h1 << 8) | (preImage[5] & 0xffL);
            h1 = (h1 << 8) | (preImage[4] & 0xffL);
            h1 = (h1 << 8) | (preImage[3] & 0xffL);
            h1 = (h1 << 8) | (preImage[2] & 0xffL);
            h1 = (h1 << 8) | (preImage[1] & 0xffL);
            h1 = (h1 << 8) | (preImage[0] & 0xffL);

            long h2 = preImage[15] & 0xffL;
            h2 = (h2 << 8) | (preImage[14] & 0xffL);
            h2 = (h2 << 8) | (preImage[13] & 0xffL);
            h2 = (h2 << 8) | (preImage[12] & 0xffL);
            h2 = (h2 << 8) | (preImage[11] & 0xffL);
            h2 = (h2 << 8) | (preImage[10] & 0xffL);
            h2 = (h2 << 8) | (preImage[9] & 0xffL);
            h2 = (h2 << 8) | (preImage[8] & 0xffL);

            h1 = Long.rotateLeft(h1 * 0x87c37b91114253d5L, 31) * 0x4cf5ad432745937fL;
            h2 = Long.rotateLeft(h2 * 0x4cf5ad432745937fL, 33) * 0x87c37b91114253d5L;
            // The salt acts as the seed, so the same guess hashes differently under another salt.
            h1 ^= salt;
            h1 = Long.rotateLeft(h1, 27) + salt;
            h1 = h1 * 5 + 0x52dce729;
            h2 ^= salt;
            h2 = Long.rotateLeft(h2, 31) + h1;
            h2 = h2 * 5 + 0x38495ab5;
            // 16 is the input length in bytes, mixed in as the finalisation step of this hash
            // does.
            h1 ^= 16;
            h2 ^= 16;
            h1 += h2;
            h2 += h1;

            h1 = fmix64(h1);
            h2 = fmix64(h2);

            // Success when the upper 16 bits of h1+h2 equal the target, about 1 chance in 65536
            // per guess.
            if (targetInteger == ((h1 + h2) >>> 48)) {
                final long t2 = System.nanoTime() - t0;
                return Result.builder()
                    .guess(new String(preImage, Charset.forName("US-ASCII")))
                    .elapsedMillis(TimeUnit.NANOSECONDS.toMillis(t2))
                    .attemptsPerSecond(attempts * TimeUnit.SECONDS.toNanos(1L) / t2)
                    .build();
            }
        }

        // Reached only when the time budget runs out; the attempt count goes along for statistics.
        throw new TimeoutStatsException(attempts);
    }

    /**
     * 64-bit finaliser that spreads every input bit over the whole output.
     */
    private static long fmix64(long v) {
        v ^= v >>> 33;
        v *= 0xff51afd7ed558ccdL;
        v ^= v >>> 33;
        v *= 0xc4ceb9fe1a85ec53L;
        return v ^ (v >>> 33);
    }
}
