/*
 * Named, paginated record of a title, page count, description and author, filled through
 * DetailBuilder.
 */
package app.model2;

public class Detail extends Base{
	private  String   title;
	private  int      pages;
	private  String   description;
	private  String   author;

	protected Detail() {
	}

	/**
	 * The name arrives in super(b) through Base.Builder's own holder; the other four fields are
	 * copied from DetailBuilder's separate Detail holder, which its setters fill.
	 */
	protected Detail(DetailBuilder b) {
		super(b);
		this.title = b.result.title;
		this.author = b.result.author;
		this.description = b.result.description;
		this.pages = b.result.pages;
	}

	public String getTitle() {
		return title;
	}

	public int getPages() {
		return pages;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public static class DetailBuilder extends Base.Builder<DetailBuilder, Detail> {
		private Detail result = new Detail();

		/**
		 * Factory hook from Pagination.Builder that turns this builder into a Detail.
		 */
		@Override
		protected Detail create( DetailBuilder b       ) { return new Detail(b); }
		public  DetailBuilder setTitle        (String  title      ) { result.title       = title;       return this; }
		public  DetailBuilder setPages        (int     pages      ) { result.pages       = pages;       return this; }
		public  DetailBuilder setDescription  (String  description) { result.description = description; return this; }
		public  DetailBuilder setAuthor       (String  author     ) { result.author      = author;      return this; }
	}
}
