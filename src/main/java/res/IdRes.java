package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the id resources that the kiosk store screens name (values/p19.xml).
 */
public final class IdRes {
    public static final int cyneza_subscription_item_labels_text = R.id.cyneza_subscription_item_labels_text;
    public static final int cyneza_subscription_item_info_text = R.id.cyneza_subscription_item_info_text;
    public static final int cyneza_subscription_description = R.id.cyneza_subscription_description;
    public static final int cyneza_subscription_title = R.id.cyneza_subscription_title;
    public static final int navigation_item_button = R.id.navigation_item_button;
    public static final int navigation_item_title = R.id.navigation_item_title;
    public static final int fileName = R.id.fileName;
    public static final int fileDate = R.id.fileDate;
    public static final int label = R.id.label;
    public static final int cell_image_container = R.id.cell_image_container;
    public static final int cell_image = R.id.cell_image;

    private IdRes() {
    }
}
