package app.model2;

/**
 * Item adds no fields; it only gives Base2.Builder a concrete build target.
 */
public class Item extends Base2 {
	private Item() {
	}
	private Item(ItemBuilder b) {
		super(b);
	}

	public static class ItemBuilder extends Base2.Builder<ItemBuilder,Item> {
		@Override
		protected Item create(ItemBuilder b) { return new Item(b); }
	}
}
