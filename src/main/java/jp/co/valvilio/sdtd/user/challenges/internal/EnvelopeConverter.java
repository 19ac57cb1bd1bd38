/*
 * Unwraps responses for @Enveloped types: the delegate decodes the body into an Envelope, and
 * convert returns only its result field.
 */
package jp.co.valvilio.sdtd.user.challenges.internal;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class EnvelopeConverter implements Converter {

    private final Converter delegate;

    private EnvelopeConverter(final Converter delegate) {
        this.delegate = delegate;
    }

    public static Converter wrap(final Converter converter) {
        return new EnvelopeConverter(converter);
    }

    @Override
    public Object convert(final Object value) throws IOException {
        return ((ChallengeApiFactory.EnvelopeConverterFactory.Envelope) delegate.convert((ResponseBody) value)).result;
    }
}
