/*
 * Builds a transparent 40dp button bar with quit on the left and gallery, full-screen and details
 * buttons on the right. The constructor's mode picks which right-hand button is dimmed and left
 * without click or press handling, while quit is always clickable. Icons load through bitmap
 * wrappers that report back to this view, which matches each wrapper by reference to fill the
 * right button. Clicks are routed by each button's tag to the navigation listener, so setListener
 * must be called before any button is pressed.
 */
package kiosk.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.gallery.GalleryDescription;
import app.gallery.ImageGallery;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener;
import com.ralvavan.utils.media.BitmapWrapper;
import view.utils.Pixels;

/**
 *         A view for navigating the gallery view
 *         In each mode the button of the current mode is dimmed and inactive
 */

public class NavigationBarView extends FrameLayout implements BitmapWrapper.BitmapWrapperListener {

    private ImageView galleryView;
    private ImageView fullScreenView;
    private ImageView quitView;
    private ImageView detailsView;


    private GalleryNavigationBarListener navigationListener;
    /**
     * Set once by the constructor; buildLayout and setupClickListeners both read it, so the dimmed
     * button and the unwired button are always the same one.
     */
    private int mode = 0;

    private BitmapWrapper quitIcon;
    private BitmapWrapper galleryIcon;
    private BitmapWrapper fullScreenIcon;
    private BitmapWrapper detailsIcon;

    private GalleryDescription config;

