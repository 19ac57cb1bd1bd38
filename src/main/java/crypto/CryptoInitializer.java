/*
 * Declares a one-step setup that fails with CryptoInitializationException.
 */
package crypto;

import com.facebook.crypto.exception.CryptoInitializationException;

public interface CryptoInitializer {
  void initialize() throws CryptoInitializationException;
}
