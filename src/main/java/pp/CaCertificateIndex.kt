package pp

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/** A simple in-memory index of CA certificates, grouped by subject. */
class CaCertificateIndex(vararg caCerts: X509Certificate) : SignerLookup {
  /**
   * CA certificates with the same subject share one set, and equal certificates are kept once.
   */
  private val caCertsBySubject: Map<X500Principal, Set<X509Certificate>> = mutableMapOf<X500Principal, MutableSet<X509Certificate>>().apply {
    for (caCert in caCerts) {
      getOrPut(caCert.subjectX500Principal) { mutableSetOf() }.add(caCert)
    }
  }

  override fun findSigner(cert: X509Certificate): X509Certificate? {
    val issuer = cert.issuerX500Principal
    // Null when no CA certificate has a subject equal to this issuer.
    val subjectCaCerts = caCertsBySubject[issuer] ?: return null
    // The first CA certificate whose public key verifies the signature of cert
    return subjectCaCerts.firstOrNull { caCert ->
      try {
        cert.verify(caCert.publicKey)
        return@firstOrNull true
      } catch (_: Exception) {
        return@firstOrNull false
      }
    }
  }

  /**
   * Equal when both index the same certificates by subject.
   */
  override fun equals(other: Any?) =
      other === this || other is CaCertificateIndex && other.caCertsBySubject == caCertsBySubject

  override fun hashCode() = caCertsBySubject.hashCode()
}
