/*
 * Fixed list of metadata key names, kept in this order in one shared public array.
 */
package app.search;

public class MetadataKeys {

    public static final String[] KEYS = {
            "keywords",
            "kind",
            "series",
            "type",
            "authors",
            "publisher",
            "keyword",
            "language",
            "pagecount",
            "identifier",
            "b2b"
    };

}
