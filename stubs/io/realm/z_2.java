// Stand-in: an empty interface that Realm's annotation processor generates (DbSchemaVersion
// implements it).
package io.realm;

public interface z_2 {
}
