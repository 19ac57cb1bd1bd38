/*
 * Lets the user pick favorite categories from a two-column grid, either as a first-run step or as
 * an edit screen, and saves the choice through FavoriteCategoriesProvider. onCreate reads the
 * first-run flag and any selection kept from saved state. onCreateView builds the grid and the
 * Done button, and onActivityCreated loads the categories into the shared adapter. The adapter
 * reports each change through onSelectionChanged, which enables Done only while its selection is
 * full. Done saves the list under a progress dialog that exists only between onStart and onStop,
 * and on success calls the registered SelectCategoryListener.
 */
package jp.co.valvilio.magazine.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.home.CategoriesProvider;
import home.FavoriteCategoriesProvider;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.model.db.Category;
import jp.co.valvilio.magazine.model.db.FavoriteCategories;
import jp.co.valvilio.magazine.model.db.FavoriteCategory;
import jp.co.valvilio.magazine.provider.DataDispatcher;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.UiUtil;
import jp.co.valvilio.magazine.view.CustomProgressDialog;

/**
 * Fragment for select or edit categories.
 */
public class SelectFavoriteCategoryFragment extends Fragment implements SelectFavoriteCategoryAdapter.Listener {

    /**
     * Set from the "first" argument in onCreate; it chooses the first-run sizes, texts and screen
     * tracking, and whether an empty category load sends the user home.
     */
    private boolean isFirst;

    private SelectFavoriteCategoryAdapter adapter;
    private SelectCategoryListener selectCategoryListener;
    private Button doneButton;
    private CustomProgressDialog progressDialog;
    /**
     * Selection restored from saved state; when non-null it replaces the stored favorites as the
     * starting selection in onActivityCreated.
     */
    private ArrayList<Category> selectedCategories;

