/*
 * Implements a page button that shows a default or a selected image, optionally tinted by a
 * color-overlay image and marked by a highlight or underline annotation. loadElement creates and
 * preloads one BitmapWrapper for each image the ButtonDescription names, and resetState loads
 * them. Each onValidBitmap callback then decides whether the main or the highlight image is shown
 * and recomputes the load state. Images reach the ImageView through setBitmapDrawable as
 * OverlayBitmapDrawable instances, which paint the overlay bitmap over the button image with
 * overlayPaint. Buttons sharing a channel number are tracked in a static map, so activating one
 * deactivates the one registered before it.
 */
package touch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.SizeListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;
import com.ralvavan.dp.reader.model.AnnotationStyles;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.utils.media.BitmapWrapper;

import java.util.Hashtable;

import app.events.DispatchListenersManager;

public class ButtonLayoutElement extends LayoutElement<ButtonDescription> implements BitmapWrapper.BitmapWrapperListener, SizeListener
{

    /**
     * This map is static and shared by every button; it maps a channel number to the button last
     * activated on it, and Hashtable keeps puts and removes synchronized.
     */
    private static Hashtable<Integer, ButtonLayoutElement> instances = new Hashtable<Integer, ButtonLayoutElement>();

    protected static void registerInstance(int hashCode, ButtonLayoutElement instance)
    {
        // A channel of -1 is never tracked.
        if (hashCode == -1) return;
        // Another button already registered on the channel receives setActive(false) before this
        // one takes its place; setActive(false) does not remove that button from the map.
        if (instances.get(hashCode) != null && instances.get(hashCode) != instance) instances.get(hashCode).setActive(false);
        instances.put(hashCode, instance);
    }

    protected static void unregisterInstance(int hashCode, ButtonLayoutElement instance)
    {
        if (hashCode == -1) return;
        // The entry is removed only while it still points to this button, so destroying a button
        // that was replaced keeps the newer one registered.
        if (instances.get(hashCode) != null && instances.get(hashCode) == instance) instances.remove(hashCode);
    }

    /**
     * mainBitmap holds the default image, highlightBitmap the selected image and overlayBitmap the
     * color-overlay image; each stays null when the description lacks that image.
     */
    private BitmapWrapper mainBitmap, highlightBitmap = null, overlayBitmap = null;
    private AnnotationView annotationView;
    private ImageView imageView;
    private ActionTouchListener eventListener = new ActionTouchListener(this);
    /**
     * This paint draws overlayBitmap. loadElement sets its tint, transfer mode and alpha, and
     * onSizeChanged later replaces the tint.
     */
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ButtonLayoutElement(Context c)
    {
        super(c);
        initImageView();
    }

    protected void initImageView()
    {
        imageView = new ImageView(getContext());
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
    }

    private void updateLoadState()
    {
        // The state starts at Loaded and drops to Loading if any existing wrapper has not loaded
        // yet; for example, a loaded main image with a pending overlay gives Loading.
        Status.LoadState state = Status.LoadState.Loaded;
        if (mainBitmap != null && !mainBitmap.loaded()) state = Status.LoadState.Loading;
        if (highlightBitmap != null && !highlightBitmap.loaded()) state = Status.LoadState.Loading;
        if (overlayBitmap != null && !overlayBitmap.loaded()) state = Status.LoadState.Loading;
        setLoadContentState(state);
    }

    public void setActive(boolean active)
    {
        // Activating registers the button on its channel and shows the highlight image, or the
        // main image when there is no highlight wrapper at all. A highlight wrapper that has not
        // loaded yet leaves the current image in place.
        if (active)
        {
            registerInstance(description.getChannel(), this);
            if (highlightBitmap != null)
            {
                if (highlightBitmap.loaded()) setBitmapDrawable(highlightBitmap.get());
            }
            else if (mainBitmap != null)
            {
                if (mainBitmap.loaded()) setBitmapDrawable(mainBitmap.get());
            }
        }
        else
        {
            // Deactivating shows the main image but leaves the channel entry in place.
            if (this.mainBitmap != null)
            {
                if (this.mainBitmap.loaded()) setBitmapDrawable(this.mainBitmap.get());
            }
        }

    }

    public void setColorFilter2(int color, PorterDuff.Mode mode)
    {
        // The filter affects only the drawable shown now; the next setBitmapDrawable installs a
        // new drawable without it. Nothing happens when no drawable is set.
        if (imageView.getDrawable() != null)
        {
            imageView.getDrawable().setColorFilter(color, mode);
            imageView.invalidate();
        }
    }

