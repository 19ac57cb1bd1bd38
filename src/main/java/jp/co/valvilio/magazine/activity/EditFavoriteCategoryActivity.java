/*
 * Screen that shows the favorite category selection fragment under a toolbar titled with the
 * favorite category string and an underline.
 */
package jp.co.valvilio.magazine.activity;

import android.os.Bundle;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.SelectFavoriteCategoryFragment;

public class EditFavoriteCategoryActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_favorite_category);

        // Must follow setContentView and precede setToolbarTitle, which uses the views bound here.
        setupToolbar();
        // set title
        String category = getString(R.string.favorite_category);
        setToolbarTitle(category, true);

        // Looked up by tag so that after recreation the restored fragment is reused instead of a
        // second one being added.
        SelectFavoriteCategoryFragment fragment = (SelectFavoriteCategoryFragment) getSupportFragmentManager().findFragmentByTag("EditFavoriteCategoryActivity");
        if (fragment == null) {
            fragment = SelectFavoriteCategoryFragment.newInstance(false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.select_favorite_fragment, fragment, "EditFavoriteCategoryActivity")
                    .commit();
        }

    }
}
