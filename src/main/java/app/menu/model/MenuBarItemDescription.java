package app.menu.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.Collection;

import app.reader.stats.ResourceIds;
import app.reader.stats.StringRes;

/**
 * Describes one menu bar entry. The int type selects the default title, the title icon and the
 * item icon.
 */
public class MenuBarItemDescription {

    private String identifier;
    private String title;
    private String subtitle;
    private String iconPath;
    /**
     * Starts empty with capacity 1; addAction and addActions append to this same collection, and
     * getActions returns it without copying.
     */
    private Collection<AveActionDescription> actions = new ArrayList<AveActionDescription>(1);
    private int type = 0;
    private int color = Color.LTGRAY;
    private MenuBarTheme menuBar = null;
    private String selectedImage;
    private String backgroundName;
    private String customIcon;

    /**
     * Stays -1 here, so getIconRes always falls through to the type-based switch.
     */
    private int cachedIconRes = -1;

    /**
     * Add an action to the list of AveActions.
     *
     * @param action added.
     */
    public void addAction(AveActionDescription action) {
        actions.add(action);
    }

    /**
     * Add a list of actions to the list of AveActions
     *
     * @param actions added.
     */
    public void addActions(Collection<AveActionDescription> actions) {
        this.actions.addAll(actions);
    }

    /**
     * Get the list of AveActions.
     *
     * @return the list of AveActions.
     */
    public Collection<AveActionDescription> getActions() {
        return actions;
    }

    /**
     * Get the icon path
     *
     * @return The icon path.
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * Fixed at 0; together with getProgress it bounds a progress range.
     */
    public int getMinProgress() {
        return 0;
    }

    /**
     * Get the identifier of the item.
     *
     * @return the identifier of the item.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Always 0 here, so getState always reports 2 (in progress).
     */
    public int getProgress() {
        return 0;
    }

    /**
     * Get the subTitle of the item.
     *
     * @return the subTitle of the item.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Get the selection color
     *
     * @return the selection color
     */
    public int getColor() {
        return color;
    }

    /**
     * Get the title of the item.
     *
     * @return the title of the item.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the title of the item (with default value if title empty).
     *
     * @param context The context in which the method is called.
     * @return the title of the item (with default value if title empty).
     */
    public String getDisplayTitle(Context context) {
        // A null or empty title both fall back to the type-based default title.
        return TextUtils.isEmpty(title) ? getDefaultTitle(context) : title;
    }

    /**
     * Get the default title of the item, depending on its item type.
     *
     * @param context The context in which the method is called.
     * @return the default item type title, or an empty string.
     */
    public String getDefaultTitle(Context context) {
        // Type 9 and unknown types return the empty string; unknown types are also logged at debug
        // level.
        String itemTitle = "";
        switch (type) {
            case -1338:
                itemTitle = context.getString(StringRes.title_last);
                break;
            case -1337:
                // This literal and "Action" below are not localized, unlike the other titles.
                itemTitle = "Debug";
                break;
            case 1:
                itemTitle = context.getString(StringRes.title_continue_reading);
                break;
            case 2:
                itemTitle = context.getString(StringRes.title_download);
                break;
            case 3:
                itemTitle = context.getString(StringRes.title_favorites);
                break;
            case 4:
                itemTitle = context.getString(StringRes.title_my_books);
                break;
            case 5:
                itemTitle = context.getString(StringRes.title_library);
                break;
            case 6:
                itemTitle = context.getString(StringRes.title_latest);
                break;
            case 7:
                itemTitle = context.getString(StringRes.title_store);
                break;
            case 9:
                break;
            case 10:
                itemTitle = "Action";
                break;
            case 11:
                itemTitle = context.getString(StringRes.title_library_all);
                break;
            case 12:
                itemTitle = context.getString(StringRes.title_home);
                break;
            case 13:
                itemTitle = context.getString(StringRes.title_category);
                break;
            case 16:
                itemTitle = context.getString(StringRes.title_help);
                break;
            case 19:
                itemTitle = context.getString(StringRes.title_toc);
                break;
            case 20:
                itemTitle = context.getString(StringRes.title_share);
                break;
            case 22:
                itemTitle = context.getString(StringRes.title_wishlist);
                break;
            case 23:
                itemTitle = context.getString(StringRes.title_private_shelves);
                break;
            case 24:
                itemTitle = context.getString(StringRes.title_search);
                break;
            case 29:
                itemTitle = context.getString(StringRes.title_settings);
                break;
            case 30:
                itemTitle = context.getString(StringRes.title_more);
                break;
            default:
                Log.d("MenuBarItemDescription", "Requesting a default title for an unknown item type: " + type);
                break;
        }

        return itemTitle;
    }

