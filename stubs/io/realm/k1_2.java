// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// RecommendedIssue; written from the accessors RecommendedIssue implements.
package io.realm;

public interface k1_2 {
    String realmGet$issueId();
    void realmSet$issueId(String issueId);
}