    public void clearColorFilter()
    {
        if (imageView.getDrawable() != null)
        {
            imageView.getDrawable().setColorFilter(null);
            imageView.invalidate();
        }
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void pauseElement()
    {
        if (mainBitmap != null) mainBitmap.pause();
        if (highlightBitmap != null) highlightBitmap.pause();
        if (overlayBitmap != null) overlayBitmap.pause();
    }

    @Override
    public void onResume()
    {
        if (mainBitmap != null) mainBitmap.resume();
        if (highlightBitmap != null) highlightBitmap.resume();
        if (overlayBitmap != null) overlayBitmap.resume();
    }

    @Override
    public void destroyElement()
    {
        unregisterInstance(description.getChannel(), this);

        if (description.getColorOverlay() != null) DispatchListenersManager.getInstance().unregister(SizeListener.class, this);

        if (mainBitmap != null) mainBitmap.destroy();
        if (highlightBitmap != null) highlightBitmap.destroy();
        if (overlayBitmap != null) overlayBitmap.destroy();
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void resetState()
    {
        // resetState loads the wrappers and starts the annotation hide timer; unloadElement undoes both.
        if (mainBitmap != null) mainBitmap.load();
        if (highlightBitmap != null) highlightBitmap.load();
        if (overlayBitmap != null) overlayBitmap.load();
        
        if (annotationView != null)
        {
            annotationView.scheduleHide();
        }
    }

    @Override
    public void loadElement()
    {
        if (description.getDefaultImage() != null)
        {
            // Wrappers are only created and preloaded here. Images arrive through onValidBitmap,
            // and the state set at the end stays Loading until updateLoadState changes it.
            mainBitmap = new BitmapWrapper(getContext(), description.getDefaultImage().getAbsoluteFilePath(), this);
            mainBitmap.preload();
        }
        if (description.getSelectedImage() != null)
        {
            highlightBitmap = new BitmapWrapper(getContext(), description.getSelectedImage().getAbsoluteFilePath(), this);
            highlightBitmap.preload();
        }
        if (description.getColorOverlay() != null && description.getColorOverlay().getImage() != null)
        {
            // Registration lets onSizeChanged(id, color) recolor the overlay later; destroyElement unregisters it.
            DispatchListenersManager.getInstance().register(SizeListener.class, this);

            // SRC_ATOP tints the overlay image with the description's color while keeping the
            // image's own transparency.
            overlayPaint.setColorFilter(new PorterDuffColorFilter(description.getColorOverlay().getColorValue(), PorterDuff.Mode.SRC_ATOP));
            // The description's mode decides how the tinted overlay blends onto the button image
            // beneath it.
            overlayPaint.setXfermode(new PorterDuffXfermode(description.getColorOverlay().getMode()));
            // An alpha of 160 out of 255 draws the overlay at about 63 percent opacity.
            overlayPaint.setAlpha(160);

            overlayBitmap = new BitmapWrapper(getContext(), description.getColorOverlay().getImage().getAbsoluteFilePath(), this);
            overlayBitmap.preload();
        }
        
        if (description.isNeedHighlight())
        {
            annotationView = new AnnotationView(getContext());
            FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            annotationView.setLayoutParams(imageLayoutParams);
            
            // addView is deferred through handler, as setBitmapDrawable does for image changes, so
            // the annotation is added when handler runs the task rather than inside loadElement.
            handler.post(new Runnable() {
                
                @Override
                public void run()
                {
                    addView(annotationView);
                }
            });
        }

        setLoadContentState(Status.LoadState.Loading);
    }

    @Override
    public void unloadElement()
    {
        if (mainBitmap != null) mainBitmap.unload();
        if (highlightBitmap != null) highlightBitmap.unload();
        if (overlayBitmap != null) overlayBitmap.unload();
        
        if (annotationView != null)
        {
            annotationView.clearHide();
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return eventListener;
    }

    @Override
    public void onSizeChanged(int id, int color)
    {
        // Only color changes for this overlay's id apply; the transfer mode and alpha stay as set
        // in loadElement.
        if (id == description.getColorOverlay().getColorAlpha())
        {
            // A new filter object replaces the old one, and invalidating the ImageView redraws its
            // drawable, which paints with overlayPaint.
            overlayPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            imageView.invalidate();
        }
    }

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap)
    {
        // Without an overlay, the image appears as soon as the relevant bitmap arrives: highlight
        // when description.isInitialySelected() is true, main otherwise.
        if (overlayBitmap == null)
        {
            if (description.isInitialySelected() && wrapper == highlightBitmap) setActive(true);
            else if (!description.isInitialySelected() && wrapper == mainBitmap) setActive(false);
        }
        else if (overlayBitmap.loaded())
        {
            // Only show the image once the overlay is available as well
            if (description.isInitialySelected() && highlightBitmap.loaded()) setActive(true);
            else if (!description.isInitialySelected() && mainBitmap != null && mainBitmap.loaded()) setActive(false);
        }
        // This runs after every valid bitmap, so the state reaches Loaded only once the last
        // existing wrapper has reported.
        updateLoadState();
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e)
    {
        // Any failed wrapper blanks the image, whichever one failed, and the load state is not
        // updated here.
        imageView.setImageResource(android.R.color.transparent);
    }

    protected void setBitmapDrawable(final Bitmap bitmap)
    {
        // Each call builds a fresh OverlayBitmapDrawable, so the overlay is drawn over whichever
        // image is shown; the swap happens when handler processes the task.
        handler.post(new Runnable() {

            @Override
            public void run()
            {
                imageView.setImageDrawable(new OverlayBitmapDrawable(getResources(), bitmap));
            }
        });

    }

    private class OverlayBitmapDrawable extends BitmapDrawable
    {
        /**
         * Overlay placement is cached in drawBounds and recomputed only after a bounds change.
         */
        private boolean needsGravityUpdate = true;
        private Rect drawBounds = new Rect();

        public OverlayBitmapDrawable(Resources res, Bitmap bitmap)
        {
            super(res, bitmap);
        }

        @Override
        public void draw(Canvas canvas)
        {
            // A recycled bitmap is skipped, but the overlay is still drawn.
            if (this.getBitmap().isRecycled() == false)
            {
                super.draw(canvas);
            }

            if (overlayBitmap != null)
            {
                // Until overlayBitmap loads, the button image is drawn without its overlay.
                if (overlayBitmap.loaded())
                {

                    if (needsGravityUpdate == true)
                    {
                        // place the overlay inside the drawable bounds according to the gravity
                        this.copyBounds(drawBounds);
                        // With BitmapDrawable's default FILL gravity this stretches the overlay
                        // over the whole bounds, while a gravity such as CENTER keeps the overlay
                        // at its pixel size.
                        Gravity.apply(this.getGravity(), overlayBitmap.get().getWidth(), overlayBitmap.get().getHeight(), this.getBounds(), drawBounds);
                        needsGravityUpdate = false;
                    }

                    // A null source rectangle draws the whole overlay bitmap, scaled into
                    // drawBounds.
                    canvas.drawBitmap(overlayBitmap.get(), null, drawBounds, overlayPaint);
                }
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds)
        {
            super.onBoundsChange(bounds);
            
            needsGravityUpdate = true;
        }
    }

    @SuppressLint("NewApi")
    private class AnnotationView extends View
    {
        AnnotationStyles annotation;
        private HighlightShapeDrawable highlightDrawable;
        
        public AnnotationView(Context context)
        {
            super(context);
            
            // The style comes from the page's section. With no styles, or with a type other than
            // HIGHLIGHT or UNDERLINE, highlightDrawable stays null and nothing extra is drawn.
            annotation = description.getPage().getSectionModel().getAnnotationStyles();
            if (annotation != null)
            {
                if (annotation.getCurrentType().equals(AnnotationStyles.AnnotationType.HIGHLIGHT))
                {
                    HighlightStyle style = annotation.getStyle(AnnotationStyles.AnnotationType.HIGHLIGHT);
                    if (style != null)
                    {
                        highlightDrawable = new HighlightShapeDrawable(new RectShape());
                        // The color must be set before setFillAlpha, since Paint.setColor also
                        // replaces the alpha channel.
                        highlightDrawable.setFillColor(style.getNormalColor());
                        highlightDrawable.setFillAlpha(style.getAlpha());
                        highlightDrawable.setStrokeColor(style.getSelectedColor());
                        highlightDrawable.setStrokeThickness(style.getLineWidth());
                        // Adding 0.5 before the int cast rounds a non-negative offset to the
                        // nearest pixel; for example, 2.5 gives 3 and 2.4 gives 2.
                        int offset = (int)(style.getOffset() + 0.5);

                        highlightDrawable.setPadding(new Rect(offset, offset, offset, offset));
                    }
                }
                else if (annotation.getCurrentType().equals(AnnotationStyles.AnnotationType.UNDERLINE))
                {
                    HighlightStyle style = annotation.getStyle(AnnotationStyles.AnnotationType.UNDERLINE);
                    if (style != null)
                    {
                        highlightDrawable = new HighlightShapeDrawable(new RectShape());
                        // A fill alpha of 0 makes the fill invisible, so only the stroke is drawn
                        // as the underline.
                        highlightDrawable.setFillAlpha(0);
                        highlightDrawable.setStrokeColor(style.getSelectedColor());
                        highlightDrawable.setStrokeThickness(style.getLineWidth());
                        int offset = (int)(style.getOffset() + 0.5);

                        highlightDrawable.setPadding(new Rect(offset, offset, offset, offset));
                    }
                }
            }
            
            setWillNotDraw(false);
        }
        
        public void scheduleHide()
        {
            // When annotation.isEnabled() is true the view is never hidden. Otherwise it fades after
            // annotation.getThickness() seconds, for example 3 gives 3000 ms.
            if (annotation != null && annotation.isEnabled() == false)
            {
                handler.postDelayed(hideRunnable, annotation.getThickness() * 1000);
            }
        }
        
        public void clearHide()
        {
            // Cancels a pending fade and makes the view fully opaque again; like scheduleHide, it
            // does nothing when annotation is null or enabled.
            if (annotation != null && annotation.isEnabled() == false)
            {
                handler.removeCallbacks(hideRunnable);
                setAlpha(1);
            }
        }
        
        @Override
        public void draw(Canvas canvas)
        {
            super.draw(canvas);
            
            if (highlightDrawable != null)
            {
                highlightDrawable.draw(canvas);
            }
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            
            if (annotation != null && highlightDrawable != null)
            {
                if (annotation.getCurrentType().equals(AnnotationStyles.AnnotationType.HIGHLIGHT))
                {
                    // A highlight covers the whole view, while any other type gets a strip along
                    // the bottom edge; for example, height 100 and line width 2 give bounds from y
                    // 98 to 100.
                    highlightDrawable.setBounds(0, 0, getWidth(), getHeight());
                }
                else
                {
                    HighlightStyle style = annotation.getStyle(AnnotationStyles.AnnotationType.UNDERLINE);
                    highlightDrawable.setBounds(0, getHeight() - style.getLineWidth(), getWidth(), getHeight());
                }
            }
        }
        
        private Runnable hideRunnable = new Runnable() {
            
            @Override
            public void run()
            {
                // The fade runs over 500 ms, and clearHide restores alpha 1.
                animate().alpha(0).setDuration(500);
            }
        };

    }

    public class HighlightShapeDrawable extends ShapeDrawable
    {
        /**
         * fillPaint is the ShapeDrawable's own paint, the one passed to onDraw; strokePaint starts
         * as a copy of it, turned into a 1 px black outline.
         */
        Paint fillPaint = getPaint();
        Paint strokePaint;

        public HighlightShapeDrawable(Shape aShape)
        {
            super(aShape);

            strokePaint = new Paint(fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            strokePaint.setARGB(255, 0, 0, 0);
            
            // ShapeDrawable has no setWillNotDraw, so this call goes to the enclosing
            // ButtonLayoutElement.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint)
        {
                // The fill is drawn first and the stroke over it, so the outline stays visible on
                // top.
                shape.draw(canvas, paint);
                shape.draw(canvas, strokePaint);
        }

        public void setFillAlpha(float pAlpha)
        {
            // Alpha is taken as a fraction from 0 to 1 and rounded to the 0 to 255 range; for
            // example, 0.5 gives 127.5 + 0.5 = 128.
            fillPaint.setAlpha((int) (pAlpha * 255 + 0.5f));
        }

        public void setFillColor(int pColor)
        {
            fillPaint.setColor(pColor);
        }

        public void setStrokeColor(int pColor)
        {
            strokePaint.setColor(pColor);
        }

        public void setStrokeThickness(int pStrokeThickness)
        {
            strokePaint.setStrokeWidth(pStrokeThickness);
        }
    }
}
