package session;

import com.android.volley.Cache;

/**
 * A Volley cache that keeps each entry in a record with an expiry of its own, which a rewrite of
 * the entry keeps.
 */
public interface SessionCache extends Cache {

    Record getRecord(String key);

    void putRecord(String key, Record record);

    final class Record {
        public final String key;
        public final Cache.Entry entry;
        public final long expiry;

        public Record(String key, Cache.Entry entry, long expiry) {
            this.key = key;
            this.entry = entry;
            this.expiry = expiry;
        }

        /**
         * The entry, or null once the record has expired at the given time; a null time skips
         * the expiry check.
         */
        public Cache.Entry getEntry(Long now) {
            if (now != null && expiry > 0 && now >= expiry) {
                return null;
            }
            return entry;
        }
    }
}
