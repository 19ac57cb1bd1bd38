package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the menu resources that the kiosk screens name (values/p45.xml).
 */
public final class MenuRes {
    public static final int searchMenu = R.menu.search_menu;

    private MenuRes() {
    }
}
