/*
 * Menu resource ids: two literal constants and two aliases of the generated note_menu and
 * annotation_list ids.
 */
package app.reader.stats;

public final class MenuIds {
    public static final int MENU_1 = 2131689480;
    public static final int MENU_2 = 2131689481;
    public static final int noteMenu = jp.co.valvilio.magazine.R.menu.note_menu;
    public static final int annotationList = jp.co.valvilio.magazine.R.menu.annotation_list;
}
