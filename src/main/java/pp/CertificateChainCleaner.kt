package pp

import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform

/** Cleans a certificate chain presented for a host. */
abstract class CertificateChainCleaner {
  /**
   * Returns a cleaned chain for [chain], as presented for [hostname].
   */
  @Throws(SSLPeerUnverifiedException::class)
  abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>

  companion object {
    /** Returns a chain cleaner for [trustManager]. */
    fun get(trustManager: X509TrustManager): CertificateChainCleaner {
      // The concrete cleaner comes from the platform; this class adds no logic of its own.
      val cleaner = Platform.get().buildCertificateChainCleaner(trustManager)
      return object : CertificateChainCleaner() {
        override fun clean(chain: List<Certificate>, hostname: String) = cleaner.clean(chain, hostname)
      }
    }
  }
}
