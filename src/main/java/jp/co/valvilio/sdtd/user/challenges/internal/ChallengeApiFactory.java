/*
 * Builds a Retrofit client for a challenge service whose sockets carry an Android traffic-stats
 * tag. createService wraps the default socket factory so each socket is tagged before OkHttp uses
 * it, then buildService wires Retrofit with two converter factories. Response classes annotated
 * @Enveloped are decoded as an Envelope whose result is unwrapped by EnvelopeConverter. The Moshi
 * instance adds an adapter that rejects null values in @Required non-primitive fields, both when
 * reading and when writing.
 */
package jp.co.valvilio.sdtd.user.challenges.internal;

import android.net.TrafficStats;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.SocketFactory;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Enveloped;
import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;
import jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Request;
import jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Response;
import jp.co.valvilio.sdtd.user.challenges.internal.get.parameters.ProofOfWorkParams;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public final class ChallengeApiFactory {

    public static ChallengeService createService(final String baseUrl) {
        final SocketFactory delegate = SocketFactory.getDefault();
        // All five createSocket overloads follow the same pattern: delegate to the platform
        // default, then tag the new socket.
        final SocketFactory socketFactory = new SocketFactory() {
            private Socket tagSocket(final Socket socket) {
                // TrafficStats.tagSocket applies the calling thread's current tag, so the thread
                // tag has to be set before the socket is tagged.
                TrafficStats.setThreadStatsTag(42);
                try {
                    TrafficStats.tagSocket(socket);
                } catch (final SocketException e) {
                    // no-op
                }
                // The socket is returned whether or not tagging succeeded, so a tagging failure
                // never blocks the connection.
                return socket;
            }

            @Override
            public Socket createSocket() throws IOException {
                return tagSocket(delegate.createSocket());
            }

            @Override
            public Socket createSocket(final String host, final int port) throws IOException {
                return tagSocket(delegate.createSocket(host, port));
            }

            @Override
            public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
                return tagSocket(delegate.createSocket(host, port, localHost, localPort));
            }

            @Override
            public Socket createSocket(final InetAddress host, final int port) throws IOException {
                return tagSocket(delegate.createSocket(host, port));
            }

            @Override
            public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
                return tagSocket(delegate.createSocket(address, port, localAddress, localPort));
            }
        };

        return buildService(new OkHttpClient.Builder().socketFactory(socketFactory).build(), baseUrl);
    }

    /**
     * Accepts any Call.Factory rather than only an OkHttpClient; createService passes a client
     * built with the tagging socket factory.
     */
    private static ChallengeService buildService(okhttp3.Call.Factory client, final String baseUrl) {
        // A factory added here is consulted before Moshi's built-in adapters, so every type is
        // first checked for @Required fields.
        final Moshi moshi = new Moshi.Builder().add(RequiredFieldAdapter.FACTORY).build();
        // Retrofit tries converter factories in the order they were added.
        // EnvelopeConverterFactory returns null for classes without @Enveloped, so those fall
        // through to Moshi. For enveloped classes it asks for the next converter after itself,
        // which is Moshi's, and requests the envelope type.
        final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory(client)
            .addConverterFactory(new EnvelopeConverterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build();

        return retrofit.create(ChallengeService.class);
    }

    public interface ChallengeService {
        @POST("c")
        retrofit2.Call<Response> submitResponse(@Body final Request request);

        /**
         * The fixed query stays in the path and Retrofit appends cid, so clientId "abc" yields
         * m?mtype=0&cid=abc relative to baseUrl.
         */
        @GET("m?mtype=0")
        retrofit2.Call<ProofOfWorkParams> getProofOfWorkParams(@Query("cid") final String clientId);
    }

    private static class RequiredFieldAdapter extends JsonAdapter<Object> {
        /**
         * Only the type's own declared fields are scanned, not inherited ones. Primitive fields
         * are skipped because they can never hold null.
         */
        private static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
            @Override
            public JsonAdapter<?> create(final Type type, final Set<? extends Annotation> annotations, final Moshi moshi) {
                final Class<?> rawType = Types.getRawType(type);
                final Field[] fields = rawType.getDeclaredFields();
                final List<Field> required = new ArrayList<>();
                for (final Field field : fields) {
                    field.setAccessible(true);
                    if (!field.getType().isPrimitive() && field.isAnnotationPresent(Required.class)) {
                        required.add(field);
                    }
                }

                if (required.isEmpty()) {
                    return null; // we do not negotiate this, and let Moshi continue finding another.
                } else {
                    // nextAdapter skips this factory, so the wrapped delegate is the adapter Moshi
                    // would otherwise have chosen, and the wrapper is not re-entered.
                    final JsonAdapter<Object> delegate = moshi.nextAdapter(this, type, annotations);
                    return new RequiredFieldAdapter(delegate, required);
                }
            }
        };

        private final JsonAdapter<Object> delegate;
        private final List<Field> requiredFields;

        RequiredFieldAdapter(final JsonAdapter<Object> delegate, final List<Field> requiredFields) {
            this.delegate = delegate;
            this.requiredFields = requiredFields;
        }

        /**
         * Stops at the first null required field. The exception message joins the path and the
         * field name, giving, for example, "$.result". The fields were made accessible in FACTORY,
         * so an IllegalAccessException is treated as impossible.
         */
        private void checkRequired(final Object target, final String path) {
            for (final Field required : requiredFields) {
                try {
                    final Object value = required.get(target);
                    if (value == null) {
                        throw new JsonDataException("Required field is null: " + path + '.' + required.getName());
                    }
                } catch (final IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }

        @Override
        public Object fromJson(final JsonReader reader) throws IOException {
            // The delegate decodes the object first, then the check runs on the finished object. A
            // JSON null decodes to null and skips the check.
            final Object target = delegate.fromJson(reader);
            if (target != null) {
                checkRequired(target, reader.getPath());
            }
            return target;
        }

        @Override
        public void toJson(final JsonWriter writer, final Object value) throws IOException {
            // The check runs before anything is written, so a rejected value is never passed to
            // the delegate.
            if (value != null) {
                checkRequired(value, writer.getPath());
            }
            delegate.toJson(writer, value);
        }
    }

    static class EnvelopeConverterFactory extends Converter.Factory {

        static class Envelope<T> {
            @Required
            T result;
        }

        private EnvelopeConverterFactory() {
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {
            // Parameterized and other non-Class types, such as List<X>, are left to later
            // factories.
            if (!(type instanceof Class)) {
                return null;
            }

            if (!((Class) type).isAnnotationPresent(Enveloped.class)) {
                return null;
            }

            // Because Envelope is nested, the owner type is given. For an @Enveloped class
            // Response this yields EnvelopeConverterFactory.Envelope<Response>, so Moshi can
            // resolve T as Response.
            final Type envelopeType = Types.newParameterizedTypeWithOwner(EnvelopeConverterFactory.class, Envelope.class, type);
            final Converter<ResponseBody, Object> envelopeConverter = retrofit.nextResponseBodyConverter(this, envelopeType, annotations);
            return EnvelopeConverter.wrap(envelopeConverter);
        }
    }
}
