/*
 * Loads the player's bitmaps and icons once and holds them in public fields that callers read
 * directly. The first getInstance call builds the single instance: it reads the screen density,
 * picks one of five density buckets for the arrows and icons, then loads the density-independent
 * page images. Every resource comes from a classpath-style path through ResourceUtils, with this
 * class passed alongside. Icon files are shared by the three highest buckets through
 * loadMenuIcons.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralvavan.utils.ResourceUtils;

public class PlayerResources {
    /**
     * Created on the first getInstance call and kept for the life of the class; nothing shown
     * clears it.
     */
    private static PlayerResources instance = null;

    // Pages
    public Bitmap zoneBitmap;
    /**
     * Holds the shadowed copy built from the loaded file, not the file's bitmap itself.
     */
    public Bitmap noThumbBitmap;
    public Bitmap rightArrowBitmap;
    public Bitmap leftArrowBitmap;

    public Bitmap infoBackgroundBitmap;
    /**
     * Tiled in both directions so it fills any view size.
     */
    public BitmapDrawable pagesBackground;

    // Icons
    public Drawable backPlayerMenuIcon;
    public Drawable instructionsMenuIcon;
    public Drawable settingsMenuIcon;
    public Drawable pagesMenuIcon;
    public Drawable instructionsDialogIcon;
    public Drawable settingsDialogIcon;

    private PlayerResources(Context context) {
        loadResources(context, this.getClass());
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. Only the context
     * of the first call is used; later contexts are ignored once the instance exists.
     */
    public static synchronized PlayerResources getInstance(Context context) {
        if (PlayerResources.instance == null) {
            PlayerResources.instance = new PlayerResources(context);
        }

        return PlayerResources.instance;
    }

    @SuppressWarnings("rawtypes")
    private void loadResources(Context context, Class aClass) {
        DisplayMetrics dm = new DisplayMetrics();
        // The cast requires the context to be an Activity; any other Context type throws
        // ClassCastException here.
        WindowManager windowManager = ((Activity)context).getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Buckets by densityDpi: up to 120 is ldpi, 121 to 160 mdpi, 161 to 240 hdpi, 241 to 320
        // xhdpi, above 320 xxhdpi. For example 213 falls in the third branch and loads the hdpi
        // arrows. Every int lands in exactly one branch.
        int density = dm.densityDpi;

        if( density <= 120) {
            loadLdpiResources(context, aClass);
        }
        else if( density  > 120 && density <= 160 ) {
            loadMdpiResources(context, aClass);
        }
        else if( density  > 160 && density <= 240 ) {
            loadHdpiResources(context, aClass);
        }
        else if( density  > 240 && density <= 320 ) {
            loadXhdpiResources(context, aClass);
        }
        else if( density  > 320 ) {
            loadXxhdpiResources(context, aClass);
        }
        // Pages
        zoneBitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_zone_lecture_2.png");
        // The raw file is kept only long enough to be copied into the shadowed bitmap.
        Bitmap bitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_no_thumb.png");
        noThumbBitmap = BitmapShadower.addShadow(bitmap, 8, Color.argb(128, 0, 0, 0));
        // Recycling must follow addShadow, which has already drawn the source into a new bitmap;
        // the shadowed copy stays usable.
        bitmap.recycle();

        infoBackgroundBitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_info_background.png");
        // Passing the app resources lets the drawable take the display density when scaling the
        // tile.
        pagesBackground = new BitmapDrawable(context.getResources(), ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_background_pages.png"));
        pagesBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    @SuppressWarnings("rawtypes")
    private void loadHdpiResources(Context context, Class aClass){
        // Shares the menu and dialog icon files with xhdpi and xxhdpi; only the arrow files are
        // specific to this bucket.
        loadMenuIcons(context, aClass);

        rightArrowBitmap = ResourceUtils.getBitmap(context,aClass,"com/ralvavan/playerscreen/ressources/af_rarrow_hdpi.png");
        leftArrowBitmap = ResourceUtils.getBitmap(context,aClass,"com/ralvavan/playerscreen/ressources/af_larrow_hdpi.png");
    }

    @SuppressWarnings("rawtypes")
    private void loadLdpiResources(Context context, Class aClass) {
        // The lowest bucket loads the _36 menu and _24 dialog icon files, unlike the shared set
        // used from hdpi up.
        instructionsMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_instructions_36.png", 0);
        settingsMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_settings_36.png", 0);
        pagesMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_pages_36.png", 0);
        backPlayerMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_36.png", 0);

        instructionsDialogIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_24.png", 0);
        settingsDialogIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_dialog_settings_24.png", 0);

        rightArrowBitmap = ResourceUtils.getBitmap(context,aClass, "com/ralvavan/playerscreen/ressources/af_rarrow_ldpi.png");
        leftArrowBitmap = ResourceUtils.getBitmap(context,aClass, "com/ralvavan/playerscreen/ressources/af_larrow_ldpi.png");
    }

    @SuppressWarnings("rawtypes")
    private void loadMdpiResources(Context context, Class aClass) {
        // Loads the _48 menu and _32 dialog icon files, again distinct from the shared set.
        instructionsMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_instructions_48.png", 0);
        settingsMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_settings_48.png", 0);
        pagesMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_pages_48.png", 0);
        backPlayerMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_48.png", 0);

        instructionsDialogIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_32.png", 0);
        settingsDialogIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_dialog_settings_32.png", 0);

        rightArrowBitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_rarrow_mdpi.png");
        leftArrowBitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_larrow_mdpi.png");
    }

    @SuppressWarnings("rawtypes")
    private void loadXhdpiResources(Context context, Class aClass){
        loadMenuIcons(context, aClass);

        rightArrowBitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_rarrow_xhdpi.png");
        leftArrowBitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_larrow_xhdpi.png");
    }

    @SuppressWarnings("rawtypes")
    private void loadXxhdpiResources(Context context, Class aClass){
        loadMenuIcons(context, aClass);

        rightArrowBitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_rarrow_xxhdpi.png");
        leftArrowBitmap = ResourceUtils.getBitmap(context, aClass, "com/ralvavan/playerscreen/ressources/af_larrow_xxhdpi.png");
    }

    @SuppressWarnings("rawtypes")
    private void loadMenuIcons(Context context, Class aClass){
        // Used by the hdpi, xhdpi and xxhdpi loaders, so changing a file here changes all three
        // buckets.
        instructionsMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_instructions_72.png", 0);
        settingsMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_settings_72.png", 0);
        pagesMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_pages_72.png", 0);
        backPlayerMenuIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_72.png", 0);

        instructionsDialogIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_48.png", 0);
        settingsDialogIcon = ResourceUtils.getDrawable(context, aClass, "com/ralvavan/playerscreen/ressources/ic_dialog_settings_48.png", 0);
    }
}
