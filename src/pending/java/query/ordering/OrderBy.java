package query.ordering;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 整列句。
 */
public class OrderBy<T> implements Clause<T> {

    private final List<SortKey<T>> sortKeys;

    public OrderBy(final List<SortKey<T>> sortKeys) {
        this.sortKeys = sortKeys;
    }

    /**
     * {@code Map<Class<? extends Clause>, Clause<T>>} から {@code OrderBy} を取り出す。<br>
     * 存在しない場合 {@code null} を返す。
     * @param clauses 句の Map
     * @param <T> 対象オブジェクトのタイプ
     * @return 取得できない場合 {@code null}
     */
    @SuppressWarnings("unchecked")
    public static <T> OrderBy<T> fromMap(Map<Class<? extends Clause>, Clause<T>> clauses) {
        final Clause<T> c = clauses.get(OrderBy.class);
        // Gives null when nothing is keyed under OrderBy.class, so callers must check for null
        // before using the result.
        return c instanceof OrderBy ? (OrderBy) c : null;
    }

    /**
     * ソートキー一覧。
     * @return ソートキー一覧
     */
    public List<SortKey<T>> getSortKeys() {
        return this.sortKeys;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("orderBy(");
        // The separator is written only between keys. Two keys give orderBy(a, b), and an empty
        // list gives orderBy().
        final Iterator<SortKey<T>> iterator = this.sortKeys.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append(")");
        return builder.toString();
    }

}
