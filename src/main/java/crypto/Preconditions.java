/*
 * Static guards that throw IOException or IllegalStateException with the given message when a
 * condition is false.
 */
package crypto;

import java.io.IOException;

public class Preconditions {
  public static void requireIo(boolean condition, String message) throws IOException {
    if (!condition) {
      throw new IOException(message);
    }
  }

  public static void requireState(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }
}
