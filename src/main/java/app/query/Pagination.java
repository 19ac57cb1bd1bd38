/*
 * Limit and offset paging base, where both default to -1. Subclass builders set fields on a
 * scratch Pagination, and build() runs prepare() and then the subclass's create().
 */
package app.query;

public class Pagination {
    protected int limit = -1;
    protected int offset = -1;

    protected Pagination() {
    }

    protected Pagination(Builder builder) {
        this.limit = builder.pagination.limit;
        this.offset = builder.pagination.offset;
        // Only limit is checked, so a limit of -2 throws while -1 and above pass, and offset is
        // never checked.
        if (limit < -1) {
            throw new RuntimeException("limit must be >= -1");
        }
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public static abstract class Builder<T extends Builder<T, Q>, Q extends Pagination> {
        private Pagination pagination = new Pagination();

        protected Builder() {
        }

        /**
         * Final so every subclass gets the prepare-then-create order.
         */
        public final Q build() {
            prepare();
            return create((T) this);
        }

        protected abstract Q create(T builder);

        public T setLimit(int limit) {
            pagination.limit = limit;
            return (T) this;
        }

        public T setOffset(int offset) {
            pagination.offset = offset;
            return (T) this;
        }

        /**
         * Hook for subclasses to adjust fields before create(); it does nothing here.
         */
        protected void prepare() {
            return;
        }
    }
}
