package pp

import java.security.cert.X509Certificate

/**
 * Looks up the signer of a certificate; null means none is known.
 */
interface SignerLookup {
  /**
   * Returns the certificate that signed [cert], or null.
   */
  fun findSigner(cert: X509Certificate): X509Certificate?
}
