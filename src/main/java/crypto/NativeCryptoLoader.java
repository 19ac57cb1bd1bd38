/*
 * Loads each native library in the static list once per instance and turns a link failure into
 * CryptoInitializationException carrying the original error.
 */
package crypto;

import com.facebook.crypto.exception.CryptoInitializationException;

import java.util.ArrayList;

public class NativeCryptoLoader implements CryptoInitializer {
  private static final ArrayList<String> libraries = new ArrayList<String>() {{
    add("conceal");
  }};

  private boolean needsLoad = true;
  private boolean loaded = false;
  private volatile UnsatisfiedLinkError loadError = null;

  /**
   * Runs the load only on the first call; later calls return the cached outcome, so a failed load
   * is not retried on this instance.
   */
  private synchronized boolean loadLibraries() {
    if (!needsLoad) {
      return loaded;
    }

    try {
      for (String library : libraries) {
        System.loadLibrary(library);
      }
      loaded = true;
    } catch (UnsatisfiedLinkError e) {
      loadError = e;
      loaded = false;
    }
    needsLoad = false;

    return loaded;
  }

  @Override
  public synchronized void initialize() throws CryptoInitializationException {
    if (!loadLibraries()) {
      throw new CryptoInitializationException(loadError);
    }
  }
}
