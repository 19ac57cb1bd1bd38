/*
 * Filter fixed to ISSUE scope with non-exact matching by default, built only through its Builder.
 */
package app.query;

import app.account.ProductConstants;

public class IssueFilter extends Filter {
    private IssueFilter() {
        super();
    }

    private IssueFilter(Builder builder) {
        super(builder);
    }

    public static class Builder extends BaseBuilder<Builder, IssueFilter> {
        public Builder(String name) {
            super(name, ProductConstants.ProductScope.ISSUE);
            // A later setExact(true) call on this builder still overrides this default.
            super.setExact(false);
        }

        @Override
        protected IssueFilter create(Builder builder) {
            return new IssueFilter(builder);
        }
    }
}
