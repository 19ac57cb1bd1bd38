/*
 * Adds an issue-availability mode, defaulting to IssueAvailability.All, and a map of extra values
 * to the paging fields.
 */
package app.query;

import app.account.ProductConstants.IssueAvailability;

import java.util.Map;

public  class Options extends Pagination {
    private IssueAvailability mode = IssueAvailability.All;
    private Map<String, Object> extras;

    protected Options() {
    }

    protected Options(Builder builder) {
        super(builder);
        // The extras map is kept by reference, so later changes to the caller's map show through
        // here.
        this.extras = builder.options.extras;
        this.mode = builder.options.mode;
    }

    public IssueAvailability getMode() {
        return mode;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public static abstract class Builder<T extends Builder<T, Q>, Q extends Pagination> extends Pagination.Builder<T, Q> {
        /**
         * Scratch Options that the setters fill and that the Options(Builder) constructor reads
         * from.
         */
        Options options = new Options();

        protected Builder() {
        }

        public T setMode(IssueAvailability mode) {
            options.mode = mode;
            return (T) this;
        }

        public T setExtras(Map<String, Object> extras) {
            options.extras = extras;
            return (T) this;
        }
    }
}
