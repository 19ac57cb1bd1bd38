package query.ordering;

/**
 * クエリ構成句。
 * @param <T> 対象オブジェクトのタイプ
 * @see Deduplicate
 * @see OrderBy
 */
public interface Clause<T> {
}
