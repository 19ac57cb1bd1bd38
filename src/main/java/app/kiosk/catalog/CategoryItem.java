/*
 * Kiosk entry built from a Category: the category id becomes the key, and its name, image id list
 * and type of items are copied in at construction. Equality extends the KioskItem comparison with
 * these three fields.
 */
package app.kiosk.catalog;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;

import java.util.List;

public class CategoryItem extends KioskItem {
    private String categoryName;
    private List<String> imageIds;
    private CategoryTypeOfItems typeOfItems;

    public CategoryItem(Category category) {
        super(category.getId());
        categoryName = category.getName();
        imageIds = category.getImagesIds();
        typeOfItems = category.getTypeOfItems();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CategoryItem that = (CategoryItem) o;

        if (categoryName != null ? !categoryName.equals(that.categoryName) : that.categoryName != null) return false;
        // The image id lists are compared with List.equals, so the same ids in a different order
        // make the items unequal.
        if (imageIds != null ? !imageIds.equals(that.imageIds) : that.imageIds != null) return false;

        return typeOfItems == that.typeOfItems;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        // The hash folds in the same three fields as equals, each step multiplying by 31, so equal
        // items hash alike.
        result = 31 * result + (imageIds != null ? imageIds.hashCode() : 0);
        result = 31 * result + (typeOfItems != null ? typeOfItems.hashCode() : 0);
        return result;
    }
}
