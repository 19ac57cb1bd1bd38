/*
 * Anything that can report the id of the provider it signs in with.
 */
package auth.credential;

public interface ProviderInfo {
    String getProviderId();
}
