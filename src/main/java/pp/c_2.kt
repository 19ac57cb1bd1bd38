package pp

import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform

/** Cleans a certificate chain presented for a host. */
abstract class c_2 {
  /**
   * Returns a cleaned chain for [chain], as presented for [hostname].
   */
  @Throws(SSLPeerUnverifiedException::class)
  abstract fun a(chain: List<Certificate>, hostname: String): List<Certificate>

  companion object {
    /** Returns a chain cleaner for [trustManager]. */
    fun a(trustManager: X509TrustManager): c_2 {
      // The concrete cleaner comes from the platform; this class adds no logic of its own.
      val cleaner = Platform.get().buildCertificateChainCleaner(trustManager)
      return object : c_2() {
        override fun a(chain: List<Certificate>, hostname: String) = cleaner.clean(chain, hostname)
      }
    }
  }
}
