/*
 * Pages over a list of categories that starts with a single all-categories entry with id "-1" and
 * is replaced wholesale when a different category list is loaded. Its lookups map between tab
 * positions and category ids.
 */
package jp.co.valvilio.magazine.fragment.base;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.model.db.Category;
import jp.co.valvilio.magazine.util.AppLogger;

public abstract class CategoryPagerAdapter extends TabPagerAdapter<Category> {

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getTitle(int position) {
        return items.get(position).getCategoryName();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so the pages follow a replaced category list.
        return POSITION_NONE;
    }

    @Override
    protected List<Category> createTabs() {
        return createDefaultCategories();
    }

    protected List<Category> createDefaultCategories() {
        return new ArrayList<Category>() {{
            add(new Category("-1", R.string.all_categories));
        }};
    }

    public int getAllCategoryPosition() {
        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).getCategoryId().equals("-1")) {
                return i;
            }
        }
        AppLogger.INSTANCE.logMessage("position of Category ALL not found.");
        return 0;
    }

    public String getCategoryIdAt(int position) {
        // Out-of-range positions, including negative ones, yield an empty id rather than throwing.
        if (position >= 0 && items.size() > position) {
            return items.get(position).getCategoryId();
        }
        return "";

    }

    public int findPositionById(String categoryId) {
        for (Category category : items) {
            // Matches by exact id; the first match wins.
            if (category.getCategoryId().equals(categoryId)) {
                // The result comes from the category's own order field, not its index in items; an
                // order of 3 gives position 2.
                return category.getOrderMagazineList() - 1;
            }
        }
        return 0;
    }

    public void updateCategories(Categories categories) {
        // A null, empty or equal list leaves items and pages untouched.
        if (categories != null && !categories.isEmpty() &&
                !Category.isEqual(items, categories.getCategories())) {
            items = categories.getCategories();
            notifyDataSetChanged();
        }
    }
}
