package jp.co.valvilio.magazine.navigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import jp.co.valvilio.magazine.R;

/**
 * The parts of the home screen's drawer that every drawer menu shares: the rows that show the
 * signed-in user's name are labels, not entries.
 */
public class NavigationHelper {

    private static final NavigationHelper instance = new NavigationHelper();

    public static NavigationHelper getInstance() {
        return instance;
    }

    public void applyTo(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        for (int id : new int[]{R.id.menu_account_name, R.id.menu_login_name}) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setEnabled(false);
            }
        }
    }

    /**
     * For the entries that the screen's own listener leaves: none opens anything, so the item is
     * not shown as selected.
     */
    public boolean handleSelection(Activity activity, MenuItem item) {
        return false;
    }
}
