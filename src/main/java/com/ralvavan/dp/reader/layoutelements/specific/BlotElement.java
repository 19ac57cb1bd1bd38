/*
 * Shows a bitmap in a hidden ImageView that becomes visible once its bitmap arrives, and builds a
 * dialog whose two image buttons each send a numbered action and close it, while a tap elsewhere
 * in the dialog only closes it. loadElement creates one BitmapWrapper per image, passing this
 * element as listener, and adds either a background-bitmap wrapper or a tinted background plus a
 * corner-image wrapper, depending on the description's style. onValidBitmap and onInvalidBitmap
 * route each result by wrapper identity. When every wrapper of the current style reports loaded,
 * the load state becomes Loaded. The Dialog object itself is created in a task posted to the
 * handler, so showDialog depends on that task having run.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calmelin.MagazineStyle;
import calmelin.StyledDescription;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.utils.media.BitmapWrapper;

import app.reader.stats.ResourceIds;
import view.utils.Pixels;
import view.utils.ViewUtils;

/**
 * Element that displays a blot. A tap on it opens a dialog with two buttons,
 * each sending its own action and closing the dialog.
 * <p/>
 * Subclasses may act once the blot is shown.
 */
public class BlotElement extends LayoutElement<StyledDescription> implements BitmapWrapper.BitmapWrapperListener {
    /**
     * Created in the task that setupDialog posts to the handler, so it is null until that task
     * runs; the click listeners only read it when a click happens.
     */
    private Dialog dialog;
    /**
     * Full-size content of the dialog; a tap that no button consumes lands here and dismisses the
     * dialog, and in JL style its background is the jlWrapper bitmap.
     */
    private FrameLayout dialogRoot;
    private LinearLayout dialogContainer;
    private ImageView closeView;
    private BitmapWrapper closeWrapper;
    private ImageView replayView;
    private BitmapWrapper replayWrapper;
    /**
     * Created only in JL style; for other styles it stays null, which is why every use sits behind
     * a style check.
     */
    private BitmapWrapper jlWrapper;
    /**
     * Created only in non-JL styles, together with mpjlView; in JL style both stay null.
     */
    private BitmapWrapper mpjlWrapper;
    private ImageView mpjlView;
    private ImageView blotView;
    private BitmapWrapper blotWrapper;

    /**
     * Built once with the element, so getEventWellListener returns the same instance on every call
     * and callers can register and later remove it.
     */
    private BlotEventWellListener eventWellListener = new BlotEventWellListener(this);

    public BlotElement(Context context) {
        super(context);
        // Builds the blot view and the dialog views before any description is set; the parts that
        // depend on the style are added later in loadElement.
        initBlotView();
        setupDialog();
    }

    /**
     * Requires loadElement to have run, since all wrappers are created there. Only the
     * style-specific wrapper for the current style is checked.
     */
    private boolean isAllLoaded() {
        boolean blot = blotWrapper.loaded();
        blot &= closeWrapper.loaded();
        blot &= replayWrapper.loaded();
        if (description.getStyle() == MagazineStyle.JL) {
            blot &= jlWrapper.loaded();
        } else {
            blot &= mpjlWrapper.loaded();
        }
        return blot;
    }

