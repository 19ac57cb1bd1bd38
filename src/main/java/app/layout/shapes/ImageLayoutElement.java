/*
 * Shows a rendered bitmap as a layout element. loadElement posts a task on this element's handler;
 * that task reads the description's translation, sizes the render from the element's rect scaled
 * by the container's current scale, and asks the snapshot renderer to render that content with a
 * default text style. The renderer's listener, registered once in init, puts each resulting bitmap
 * into the single child ImageView. The other lifecycle hooks do nothing, so the image is rendered
 * again only when loadElement runs again.
 */
package app.layout.shapes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRects;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.BubbleDescription;
import com.ralvavan.utils.SafeHandler;

import app.webview.SnapshotRenderer;

public class ImageLayoutElement extends LayoutElement<BubbleDescription> {

    // -------------------------------------------------------------------------------------------
    // DATA
    // -------------------------------------------------------------------------------------------

    private SnapshotRenderer imageLoader;

    /**
     * The only child view, added in init; it is replaced with every bitmap the renderer delivers.
     */
    private ImageView imageView;

    /**
     * Image updates are posted through this handler instead of running inside loadElement.
     */
    private Handler handler;

    private float textSize;

    public ImageLayoutElement(Context context) {
        super(context);
        handler = SafeHandler.getInstance().createHandler();
        // init must run in the constructor because loadImage uses both imageLoader and imageView,
        // which are created only there.
        init(context);
    }

    /**
     * Always returns true; with no description or no translation nothing is loaded and the
     * previous bitmap stays on screen.
     */
    private boolean updateImage() {
        BubbleDescription description = getLayoutElementDescription();

        if (description != null && description.hasTranslation()) {
            loadImage(description.getTranslation());
        }
        return true;
    }

    private void loadImage(String templatePath) {

        TextStyle imageTextStyle = new TextStyle();

        // The container's current scale is narrowed to float for computeScaledRect.
        double layoutScale = getLayoutContainerParent().getCurrentLayoutScale();

        float scale = (float) layoutScale;
        BubbleDescription layoutElementDescription = getLayoutElementDescription();

        if (layoutElementDescription != null && layoutElementDescription.hasTranslation()) {
            // Both styles are always null, so the image keeps the default text style.
            layoutElementDescription.getBubbleStyle();
            layoutElementDescription.getTextStyle();
        }

        Constants.Size mBubbleSize = LayoutElementRects.computeScaledRect(layoutElementDescription, scale).size;

        // The int casts truncate, so a scaled width of 150.9 renders at 150 pixels.
        int templateWidth = (int) mBubbleSize.width;
        int templateHeight = (int) mBubbleSize.height;

        // The image view fills this element, so the bitmap is shown across the element's whole
        // area.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The bitmap is not returned here; it arrives later through the onSnapshot listener set up
        // in init.
        imageLoader.loadContent(templateWidth, templateHeight, templatePath, imageTextStyle);
    }

    private void init(Context context) {

        imageLoader = new SnapshotRenderer(getContext());
        // Each snapshot simply overwrites the ImageView's bitmap, so the latest render wins.
        imageLoader.addListener(new SnapshotRenderer.SnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });

        imageView = new ImageView(getContext());
        addView(imageView);
    }

    /**
     * Stores the size and calls refreshImageLayout, which currently does nothing, so the value has no
     * visible effect.
     */
    public void setModelTextSize(float size) {
        textSize = size;
        refreshImageLayout();
    }

    private void scheduleUpdate() {
        // Any exception from the update is printed and swallowed, so a failed render leaves the
        // current image and does not reach the handler's looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    updateImage();
                    // Requests a redraw after the update has been started.
                    invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onPreload() {
    }

    @Override
    public void loadElement() {
        scheduleUpdate();
    }

    public void onPostLoad() {
    }

    @Override
    public void unloadElement() {
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // This element supplies no event listener.
        return null;
    }

    private void refreshImageLayout() {

    }

    /**
     * Only the base behaviour runs; a scale change does not re-render the image until loadElement
     * is called again.
     */
    @Override
    public void setFactorScale(double newFactorScale) {
        super.setFactorScale(newFactorScale);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }
}