    /**
     * Get the title icon resource id, depending on the item type.
     *
     * @return the title icon resource id, or -1 if there is none.
     */
    public int getTitleRes() {
        // Types -1338 and 16 share one icon; every type not listed, including 0, returns -1.
        switch (type) {
            case -1338:
            case 16:
                return ResourceIds.ic_title_last;

            case 1:
                return ResourceIds.ic_title_continue_reading;

            case 2:
                return ResourceIds.ic_title_download;

            case 3:
                return ResourceIds.ic_title_favorites;

            case 29:
                return ResourceIds.ic_settings;

            case 30:
                return ResourceIds.ic_share;

            default:
                return -1;
        }
    }

    /**
     * Get the icon resource id, depending on the item type.
     *
     * @return the icon resource id, or -1 if there is none.
     */
    public int getIconRes() {
        // A cached value other than -1 wins over the type mapping.
        if (cachedIconRes != -1) return cachedIconRes;

        switch (type) {
            // Several types reuse one resource: 4 and 14, 6 and 22, 5 and 23, 20 and 30.
            case 2:
                return ResourceIds.ic_download;

            case 3:
                return ResourceIds.ic_favorites;

            case 4:
                return ResourceIds.ic_my_books;

            case 5:
                return ResourceIds.ic_library;

            case 6:
                return ResourceIds.ic_latest;

            case 7:
                return ResourceIds.ic_store;

            case 11:
                return ResourceIds.ic_library_all;

            case 12:
                return ResourceIds.ic_home;

            case 13:
                return ResourceIds.ic_category;

            case 14:
                return ResourceIds.ic_my_books;

            case 16:
                return ResourceIds.ic_help;

            case 19:
                return ResourceIds.ic_toc;

            case 20:
                return ResourceIds.ic_share;

            case 22:
                return ResourceIds.ic_latest;

            case 23:
                return ResourceIds.ic_library;

            case 24:
                return ResourceIds.ic_search;

            case 29:
                return ResourceIds.ic_settings;

            case 30:
                return ResourceIds.ic_share;

            default:
                return -1;
        }
    }

    /**
     * Returns 2 while in progress, 1 when an icon is available, 0 otherwise.
     */
    public int getState() {
        // The progress check comes first, so state 1 needs progress of at least 100 and an icon
        // other than -1.
        int state = 0;

        if (getProgress() < 100) {
            state = 2;
        } else if (getIconRes() != -1) {
            state = 1;
        }

        return state;
    }

    /**
     * Returns the type of the item.
     */
    public int getType() {
        return type;
    }

    /**
     * Set The icon path
     *
     * @param iconPath The icon path
     */
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Set the identifier of the item.
     *
     * @param identifier The identifier of the item.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Set the subTitle of the item.
     *
     * @param subtitle The subTitle of the item.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTheme(MenuBarTheme menuBar) {
        this.menuBar = menuBar;
    }

    /**
     * Set the color attribute of the item.
     *
     * @param color The color attribute of the item.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Set the title of the item.
     *
     * @param title The title of the item.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the type of the item.
     *
     * @param type The type of the item.
     */
    public void setType(int type) {
        this.type = type;
    }

    // Read from gui.xml's item tag.
    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    /** Nothing sets one: the icon path then serves. */
    public String getCustomIcon() {
        return customIcon;
    }
}