    /**
     * Shared by the active right-hand buttons for press feedback: pressing tints the icon light
     * gray by multiplication, and lifting clears the tint.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) view).setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) view).setColorFilter(null);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // reaches ButtonClickListener.
            return false;
        }
    };

    // mode 0 : gallery
    // mode 1 : full screen
    // mode 2 : details

    public NavigationBarView(Context context, ImageGallery dataSource, int mode) {
        super(context);
        this.config = dataSource.getGalleryDescription();
        this.mode = mode;
        // buildLayout must run before setupClickListeners, because it creates the ImageViews the
        // listeners are attached to; it also reads the icon paths from config set just above.
        buildLayout();
        setupClickListeners();
    }

    private void setupClickListeners() {
        // Each other button is skipped when it matches the current mode; in mode 1, details and
        // gallery are wired and full screen is not.
        quitView.setOnClickListener(new ButtonClickListener());
        if (mode != 2) {
            detailsView.setOnClickListener(new ButtonClickListener());
            detailsView.setOnTouchListener(touchListener);
        }
        if (mode != 1) {
            fullScreenView.setOnClickListener(new ButtonClickListener());
            fullScreenView.setOnTouchListener(touchListener);
        }
        if (mode != 0) {
            galleryView.setOnClickListener(new ButtonClickListener());
            galleryView.setOnTouchListener(touchListener);
        }


    }

    private BitmapWrapper loadIcon(String path) {
        // Passing this makes the wrapper report its result to onValidBitmap or onInvalidBitmap;
        // the size cap is set before load is called.
        BitmapWrapper icon = new BitmapWrapper(getContext(), path, this);
        icon.setMaxSize(128);
        icon.load();
        return icon;
    }

    public void buildLayout() {

        LinearLayout leftButtons = new LinearLayout(this.getContext());
        LinearLayout rightButtons = new LinearLayout(this.getContext());


        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.toPixels(40)));
        leftButtons.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The left row wraps its content while the right row fills the width; with right gravity
        // set below, the three right buttons sit at the far edge and quit stays at the left.
        rightButtons.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.setBackgroundColor(Color.TRANSPARENT);
        leftButtons.setBackgroundColor(Color.TRANSPARENT);
        rightButtons.setBackgroundColor(Color.TRANSPARENT);

        quitView = new ImageView(getContext());
        galleryView = new ImageView(getContext());
        fullScreenView = new ImageView(getContext());
        detailsView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Pixels.toPixels(40), Pixels.toPixels(40));
        quitView.setLayoutParams(layoutParams);
        quitView.setBackgroundColor(Color.TRANSPARENT);
        galleryView.setLayoutParams(layoutParams);
        galleryView.setBackgroundColor(Color.TRANSPARENT);
        fullScreenView.setLayoutParams(layoutParams);
        fullScreenView.setBackgroundColor(Color.TRANSPARENT);
        detailsView.setLayoutParams(layoutParams);
        detailsView.setBackgroundColor(Color.TRANSPARENT);

        // These tags are the only link from a button to its action in ButtonClickListener.
        quitView.setTag(NavigationAction.QUIT);
        galleryView.setTag(NavigationAction.OPEN_GALLERY);
        fullScreenView.setTag(NavigationAction.OPEN_FULL_SCREEN);
        detailsView.setTag(NavigationAction.OPEN_DETAILS);


        quitIcon = loadIcon(config.getImageQuitButton());
        detailsIcon = loadIcon(config.getImageDetailButton());
        fullScreenIcon = loadIcon(config.getFullScreenButtonImage());
        galleryIcon = loadIcon(config.getImageGalleryButton());

        int padding = Pixels.toPixels(5);
        quitView.setPadding(padding, padding, 0, padding);
        // Details, the last button on the right, also keeps right padding so its icon is inset
        // from the bar's edge; the others have none on that side.
        detailsView.setPadding(padding, padding, padding, padding);

        fullScreenView.setPadding(padding, padding, 0, padding);

        galleryView.setPadding(padding, padding, 0, padding);


        setForegroundGravity(Gravity.LEFT);
        leftButtons.setGravity(Gravity.LEFT);
        rightButtons.setGravity(Gravity.RIGHT);
        leftButtons.addView(quitView);
        rightButtons.addView(galleryView);
        rightButtons.addView(fullScreenView);
        rightButtons.addView(detailsView);

        // Dims the current mode's button with a gray multiply tint; a mode outside 0 to 2 makes
        // getButton return null, and this call then throws.
        getButton(mode).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        if (mode == 1) {
            // Only full-screen mode gets a translucent black backing, alpha 50 of 255, behind the
            // otherwise transparent bar.
            this.setBackgroundColor(Color.argb(50, 0, 0, 0));
        }
        this.addView(leftButtons);
        this.addView(rightButtons);

    }

    public ImageView getButton(int mode) {

        switch (this.mode) {
            case 0:
                return galleryView;
            case 1:
                return fullScreenView;
            case 2:
                return detailsView;
        }

        return null;
    }


    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable t) {

        // A failed or unloaded icon leaves its button showing a transparent image; each wrapper is
        // a distinct object, so it matches at most one of these checks.
        if (wrapper == quitIcon) {
            this.quitView.setImageResource(android.R.color.transparent);
        }
        if (wrapper == detailsIcon) {
            this.detailsView.setImageResource(android.R.color.transparent);
        }
        if (wrapper == fullScreenIcon) {
            this.fullScreenView.setImageResource(android.R.color.transparent);
        }
        if (wrapper == galleryIcon) {
            this.galleryView.setImageResource(android.R.color.transparent);
        }
        // Unload exceptions stay silent; every other failure has its stack trace printed.
        if (!(t instanceof BitmapWrapper.BitmapUnloadedException))
            t.printStackTrace();
    }

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap b) {
        // Matched by reference to the wrapper created in buildLayout, so only the button whose
        // icon finished loading receives the bitmap.
        if (wrapper == quitIcon) {
            this.quitView.setImageBitmap(b);
        }
        if (wrapper == detailsIcon) {
            this.detailsView.setImageBitmap(b);
        }
        if (wrapper == fullScreenIcon) {
            this.fullScreenView.setImageBitmap(b);
        }
        if (wrapper == galleryIcon) {
            this.galleryView.setImageBitmap(b);
        }
    }

    public void setListener(GalleryNavigationBarListener listener) {
        this.navigationListener = listener;
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The action comes from the tag set in buildLayout; the gallery button maps to
            // onNavigationCleared.
            switch ((NavigationAction) v.getTag()) {
                case QUIT:
                    navigationListener.onClose();
                    break;
                case OPEN_DETAILS:
                    navigationListener.onDetailClick();
                    break;
                case OPEN_FULL_SCREEN:
                    navigationListener.onFullScreenClick();
                    break;
                case OPEN_GALLERY:
                    navigationListener.onNavigationCleared();
                    break;
                default:
                    break;
            }

        }

    }

    enum NavigationAction {
        QUIT,
        OPEN_GALLERY,
        OPEN_FULL_SCREEN,
        OPEN_DETAILS
    }
}
