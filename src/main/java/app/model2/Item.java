package app.model2;

/**
 * Item adds no fields; it only gives Base.Builder a concrete build target.
 */
public class Item extends Base {
	private Item() {
	}
	private Item(ItemBuilder b) {
		super(b);
	}

	public static class ItemBuilder extends Base.Builder<ItemBuilder,Item> {
		@Override
		protected Item create(ItemBuilder b) { return new Item(b); }
	}
}
