/*
 * Named pagination model built through Base.Builder subclasses; a limit of 0 or less is rejected.
 */
package app.model2;

import app.query.Pagination;

public class Base extends Pagination {
	private String name;

	protected Base() {
	}

	protected Base(Builder b) {
		super(b);
		this.name = b.result.name;
		// Runs after super(b), so limit already holds the builder's value.
		if(limit  <= 0) { throw new RuntimeException("limit must be > 0"); }
	}

	public String getName() {
		return name;
	}

	public static abstract class Builder<T extends Builder<T,Q>, Q extends Pagination>
	                                   extends Pagination.Builder<T, Q> {
		private Base result = new Base();

		protected Builder() {
		}

		public  T     setName(String name) { result.name  = name;  return (T)this; }
	}
}
