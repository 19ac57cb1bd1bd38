/*
 * Returns PrivacyDateChecker's version when non-null, otherwise a fixed constant string.
 */
package version;

import jp.co.valvilio.sdtd.user.internal.PrivacyDateChecker;

public final class VersionInfo {
  public static String getVersion() {
    String version = PrivacyDateChecker.getVersion();
    if (version != null) {
      return version;
    }
    return "20170213";
  }
}
