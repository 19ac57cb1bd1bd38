package query.ordering;

import java.util.Map;

/**
 * 重複排除句。
 * @param <T> 対象オブジェクトのタイプ
 */
public class Deduplicate<T> implements Clause<T> {

    private final DeduplicateMode mode;

    public Deduplicate(final DeduplicateMode mode) {
        this.mode = mode;
    }

    public DeduplicateMode getMode() {
        return mode;
    }

    /**
     * {@code deduplicate(materialize)} を含むか。
     * @param clauses         クエリ的構成要素
     * @param <T>             対象オブジェクトのタイプ
     * @return                {@code deduplicate(materialize)} を含む場合 {@code true}
     */
    @SuppressWarnings("unchecked")
    public static <T> boolean isMaterialize(Map<Class<? extends Clause>, Clause<T>> clauses) {
        // Clauses are keyed by their class, so at most one Deduplicate is found. A missing entry
        // gives null, which instanceof rejects, and the answer is false.
        Clause<T> c = clauses.get(Deduplicate.class);
        // Calling equals on the constant means a null mode gives false instead of throwing.
        return c instanceof Deduplicate && DeduplicateMode.MATERIALIZE.equals(((Deduplicate) c).getMode());
    }

    /**
     * {@code deduplicate(logical_elimination)} を含むか。
     * @param clauses         クエリ的構成要素
     * @param <T>             対象オブジェクトのタイプ
     * @return                {@code deduplicate(logical_elimination)} を含む場合 {@code true}
     */
    @SuppressWarnings("unchecked")
    public static <T> boolean isLogicalElimination(Map<Class<? extends Clause>, Clause<T>> clauses) {
        Clause<T> c = clauses.get(Deduplicate.class);
        // Same lookup as isMaterialize. Only the LOGICAL_ELIMINATION mode answers true.
        return c instanceof Deduplicate && DeduplicateMode.LOGICAL_ELIMINATION.equals(((Deduplicate) c).getMode());
    }

    @Override
    public String toString() {
        return "deduplicate(" + this.mode + ")";
    }

}