    /**
     * Setup the dialog
     */
    private void setupDialog() {

        dialogRoot = new FrameLayout(getContext());

        dialogContainer = new LinearLayout(getContext());
        // Container fills the dialog root; a LinearLayout is horizontal by default, so the close
        // and replay buttons sit side by side.
        FrameLayout.LayoutParams diagParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        diagParams.gravity = Gravity.CENTER;

        dialogContainer.setLayoutParams(diagParams);

        // One params object is shared by both buttons; WRAP_CONTENT lets each take the size of the
        // bitmap it receives.
        LinearLayout.LayoutParams imageViewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        closeView = new ImageView(getContext());
        closeView.setLayoutParams(imageViewLayout);
        // Close button sends the primary action (-24) and then dismisses the dialog.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPrimaryAction();
                dialog.dismiss();
            }
        });

        replayView = new ImageView(getContext());
        replayView.setLayoutParams(imageViewLayout);
        // Replay button sends the secondary action (-25) and then dismisses the dialog.
        replayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSecondaryAction();
                dialog.dismiss();
            }
        });

        // Taps on the area around the buttons close the dialog without sending any action.
        dialogRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogContainer.addView(closeView);
        dialogContainer.addView(replayView);
        dialogRoot.addView(dialogContainer);

        // Dialog creation is deferred to the handler's queue; requestFeature must come before
        // setContentView, or Android throws.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(getContext());
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets only dialogRoot's own background show.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(dialogRoot);
            }
        });
    }

    /**
     * Setup the layout for the element
     */
    private void initBlotView() {
        blotView = new ImageView(getContext());
        blotView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // FIT_XY stretches the bitmap to whatever size setFactorScale gives the view.
        blotView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Stays hidden until onValidBitmap delivers the blot bitmap and calls showBlot.
        blotView.setVisibility(GONE);
        addView(blotView);
    }

    @Override
    public void destroyElement() {
        // Requires loadElement to have run, since every wrapper destroyed here is created there.
        blotWrapper.destroy();
        closeWrapper.destroy();
        replayWrapper.destroy();
        // Must match the branch taken in loadElement, since only the wrapper for the current
        // style exists.
        if (description.getStyle() == MagazineStyle.JL) {
            jlWrapper.destroy();
        } else {
            mpjlWrapper.destroy();
        }
    }

    @Override
    public LayoutElementEventWellListener<BlotElement> getEventWellListener() {
        return eventWellListener;
    }

    @Override
    public void resetState() {
        // Reloads each wrapper of the current style; the results come back through onValidBitmap
        // or onInvalidBitmap.
        blotWrapper.load();
        closeWrapper.load();
        replayWrapper.load();
        if (description.getStyle() == MagazineStyle.JL) {
            jlWrapper.load();
        } else {
            mpjlWrapper.load();
        }
    }

    public void loadPages() {
    }

    @Override
    public void loadElement() {
        // Each wrapper gets this element as its listener, so every result lands in onValidBitmap
        // or onInvalidBitmap.
        blotWrapper = new BitmapWrapper(getContext(), ResourceIds.blot, this);
        blotWrapper.preload();

        closeWrapper = new BitmapWrapper(getContext(), ResourceIds.closeButton, this);
        closeWrapper.preload();

        replayWrapper = new BitmapWrapper(getContext(), ResourceIds.replayButton, this);
        replayWrapper.preload();

        if (description.getStyle() == MagazineStyle.JL) {
            jlWrapper = new BitmapWrapper(getContext(), ResourceIds.jlBackground, this);
            jlWrapper.preload();
        } else {
            // Non-JL style: the button container gets the dialog background drawable with a colour
            // filter; SRC_ATOP tints only the pixels the drawable already paints.
            Drawable background = getContext().getResources().getDrawable(ResourceIds.dialogBackground);
            background.setColorFilter(0xAAEE0000, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.applyBackground(dialogContainer, background);

            mpjlView = new ImageView(getContext());
            final FrameLayout.LayoutParams mpjlLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The corner image sits at the top-right of the dialog, inset on both edges by 6
            // converted through Pixels.toPixels.
            mpjlLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            mpjlLayoutParams.rightMargin = mpjlLayoutParams.topMargin = Pixels.toPixels(6);
            mpjlView.setLayoutParams(mpjlLayoutParams);

            mpjlWrapper = new BitmapWrapper(getContext(), ResourceIds.mpjlCorner, this);
            mpjlWrapper.preload();

            // Added after dialogContainer, so the FrameLayout draws the corner image above the
            // buttons.
            dialogRoot.addView(mpjlView);
        }

        // The state stays Loading until onValidBitmap finds every needed wrapper loaded.
        setLoadContentState(Status.LoadState.Loading);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void unloadElement() {
        blotWrapper.unload();
        closeWrapper.unload();
        replayWrapper.unload();
        if (description.getStyle() == MagazineStyle.JL) {
            jlWrapper.unload();
        } else {
            mpjlWrapper.unload();
        }
    }

    @Override
    public void onInvalidBitmap(final BitmapWrapper wrapper, Throwable error) {
        // Each branch blanks the matching view; only a BitmapUnloadedException triggers a reload
        // of that wrapper, and other errors leave the view blank.
        if (wrapper == blotWrapper) {
            blotView.setImageResource(android.R.color.transparent);
            if (error instanceof BitmapWrapper.BitmapUnloadedException) {
                blotWrapper.load();
            }
        } else if (wrapper == closeWrapper) {
            closeView.setImageResource(android.R.color.transparent);
            if (error instanceof BitmapWrapper.BitmapUnloadedException) {
                closeWrapper.load();
            }
        } else if (wrapper == replayWrapper) {
            replayView.setImageResource(android.R.color.transparent);
            if (error instanceof BitmapWrapper.BitmapUnloadedException) {
                replayWrapper.load();
            }
        }
        // The style check limits the comparison to the wrapper that exists; in JL style the dialog
        // background is reset to a ColorDrawable of 0, which is fully transparent.
        if (description.getStyle() == MagazineStyle.JL) {
            if (wrapper == jlWrapper) {
                ViewUtils.applyBackground(dialogRoot, new ColorDrawable(0));
                if (error instanceof BitmapWrapper.BitmapUnloadedException) {
                    jlWrapper.load();
                }
            }
        } else {
            if (wrapper == mpjlWrapper) {
                mpjlView.setImageResource(android.R.color.transparent);
                if (error instanceof BitmapWrapper.BitmapUnloadedException) {
                    mpjlWrapper.load();
                }
            }
        }
    }

    @Override
    public void onValidBitmap(final BitmapWrapper wrapper, final Bitmap bitmap) {
        // When the blot bitmap arrives the blot is also made visible through showBlot, which a
        // subclass can extend.
        if (wrapper == blotWrapper) {
            blotView.setImageBitmap(bitmap);
            showBlot();
        } else if (wrapper == closeWrapper) {
            closeView.setImageBitmap(bitmap);
        } else if (wrapper == replayWrapper) {
            replayView.setImageBitmap(bitmap);
        }
        if (description.getStyle() == MagazineStyle.JL) {
            if (wrapper == jlWrapper) {
                ViewUtils.applyBackground(dialogRoot, new BitmapDrawable(getContext().getResources(), bitmap));
            }
        } else {
            if (wrapper == mpjlWrapper) {
                mpjlView.setImageBitmap(bitmap);
            }
        }

        // Runs after every callback, so Loaded is set when the last needed wrapper reports; in JL
        // style, for example, the blot, close, replay and jl wrappers must all be loaded.
        if (isAllLoaded()) {
            setLoadContentState(Status.LoadState.Loaded);
        }
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        // Sizing needs the loaded blot bitmap, so a call made before it arrives only updates the
        // superclass scale.
        if (blotView == null || blotWrapper == null || !blotWrapper.loaded()) {
            return;
        }

        // The size is the bitmap size times the parent scale, truncated to int; for example, a
        // 200x100 bitmap with scale 1.5 gives 300x150.
        blotView.getLayoutParams().width = (int) (blotWrapper.get().getWidth() * getParentScale());
        blotView.getLayoutParams().height = (int) (blotWrapper.get().getHeight() * getParentScale());
    }

    /**
     * Send an AveActionDescription -25
     */
    private void sendSecondaryAction() {
        AveActionDescription action = new AveActionDescription(-25);
        executeAction(action);
    }

    /**
     * Send an AveActionDescription -24
     */
    private void sendPrimaryAction() {
        AveActionDescription action = new AveActionDescription(-24);
        executeAction(action);
    }

    /**
     * Show the dialog
     */
    public void showDialog() {
        // Relies on the dialog having been created by the task posted in setupDialog.
        dialog.show();
    }

    /**
     * Package-private so that subclasses in this package, such as the one built in
     * BlotSublayoutElement, can read the blot bitmap after it loads.
     */
    Bitmap getBlotBitmap() {
        return blotWrapper.get();
    }

    /**
     * Show the blot and make any operation after that (scale for example)
     */
    void showBlot() {
        blotView.setVisibility(VISIBLE);
    }
}
