// Stand-in for io.realm.Sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
