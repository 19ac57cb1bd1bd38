// Stand-in for io.realm.RealmConfiguration (realm-android-library): names the in-memory store that
// Realm opens.
package io.realm;

public class RealmConfiguration {
    private final String name;
    private final long schemaVersion;
    /**
     * Kept but read by nothing here, so a schema change never deletes the store, unlike Realm,
     * which deletes the file when a migration is needed.
     */
    private final boolean deleteRealmIfMigrationNeeded;

    RealmConfiguration(String name, long schemaVersion, boolean deleteRealmIfMigrationNeeded) {
        this.name = name;
        this.schemaVersion = schemaVersion;
        this.deleteRealmIfMigrationNeeded = deleteRealmIfMigrationNeeded;
    }

    public String getRealmFileName() {
        return name;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = name;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher");
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, schemaVersion, deleteRealmIfMigrationNeeded);
        }
    }
}
