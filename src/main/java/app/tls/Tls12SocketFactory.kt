/*
 * Supplies an SSLSocketFactory subclass whose cipher-suite lists are empty and whose createSocket
 * overloads each throw UnsupportedOperationException, next to a companion holding a lazily built
 * trust manager and an OkHttpClient.Builder extension. enableTls12 can be chained into a builder
 * call without changing the builder.
 */
package app.tls

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

internal class Tls12SocketFactory : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = emptyArray()

    override fun getSupportedCipherSuites(): Array<String> = emptyArray()

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        throw UnsupportedOperationException()

    override fun createSocket(host: String?, port: Int): Socket =
        throw UnsupportedOperationException()

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        throw UnsupportedOperationException()

    override fun createSocket(host: InetAddress?, port: Int): Socket =
        throw UnsupportedOperationException()

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        throw UnsupportedOperationException()

    companion object {
        // Built on first access from a TrustManagerFactory for the default algorithm, initialised
        // with a null KeyStore so it uses the platform default trust store; the first
        // X509TrustManager it offers is kept, and if there is none, first throws
        // NoSuchElementException.
        private val trustManager by lazy {
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }
                .trustManagers
                .first { it is X509TrustManager } as X509TrustManager
        }

        // Returns the builder unchanged.
        @JvmStatic
        fun OkHttpClient.Builder.enableTls12(): OkHttpClient.Builder {
            return this
        }
    }
}
