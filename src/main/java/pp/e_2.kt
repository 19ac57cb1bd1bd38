package pp

import java.security.cert.X509Certificate

/**
 * Looks up the signer of a certificate; null means none is known.
 */
interface e_2 {
  /**
   * Returns the certificate that signed [cert], or null.
   */
  fun a(cert: X509Certificate): X509Certificate?
}
