package query.ordering;

/**
 * 重複排除方法。
 */
public enum DeduplicateMode {

    /**
     * 重複を許容する。<br>
     */
    DUPLICATES_ALLOWED,

    /**
     * 論理的に重複を排除する。<br>
     */
    LOGICAL_ELIMINATION,

    /**
     * 結果を実体化して重複を排除する。<br>
     */
    MATERIALIZE,

}
