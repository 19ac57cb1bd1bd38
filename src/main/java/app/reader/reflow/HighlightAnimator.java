/*
 * Fades highlight rectangles for the shots of each zone in a ReadingMotion in and out on a
 * LayoutContainer. highlight() maps normalized zone and shot rects to content pixels and hands the
 * normalized shot rects to the container. It then posts a 300 ms fade-in and, 400 ms later, a 300
 * ms fade-out. Both fades report to this listener, which writes each alpha step into the container
 * and redraws. setContainer must precede any highlight or fade call.
 */
package app.reader.reflow;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class HighlightAnimator implements AnimationMultipleListener {
    private List<Rect> highlightRects = new ArrayList<Rect>();
    /**
     * Shot rects as fractions of the content size; getRelativeRects returns this same list.
     */
    private List<Rect> relativeRects = new ArrayList<Rect>();

    private AnimationMultiple hideAnimation;
    private Paint highlightPaint;

    private Handler handler;
    private Runnable hideRunnable;
    private boolean intersecting = false;

    /**
     * When false, only the shot under the highlight point is handed to the container.
     */
    private boolean clearOnRelative = true;

    private Point2 highlightPoint;

    private AnimationMultiple showAnimation;

    /**
     * Keeps its old value when no shot contains the highlight point.
     */
    private Rect lastHighlightRect = new Rect();

    private LayoutContainer container;

    public HighlightAnimator() {
        handler = SafeHandler.getInstance().createHandler();
        initAnimations();
    }

    private void initAnimations() {
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#666666FA"));
        // Both fades run 300 ms between zero and the paint's alpha.
        showAnimation = new AnimationMultiple(0.0F, highlightPaint.getAlpha(), 300);
        showAnimation.addAnimationMultipleListener(this);
        hideAnimation = new AnimationMultiple(highlightPaint.getAlpha(), 0.0F, 300);
        hideAnimation.addAnimationMultipleListener(this);
    }

    /**
     * With no rects the loop never runs, and the result cached from an earlier call is returned.
     */
    private boolean isPointInHighlight() {
        for (Rect rect : highlightRects) {
            if (rect.contains(highlightPoint)) {
                intersecting = true;
                break;
            } else
                intersecting = false;
        }

        return intersecting;
    }

    public void showHighlight() {
        container.setSceneAlphaHighlight(0);
        container.invalidate();
        showAnimation.startAnimation();
    }

    public void hideHighlight() {
        container.setSceneAlphaHighlight(highlightPaint.getAlpha());
        container.invalidate();
        hideAnimation.startAnimation();
    }

    public void highlight(LayoutContainer container, ReadingMotion motion) {
        // Hide the current highlight
        this.container.setSceneAlphaHighlight(0);
        this.container.invalidate();

        // A point inside the current highlight while a fade runs returns here, keeping that
        // highlight's rects and timers.
        if (isPointInHighlight() && (showAnimation.isAnimationRunning() || hideAnimation.isAnimationRunning()))
            return;

        // Cancels the fade-out still pending from the previous call, so it cannot cut this
        // highlight short.
        handler.removeCallbacks(hideRunnable);

        if (showAnimation.isAnimationRunning())
            showAnimation.stopAnimation();

        if (hideAnimation.isAnimationRunning())
            hideAnimation.stopAnimation();

        relativeRects.clear();
        highlightRects.clear();

        // Container rect
        Rect containerRect = new Rect(container.getBounds().origin.x, container.getBounds().origin.y,
                container.getContentWidth(),
                container.getContentHeight());
        // Container padding
        Size padding = new Size(container.getPaddingLeft(), container.getPaddingTop());

        // For each zone
        for (ReadingZone zone : motion.getZones()) {
            Rect zoneRect = zone.getBounds();

            // Zone bounds are fractions of the content size. Example: content 1000x800 at origin
            // (0,0), padding (10,20), zone origin (0.1,0.5), size (0.5,0.25) gives x
            // 0.1*1000+10=110, y 0.5*800+20=420, size 500x200.
            Rect absoluteZoneRect = new Rect(containerRect.origin.x + zoneRect.origin.x * containerRect.size.width + padding.width,
                    containerRect.origin.y + zoneRect.origin.y * containerRect.size.height + padding.height,
                    zoneRect.size.width * containerRect.size.width,
                    zoneRect.size.height * containerRect.size.height);

            // For each shot
            for (String key : zone.getShots()) {
                Rect shotRect = zone.getShotRects().get(key);

                // Shot bounds are fractions of their zone, so this gives fractions of the content.
                // With the zone above and a shot at (0.2,0.4) sized (0.5,0.5): x 0.1+0.2*0.5=0.2,
                // y 0.5+0.4*0.25=0.6, size 0.25x0.125.
                Rect relativeRect = new Rect(zoneRect.origin.x + shotRect.origin.x * zoneRect.size.width,
                        zoneRect.origin.y + shotRect.origin.y * zoneRect.size.height,
                        shotRect.size.width * zoneRect.size.width,
                        shotRect.size.height * zoneRect.size.height);

                relativeRects.add(relativeRect);

                // Add the highlight to the rects
                Rect shotHighlight = new Rect(absoluteZoneRect.origin.x + shotRect.origin.x * absoluteZoneRect.size.width,
                        absoluteZoneRect.origin.y + shotRect.origin.y * absoluteZoneRect.size.height,
                        shotRect.size.width * absoluteZoneRect.size.width,
                        shotRect.size.height * absoluteZoneRect.size.height);

                // The same shot in pixels: x 110+0.2*500=210, y 420+0.4*200=500, size 250x100.
                highlightRects.add(shotHighlight);

                if (shotHighlight.contains(highlightPoint))
                    lastHighlightRect = relativeRect;

            }
        }

        // The single kept rect reuses relativeRects, so getRelativeRects then returns only that
        // rect too.
        if (!clearOnRelative) {
            relativeRects.clear();
            relativeRects.add(lastHighlightRect);
            container.setRelativeHighlightRects(relativeRects);
        } else
            container.setRelativeHighlightRects(relativeRects);


        handler.post(new Runnable() {
            @Override
            public void run() {
                showHighlight();
            }
        });

        // The fade-in ends near 300 ms, so full alpha holds for about 100 ms before this fade-out.
        // The runnable is stored so the next call can cancel it.
        handler.postDelayed(hideRunnable = new Runnable() {

            @Override
            public void run() {
                hideHighlight();
            }
        }, 400);
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
        // Shared by both fades: values[0] is the current alpha, truncated to int.
        container.setSceneAlphaHighlight((int) values[0]);
        container.invalidate();
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {

    }

    public List<Rect> getRelativeRects() {
        return relativeRects;
    }

    public void setClearOnRelative(boolean clearOnRelative) {
        this.clearOnRelative = clearOnRelative;
    }

    public void setContainer(LayoutContainer container) {
        this.container = container;
    }

    public void setHighlightPoint(Point2 highlightPoint) {
        this.highlightPoint = highlightPoint;
    }



}
