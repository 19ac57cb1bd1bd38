/*
 * Query filter that holds a name, a product scope and an exact-match flag on top of the paging and
 * option fields. Builders write into a scratch Filter, and build() hands the builder to a subclass
 * constructor that copies fields down the chain Pagination, then Options, then Filter.
 */
package app.query;

import app.account.ProductConstants.ProductScope;

public class Filter extends Options {
    private String name;
    /**
     * Defaults apply only to the no-argument constructor path, because the builder always
     * overwrites scope.
     */
    private ProductScope scope = ProductScope.ALL;
    private boolean exact = false;

    protected Filter() {
    }

    /**
     * Copies the three filter fields from the builder's scratch Filter after the superclass has
     * copied the paging and option fields.
     */
    protected Filter(BaseBuilder builder) {
        super(builder);
        this.name = builder.filter.name;
        this.scope = builder.filter.scope;
        this.exact = builder.filter.exact;
    }

    public boolean isExact() {
        return exact;
    }

    public String getName() {
        return name;
    }

    public ProductScope getScope() {
        return scope;
    }

    public static class Builder extends BaseBuilder<Builder, Filter> {
        public Builder(String name, ProductScope scope) {
            super(name, scope);
        }

        @Override
        protected Filter create(Filter.Builder builder) {
            return new Filter(builder);
        }
    }

    public static abstract class BaseBuilder<T extends BaseBuilder<T, Q>, Q extends Pagination> extends Options.Builder<T, Q> {
        /**
         * Scratch object the builder fills; package-private so the Filter constructor can read it.
         */
        Filter filter;

        /**
         * The given scope replaces the ALL default, so a null scope stays null in the built
         * filter.
         */
        public BaseBuilder(String name, ProductScope scope) {
            filter = new Filter();
            filter.scope = scope;
            filter.name = name;
        }

        public T setExact(boolean exact) {
            filter.exact = exact;
            // Unchecked cast returns the concrete builder type so calls can be chained.
            return (T) this;
        }
    }
}