    /**
     * Instantiate a new {@link SelectFavoriteCategoryFragment}.
     * @param isFirst true if is first time user, else false.
     * @return {@link SelectFavoriteCategoryFragment}.
     */
    public static SelectFavoriteCategoryFragment newInstance(boolean isFirst) {
        // The flag travels in the arguments bundle so it survives re-creation; onCreate reads it
        // back under the same "first" key.
        Bundle args = new Bundle();
        args.putBoolean("first", isFirst);
        SelectFavoriteCategoryFragment fragment = new SelectFavoriteCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created in onCreate, so it already exists when either load callback fills
        // it.
        CategoriesProvider.getInstance().load((Categories categories, LoadListener.LoadStatus loadStatus, RemException
                e) -> {
            // Categories are put in FAVORITE order; a null load result stays null here and is
            // handled the same way as an empty list.
            final Categories selectableCategories = (categories == null)
                    ? null
                    : categories.regulate(Categories.Order.FAVORITE);

            if (selectableCategories == null || selectableCategories.isEmpty()) {
                // On first run there is nothing to choose from, so any load error is shown and the
                // user is sent home, finishing this activity; in edit mode the method returns and
                // the grid stays empty.
                if (isFirst) {
                    UiUtil.getInstance().showRemExceptionOnly(getActivity(), e);
                    Intent intent = Navigator.getInstance().createHomeIntent(getActivity());
                    startActivity(intent);
                    getActivity().finish();
                }
                return;
            }

            final List<Category> categoryList = new ArrayList<>();
            if (!selectableCategories.isEmpty()) {
                categoryList.addAll(selectableCategories.getCategories());
            }

            // With no restored selection, the stored favorites are loaded to preselect items;
            // after re-creation the saved selection is applied instead, so unsaved changes are
            // kept.
            if (selectedCategories == null) {
                FavoriteCategoriesProvider.getInstance().load((selectedCategoryList, loadStatus1, exception) -> {
                    adapter.setData(categoryList);
                    adapter.setFavoriteCategories(selectedCategoryList);
                }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER);
            } else {
                adapter.setData(categoryList);
                adapter.setSelectedCategories(selectedCategories);
            }
        }, DataDispatcher.Strategy.DISPATCH_ONLY_LAST_CALL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set as in newInstance; Bundle.getBoolean gives false when the "first"
        // key is absent.
        isFirst = getArguments().getBoolean("first");
        adapter = new SelectFavoriteCategoryAdapter(this);
        if (savedInstanceState != null) {
            // onSaveInstanceState stores an ArrayList under this same key, so the cast matches
            // what was written.
            selectedCategories = (ArrayList<Category>) savedInstanceState.getSerializable("selectedCategories");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_favorite_category_view, container, false);

        // First-run and edit mode use different dimension resources for the size of the selection
        // area.
        int layoutWidth = isFirst ? R.dimen.select_favorite_category_area_first_width
                : R.dimen.select_favorite_category_area_width;
        int layoutHeight = isFirst ? R.dimen.select_favorite_category_area_first_height
                : R.dimen.select_favorite_category_area_height;
        LinearLayout selectCategoryAreaLayout = (LinearLayout) view.findViewById(R.id.select_favorite_category_area);
        selectCategoryAreaLayout.getLayoutParams().width = getResources().getDimensionPixelSize(layoutWidth);
        selectCategoryAreaLayout.getLayoutParams().height = getResources().getDimensionPixelSize(layoutHeight);

        TextView selectFavoriteCategoryTitle =
                (TextView) view.findViewById(R.id.select_favorite_category_title);
        selectFavoriteCategoryTitle.setVisibility(isFirst ? View.VISIBLE : View.GONE);

        MagazineAnalytics.INSTANCE.trackGenreSettingView();
        TextView messageView = (TextView) view.findViewById(R.id.select_favorite_category_message);
        if (isFirst) {
            messageView.setText(getString(R.string.select_favorite_category_message));
        } else {
            messageView.setText(getString(R.string.edit_favorite_category_message));
        }

        TextView noticeView = (TextView) view.findViewById(R.id.select_favorite_category_notice);
        noticeView.setVisibility(isFirst ? View.VISIBLE : View.GONE);

        int space = getResources().getDimensionPixelSize(R.dimen.select_favorite_category_item_space);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.select_favorite_category_recycle);
        // Two columns; the decoration below gets the same span count so its column math matches
        // the layout.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new CategoryItemDecoration(2, space));
        recyclerView.setAdapter(adapter);

        doneButton = (Button) view.findViewById(R.id.select_favorite_category_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // progressDialog is created in onStart, so this relies on the click arriving while
                // the fragment is started.
                progressDialog.show();
                // When only the default is selected, the categories that are not selected are
                // saved instead; onSaveInstanceState makes the same choice.
                final List<Category> selectedCategoryList = adapter.isOnlyDefaultSelected()
                    ? adapter.getUnselectedCategories()
                    : adapter.getSelectedCategories();

                final FavoriteCategories favoriteCategories = new FavoriteCategories();
                for (Category c : selectedCategoryList) {
                    final FavoriteCategory favoriteCategory = new FavoriteCategory(c.getCategoryId(), c.getCategoryName());
                    favoriteCategories.getCategories().add(favoriteCategory);
                }
                // The dialog is hidden on either outcome; the listener is told only when saving
                // reported no error.
                FavoriteCategoriesProvider.getInstance().save(favoriteCategories, (data, loadStatus, e) -> {
                    progressDialog.hide();
                    if (e != null) {
                        UiUtil.getInstance().showRemExceptionOnly(getActivity(), e);
                    } else if (selectCategoryListener != null) {
                        selectCategoryListener.onSelectionDone();
                    }
                });

                // Tracking runs as soon as the save is requested, without waiting for its result.
                ReproHelper.trackFavoriteCategories(ReproHelper.TapFavoriteEvent.TAP_CONFIRM_FAVORITE_CATEGORY, selectedCategoryList);
                ReproHelper.ReproProfiles.setFavoriteCategories(selectedCategoryList);
            }
        });

        // Sets the starting enabled state from the adapter, which may still be empty here; later
        // changes arrive through onSelectionChanged.
        updateDoneButton();

        if (isFirst) {
            ReproHelper.trackScreen(ReproHelper.ScreenEvent.SELECT_FAVORITE_CATEGORY);
        } else {
            ReproHelper.trackScreen(ReproHelper.ScreenEvent.EDIT_FAVORITE_CATEGORY);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into a new ArrayList so the list can be stored with putSerializable.
        final List<Category> selectedCategoryList = adapter.isOnlyDefaultSelected()
                ? adapter.getUnselectedCategories()
                : adapter.getSelectedCategories();
        outState.putSerializable("selectedCategories", new ArrayList<>(selectedCategoryList));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh dialog is made on each start and dismissed in onStop.
        progressDialog = new CustomProgressDialog(getContext());
        progressDialog.setCancelable(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        progressDialog.dismiss();
    }

    private void updateDoneButton() {
        // Done is enabled only when the adapter reports a full selection.
        doneButton.setEnabled(adapter.isSelectionFull());
    }

    /**
     * Adapter callback after each selection change, keeping the Done button in step with it.
     */
    @Override
    public void onSelectionChanged() {
        updateDoneButton();
    }

    /**
     * A Interface for listen the action of categories selection.
     */
    public interface SelectCategoryListener {

        /**
         * Callback method when categories selection done.
         */
        void onSelectionDone();
    }

    /**
     * Register {@link SelectCategoryListener}.
     * @param listener A {@link SelectCategoryListener} implementation.
     */
    public void setSelectCategoryListener(SelectCategoryListener listener) {
        // Only one listener is held; a later call replaces the earlier one, and null turns off the
        // Done notification.
        this.selectCategoryListener = listener;
    }

    /**
     * Spaces grid items: columns after the first get left spacing, the first column gets right
     * spacing when there is more than one column, and every row after the first gets top spacing.
     */
    static class CategoryItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;

        public CategoryItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Example with spanCount 2: position 3 gives column 1 and row 1, so left and top get
            // spacing; position 0 gives column 0 and row 0, so only right gets spacing, leaving 2
            // * spacing between the two columns.
            int column = position % spanCount;
            int row = position / spanCount;
            if (column != 0) {
                outRect.left = spacing;
            } else {
                if (column != spanCount - 1) {
                    outRect.right = spacing;
                }
            }
            if (row != 0) {
                outRect.top = spacing;
            }
        }
    }
}
