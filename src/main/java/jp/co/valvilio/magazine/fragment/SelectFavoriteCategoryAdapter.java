/*
 * Lists categories as toggle buttons and keeps the user's ordered selection of favourites. The
 * category with id "-1" is the default and is exclusive: picking it clears the others, and picking
 * anything while only it is selected replaces it. isSelectionFull reports when three are picked or
 * only the default is. Rows show each selected category's 1-based position, and every change
 * rebinds all rows and calls the listener.
 */
package jp.co.valvilio.magazine.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.db.Category;
import jp.co.valvilio.magazine.model.db.FavoriteCategories;
import jp.co.valvilio.magazine.model.db.FavoriteCategory;
import jp.co.valvilio.magazine.view.adapter.base.DataListAdapter;

public class SelectFavoriteCategoryAdapter
        extends DataListAdapter<SelectFavoriteCategoryAdapter.ItemViewHolder, Category> {

    private Listener listener;
    /**
     * Holds items taken from data, in the order they were picked; the row numbers come from this
     * order.
     */
    private List<Category> selectedCategories = new ArrayList<Category>();

    public SelectFavoriteCategoryAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, so a caller's changes alter the adapter's selection.
     */
    public List<Category> getSelectedCategories() {
        return selectedCategories;
    }

    public boolean isSelectionFull() {
        // E.g. three picks, or the default alone, is full; two regular picks is not.
        return this.selectedCategories.size() >= 3
                || isOnlyDefaultSelected();
    }

    public boolean isOnlyDefaultSelected() {
        return this.selectedCategories.size() == 1 && isDefaultCategoryId(
                this.selectedCategories.get(0).getCategoryId()
        );
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.list_select_favorite_category_item, parent,
                                           false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final Category category = data.get(position);
        ToggleButton toggle = holder.toggle;
        toggle.setTextOn(category.getCategoryName());
        toggle.setTextOff(category.getCategoryName());
        // Clearing the listener first keeps setChecked on a recycled row from firing the previous
        // row's listener and altering the selection.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(Category.contains(selectedCategories, category));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // E.g. [default] then tapping A gives [A]; [A, B] then tapping the default
                    // gives [default].
                    if (isDefaultCategoryId(category.getCategoryId()) || isOnlyDefaultSelected()) {
                        selectedCategories.clear();
                    }
                    selectedCategories.add(category);
                } else {
                    selectedCategories.remove(category);
                }

                // All rows are rebound because removing one shifts the others' numbers; e.g.
                // removing A from [A, B, C] renumbers B to 1 and C to 2.
                notifyDataSetChanged();
                listener.onSelectionChanged();
            }
        });

        TextView orderView = holder.orderView;
        int order = Category.indexOf(selectedCategories, category);
        // The default category never shows a number, even when selected.
        if (order >= 0 && !isDefaultCategoryId(category.getCategoryId())) {
            orderView.setVisibility(View.VISIBLE);
            orderView.setText(String.valueOf(order + 1));
        } else {
            orderView.setVisibility(View.GONE);
        }
    }

    /**
     * Set favorite categories
     *
     * @param favoriteCategories favorite categories
     */
    public void setFavoriteCategories(FavoriteCategories favoriteCategories) {
        // Saved ids are matched against data in saved order, and ids not found in data are
        // dropped. Null or empty input selects the default.
        if (favoriteCategories != null && !favoriteCategories.isEmpty()) {
            selectedCategories.clear();
            for (FavoriteCategory favoriteCategory : favoriteCategories.getCategories()) {
                for (Category category : data) {
                    if (favoriteCategory.getCategoryId().equals(category.getCategoryId())) {
                        selectedCategories.add(category);
                        break;
                    }
                }
            }
            // When Category.isEqual reports the selection matches every non-default category, the
            // default is selected instead.
            if (Category.isEqual(selectedCategories, getUnselectedCategories())) {
                selectDefaultCategory();
            }
        } else {
            selectDefaultCategory();
        }

        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    /**
     * Set selected categories
     *
     * @param categories selected categories
     */
    public void setSelectedCategories(List<Category> categories) {
        // Same matching as setFavoriteCategories, but here List.equals compares the result with
        // the non-default categories.
        selectedCategories.clear();
        for (Category c : categories) {
            for (Category category : data) {
                if (c.getCategoryId().equals(category.getCategoryId())) {
                    selectedCategories.add(category);
                    break;
                }
            }
        }

        if (selectedCategories.equals(getUnselectedCategories())) {
            selectDefaultCategory();
        }

        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    /**
     * Check data is equal or not
     *
     * @param data1 {@link Category}
     * @param data2 {@link Category}
     * @return true if data1 equals data2 else false
     */
    @Override
    protected boolean isDataEqual(Category data1, Category data2) {
        // Rows count as the same item when their category ids match.
        return data1.getCategoryId().equals(data2.getCategoryId());
    }

    /**
     * Adds the first data entry with id "-1"; if data has none, the selection stays empty.
     */
    private void selectDefaultCategory() {
        selectedCategories.clear();
        for (Category category : data) {
            if (isDefaultCategoryId(category.getCategoryId())) {
                selectedCategories.add(category);
                break;
            }
        }
    }

    private boolean isDefaultCategoryId(String categoryId) {
        return "-1".equals(categoryId);
    }

    /**
     * Returns every category in data except the default, whatever the selection.
     */
    public List<Category> getUnselectedCategories() {
        List<Category> categories = new ArrayList<Category>();
        for (Category c : data) {
            if (!isDefaultCategoryId(c.getCategoryId())) {
                categories.add(c);
            }
        }
        return categories;
    }

    public interface Listener {
        void onSelectionChanged();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ToggleButton toggle;
        TextView orderView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            toggle = (ToggleButton) itemView.findViewById(
                    R.id.select_favorite_category_item_toggle);
            orderView = (TextView) itemView.findViewById(
                    R.id.select_favorite_category_item_order);
        }
    }
}
