/*
 * Fills a layout element either with a polygon or with a flat colour. loadElement posts an update.
 * When the description has a translation, buildPolygon copies its border points into a child
 * PolygonView; on success the element's own background turns transparent and the polygon's paint
 * takes the description's background colour. Otherwise the whole rect gets that colour. Without a
 * translation the polygon is cleared. setFactorScale rebuilds the path for the new size, and
 * unloadElement clears it.
 */
package app.layout.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.layoutelements.PolygonDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class PolygonLayoutElement extends LayoutElement<PolygonDescription> {
    private Handler handler;

    /**
     * Child that draws the shape; it is created in init and stays attached only while the
     * description is a polygon.
     */
    private PolygonView polygonView;

    public PolygonLayoutElement(Context context) {
        super(context);
        handler = SafeHandler.getInstance().createHandler();
        init(context);
    }

    /**
     * Returns false when there is no description or no translation, which makes scheduleUpdate
     * clear the polygon.
     */
    private boolean updateBackground() {
        PolygonDescription description = getLayoutElementDescription();

        boolean result = false;

        if (description != null && description.hasTranslation()) {

            boolean shapeDraw = buildPolygon();

            if (shapeDraw) {
                // The background is made transparent so that only the polygon's area shows the
                // colour, not the whole rect.
                setBackgroundColor(Color.TRANSPARENT);
                if (polygonView.getPaint() != null) {
                    // This must come after buildPolygon, because buildPolygon resets the paint to
                    // its default colour.
                    polygonView.getPaint().setColor(description.getBackgroundColor());
                }
            } else {
                // Not a polygon, so the element's full rect is painted with the colour.
                setBackgroundColor(description.getBackgroundColor());
            }

            result = true;
        }
        return result;
    }

    private boolean buildPolygon() {

        boolean shapeDraw = false;

        // Requires kind "polygon" in any letter case (for example "Polygon" matches), a non-null
        // border list, and an existing polygonView.
        if (getLayoutElementDescription() != null && getLayoutElementDescription().getKind().equalsIgnoreCase("polygon") && getLayoutElementDescription().getPolygonBorder() != null && polygonView != null) {

            // Clears the previous path and paint before the new points are set.
            polygonView.reset();

            List<BorderPoint> borderPoints = new ArrayList<>();
            // Values are copied unchanged; scaling to pixels happens in PolygonView. An empty
            // border list still counts as drawn, which gives a transparent background with no
            // visible shape.
            for (PolygonDescription.BorderPoint borderPoint : getLayoutElementDescription().getPolygonBorder()) {
                borderPoints.add(new BorderPoint(borderPoint.x, borderPoint.y));
            }

            polygonView.setPathPoints(borderPoints);

            // The parent check keeps the view from being added twice across reloads; adding a view
            // that already has a parent throws IllegalStateException.
            if (polygonView.getParent() == null) {
                addView(polygonView);
            }

            shapeDraw = true;
        }

        if (!shapeDraw) {
            if (polygonView != null) {
                polygonView.reset();
            }
            removeView(polygonView);
        }

        return shapeDraw;
    }

    private void init(Context context) {
        // Clears the will-not-draw flag so this element's own draw pass is not skipped.
        setWillNotDraw(false);
        polygonView = new PolygonView(context, this);

        // Filled paint starting transparent, so nothing shows until updateBackground sets the
        // colour.
        Paint paintPath = new Paint();
        paintPath.setStyle(Paint.Style.FILL);
        paintPath.setColor(Color.TRANSPARENT);
        polygonView.setPaint(paintPath);

        // The polygon view fills the element, so its pixel space matches the element's bounds.
        FrameLayout.LayoutParams viewsLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        polygonView.setLayoutParams(viewsLayoutParams);

        setBackgroundColor(Color.TRANSPARENT);
    }

    private void clearPolygon() {
        if (polygonView != null) {
            polygonView.reset();
        }
    }

    @Override
    public void setFactorScale(double newFactorScale) {
        super.setFactorScale(newFactorScale);

        // Recomputes the path points against the element's new bounds.
        polygonView.onScaleChanged(newFactorScale);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }

    private void scheduleUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A missing translation clears any old shape; a redraw is requested in both cases.
                if (!updateBackground()) {
                    clearPolygon();
                }
                invalidate();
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
        // Clears the path and paint but leaves the child view attached.
        clearPolygon();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
