/*
 * Draws karaoke highlights as rounded, gradient-filled rectangles and shows one group of them at a
 * time using fade animations. setLayoutElementDescription builds one KaraokeHighlightView per rect
 * of each highlight, grouped per highlight. loadElement attaches the views as invisible children
 * and unloadElement detaches them. setItemAtVisible fades the current group out and the chosen
 * group in, scrolling the container to each rect. A view's size and margins come from its base
 * rect times the container's screen-fit scale and this element's parent scale.
 */
package app.karaoke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;

import java.util.ArrayList;
import java.util.List;

public class KaraokeLayoutElement extends LayoutElement<LEHighlightsDescription> {

    /**
     * One highlight rectangle, positioned inside the parent FrameLayout by its top and left
     * margins; its opacity ramps between 0 and peakAlpha through two AlphaAnimations.
     */
    public class KaraokeHighlightView extends View implements Animation.AnimationListener {

        // Paint
        private Paint paint;

        // Color
        private int mainColor;
        private int secondColor;

        // Corner
        private int cornerRadius;

        // Size
        private RectF bounds;
        /**
         * Holds the last value given to setMargin; the inflation itself is applied to baseRect
         * there.
         */
        private int margin;

        // Fade Animation
        private Animation fadeAnimation;
        private Interpolator fadeInterpolator;
        /**
         * True from the start of an animation until onAnimationEnd; fadeIn reads it to avoid
         * restarting an apparition that is already running.
         */
        private boolean animating;
        private int fadeDuration;

        private Animation apparitionAnimation;
        private Interpolator apparitionInterpolator;
        private int apparitionDuration;

        // Rectangles
        private Constants.Rect relativeBounds;
        /**
         * Unscaled rect from the description, possibly inflated by setMargin; relativeBounds is
         * derived from it in updateLayout.
         */
        private Constants.Rect baseRect;

        //Scales
        private double screenFitScale;
        /**
         * Both scales start at 1 and are multiplied together in updateLayout.
         */
        private double parentScale;

        // Details for the karaoke
        private LEKaraokeDescription.HighlightDetails highlightDetails;

        // Others
        private FrameLayout.LayoutParams layoutParams;
        private Shader gradientShader;

        // Opacity
        private float peakAlpha;

        /**
         * Defaults are 0.4 peak opacity and 500 ms for both animations. updateLayout needs
         * baseRect, relativeBounds and bounds to exist, since it writes to them. createAnimations
         * runs after peakAlpha and the durations are set, so the animations pick them up.
         */
        public KaraokeHighlightView(Context context, Constants.Rect rect) {
            super(context);

            peakAlpha = 0.4f;
            apparitionDuration = 500;
            fadeDuration = 500;

            baseRect = rect;
            relativeBounds = new Constants.Rect(baseRect);
            bounds = new RectF();

            this.screenFitScale = 1;
            this.parentScale = 1;

            paint = new Paint();
            paint.setColor(Color.WHITE);

            fadeInterpolator = new DecelerateInterpolator();
            apparitionInterpolator = new LinearInterpolator();

            updateLayout();
            createAnimations();
        }

        /**
         * The gradient starts at bounds' left and top times the details' bounds; both stay 0, so
         * it starts at (0, 0). It ends at (width × rect.right, height × rect.bottom). Its two
         * colors are the details' start and end offsets, spread evenly because no positions are
         * given. The shader then fills what onDraw paints.
         */
        private void updateGradient() {
            Rect rect = description.getHighlightDetails().getBounds();

            gradientShader = new LinearGradient(
                    bounds.left * rect.left,
                    bounds.top * rect.top,
                    bounds.right * rect.right,
                    bounds.bottom * rect.bottom,
                    new int[]{description.getHighlightDetails().getStartOffset(),
                            description.getHighlightDetails().getEndOffset()},
                    null,
                    Shader.TileMode.CLAMP);
            paint.setShader(gradientShader);
        }

        /**
         * setFillAfter keeps each end alpha, so a faded view stays at 0 and an appeared view at
         * peakAlpha. This view listens to both animations, and onAnimationEnd tells them apart by
         * identity.
         */
        protected void createAnimations() {
            fadeAnimation = new AlphaAnimation(peakAlpha, 0);
            fadeAnimation.setDuration(this.fadeDuration);
            fadeAnimation.setInterpolator(this.fadeInterpolator);
            fadeAnimation.setFillAfter(true);
            fadeAnimation.setAnimationListener(this);

            apparitionAnimation = new AlphaAnimation(0, peakAlpha);
            apparitionAnimation.setDuration(this.apparitionDuration);
            apparitionAnimation.setInterpolator(this.apparitionInterpolator);
            apparitionAnimation.setFillAfter(true);
            apparitionAnimation.setAnimationListener(this);
        }



        /*
        Geometry
         */

        public void setParentScale(double parentScale) {
            // The new scale takes effect at once because updateLayout recomputes margins, size and
            // gradient.
            this.parentScale = parentScale;
            updateLayout();
        }

        /**
         * The layout params are created once and reused. For example, origin (10, 20) and size
         * 100×40 with screenFitScale 2 and parentScale 0.5 give margins (10, 20) and size 100×40,
         * truncated to int. bounds spans (0, 0) to that size in local coordinates, since the
         * view's position comes from the margins.
         */
        public void updateLayout() {
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                );
            }

            relativeBounds.origin.x = screenFitScale * parentScale * baseRect.origin.x;
            relativeBounds.origin.y = screenFitScale * parentScale * baseRect.origin.y;

            relativeBounds.size.width = screenFitScale * parentScale * baseRect.size.width;
            relativeBounds.size.height = screenFitScale * parentScale * baseRect.size.height;

            layoutParams.width = (int) relativeBounds.size.width;
            layoutParams.height = (int) relativeBounds.size.height;

            layoutParams.setMargins(
                (int) relativeBounds.origin.x,
                (int) relativeBounds.origin.y,
                0, 0
            );

            // With no gravity, the FrameLayout places the view only by its left and top margins.
            layoutParams.gravity = Gravity.NO_GRAVITY;

            bounds.bottom = layoutParams.height;
            bounds.right = layoutParams.width;

            // The gradient's endpoints depend on bounds, so it is rebuilt only after bounds is
            // updated.
            updateGradient();

            setLayoutParams(layoutParams);
        }


        /*
        Fade animation
         */
        public void fadeOut() {
            // In both branches the fade starts only on a visible view, restarting over whatever
            // animation is running. The stored fade duration is copied onto the animation each
            // time, and onAnimationEnd hides the view when the fade finishes.
            if(!animating)
            {
                if(getVisibility() == VISIBLE) {
                    fadeAnimation.setDuration(this.fadeDuration);
                    animating = true;
                    startAnimation(fadeAnimation);
                }
            }
            else if(getVisibility() == VISIBLE) {
                fadeAnimation.setDuration(this.fadeDuration);
                animating = true;
                startAnimation(fadeAnimation);
            }
        }

        public void fadeIn() {
            // A running fade-out is dropped first (setAnimation(null) fires no end, which would
            // hide the view again); a fade-in is ignored while the apparition is running and when
            // the view is already visible.
            if(animating && getAnimation() == fadeAnimation) {
                setAnimation(null);
                animating = false;
                setVisibility(INVISIBLE);
            }
            if(!animating) {
                if(getVisibility() == GONE || getVisibility() == INVISIBLE) {
                    apparitionAnimation.setDuration(this.apparitionDuration);
                    animating = true;
                    // The view is made visible before the apparition starts; the animation begins
                    // at alpha 0, so it ramps up from transparent.
                    setVisibility(VISIBLE);
                    startAnimation(apparitionAnimation);
                }
            }
        }


        /*
        Animation listener
         */
        public void onAnimationEnd(Animation animation) {
            // Only the fade hides the view at its end; after the apparition the view stays visible
            // at peakAlpha.
            if(animation == fadeAnimation)
                setVisibility(INVISIBLE);

            animating = false;
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }


        @Override
        protected void onDraw(Canvas canvas) {
            // The corner radius scales with screenFitScale and the enclosing element's factorScale
            // but not with parentScale; radius 4 at scales 2 and 1.5 draws with a radius of 12.
            super.onDraw(canvas);

            // On dessine le rectangle arrondi avec les attributs enregistres précédemment.
            canvas.drawRoundRect(
                    bounds,
                    (float) (this.cornerRadius * screenFitScale * factorScale),
                    (float) (this.cornerRadius * screenFitScale * factorScale),
                    this.paint);
        }


        /*
        Getters/Setters
         */
        public int getApparitionDuration() {
            return apparitionDuration;
        }

        public Interpolator getApparitionInterpolator() {
            return apparitionInterpolator;
        }

        public int getFadeDuration() {
            return fadeDuration;
        }

        public Interpolator getFadeInterpolator() {
            return fadeInterpolator;
        }

        public LEKaraokeDescription.HighlightDetails getHighlightDetails() {
            return highlightDetails;
        }

        public Constants.Rect getRelativeBounds() {
            return relativeBounds;
        }

        public double getScreenFitScale() {
            return screenFitScale;
        }

        public int getSecondeColor() {
            return secondColor;
        }

        public void setApparitionDuration(int apparitionDuration) {
            // Stored only; fadeIn copies it onto the apparition animation when it next starts it,
            // so a running apparition keeps its old duration.
            this.apparitionDuration = apparitionDuration;
        }

        public void setApparitionInterpolator(Interpolator apparitionInterpolator) {
            this.apparitionInterpolator = apparitionInterpolator;
            // Interpolators, unlike durations, are pushed onto the existing animation at once.
            apparitionAnimation.setInterpolator(apparitionInterpolator);
        }

        public void setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        public void setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
        }

        public void setFadeInterpolator(Interpolator fadeInterpolator) {
            this.fadeInterpolator = fadeInterpolator;
            fadeAnimation.setInterpolator(fadeInterpolator);
        }

        public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails) {
            this.highlightDetails = highlightDetails;
            // The four values come from the element description's highlight details: line index as
            // fade duration, word index as margin, end index as corner radius and start index as
            // apparition duration. setMargin already runs updateLayout, and the final call
            // refreshes the layout after the remaining setters.
            setFadeDuration(
                    description.getHighlightDetails().getLineIndex()
            );
            setMargin(
                    description.getHighlightDetails().getWordIndex()
            );
            setCornerRadius(
                    description.getHighlightDetails().getEndIndex()
            );
            setApparitionDuration(
                    description.getHighlightDetails().getStartIndex()
            );

            updateLayout();
        }

        public void setMainColor(int mainColor) {
            this.mainColor = mainColor;
            // Paint color alone does not decide the fill once updateGradient has set a shader, as
            // the constructor does; only its alpha still applies.
            paint.setColor(mainColor);
        }

        public void setMargin(int margin) {
            this.margin = margin;
            // inflate's result replaces baseRect, so each call grows the already inflated rect
            // further.
            baseRect = baseRect.inflate(margin);
            updateLayout();
        }

        public void setScreenFitScale(double screenFitScale) {
            this.screenFitScale = screenFitScale;
            updateLayout();
        }

        public void setSecondeColor(int secondColor) {
            this.secondColor = secondColor;
            updateGradient();
        }

    }

    /**
     * One list of views per description highlight, in description order, so a position here
     * matches a position in description.getHighlights().
     */
    private List<List<KaraokeHighlightView>> highlightGroups;
    /**
     * The group currently shown, compared by identity in setItemAtVisible; null when nothing is
     * shown.
     */
    private List<KaraokeHighlightView> visibleHighlights;

    public KaraokeLayoutElement(Context context) {
        super(context);

        highlightGroups = new ArrayList<List<KaraokeHighlightView>>();
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // Each rect gets its own view, and every view receives the same description-level
        // highlight details.
        for (LEHighlightsDescription.Highlight highlight : description.getHighlights()) {
            List<KaraokeHighlightView> highlightGroup = new ArrayList<>();

            for (Constants.Rect highlightRect : highlight.getRects()) {
                KaraokeHighlightView highlightView = new KaraokeHighlightView(getContext(), highlightRect);
                highlightView.setHighlightDetails(description.getHighlightDetails());
                highlightGroup.add( highlightView );
            }

            highlightGroups.add(highlightGroup);
        }
        // Setting the factor to 1 also pushes the parent scale into every view that was just
        // created.
        setFactorScale(1.0);
    }

    @Override
    public void setFactorScale(double factor) {
        super.setFactorScale(factor);

        for (List<KaraokeHighlightView> group : highlightGroups) {
            for (KaraokeHighlightView highlightView : group) {
                highlightView.setParentScale(getParentScale());
            }
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void loadElement() {
        // Views are attached only here, not in setLayoutElementDescription.
        ensureHighlightViews();
    }

    public void onPreload() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void unloadElement() {
        // The views stay in highlightGroups, so a later loadElement can attach the same views
        // again.
        clearHighlights();
    }

    /**
     * Returns the stored index of the description's highlight at that position. It returns -1 when
     * the position is past the end or the entry is null.
     */
    public int getGroupIdAt(int index){
        int groupId=-1;
        if (description.getHighlights().size() > index && description.getHighlights().get(index) != null)
            groupId = description.getHighlights().get(index).getIndex();
        return groupId;
    }

    /**
     * Detaches every child but keeps highlightGroups. Resetting visibleHighlights lets the next
     * setItemAtVisible fade in a group even at the same position as before.
     */
    public void clearHighlights() {
        removeAllViews();
        requestLayout();
        invalidate();
        visibleHighlights = null;
    }

    public void setItemAtVisible(int pos) {
        // Out-of-range positions and the group already shown are ignored.
        if(pos >= 0 && pos < highlightGroups.size() && visibleHighlights != highlightGroups.get(pos)) {

            if(visibleHighlights != null) {
                for(KaraokeHighlightView highlightView: visibleHighlights) {
                    highlightView.fadeOut();
                }
            }
            // Each view of the new group asks the container to scroll to its scaled rect before
            // fading in. With several rects, the scroll requests run once per rect, in order.
            visibleHighlights = highlightGroups.get(pos);
            for (KaraokeHighlightView highlightView: highlightGroups.get(pos)) {
                getLayoutContainerParent().getAnimationsManager().scrollToRect(highlightView.getRelativeBounds());

                highlightView.fadeIn();

                requestLayout();
                invalidate();
            }
        }
    }

    public void ensureHighlightViews() {

        // Only views without a parent are added, so views that are already attached are not added
        // twice.
        if (getChildCount() != highlightGroups.size()) {

            double screenFitScale = getLayoutContainerParent().getScreenFitScale();
            for (List<KaraokeHighlightView> group: highlightGroups) {
                for (KaraokeHighlightView highlightView: group) {
                    if (highlightView.getParent() == null) {
                        // Each new child starts invisible with no pending animation, so it shows
                        // only when setItemAtVisible fades it in. It takes the container's current
                        // screen-fit scale before it is added.
                        highlightView.clearAnimation();
                        highlightView.setVisibility(View.INVISIBLE);
                        highlightView.setScreenFitScale(screenFitScale);
                        highlightView.setParentScale(getParentScale());
                        addView(highlightView);
                    }
                }
            }

            requestLayout();
            invalidate();
        }
    }

    /**
     * Hit test in this element's coordinates using each child's layout edges, inclusive on every
     * side. The scan does not stop at a match, so when rects of several groups contain the point,
     * the last group's index is returned. It returns -1 when no rect contains the point.
     */
    public int findHighlightIndexAt(Point point) {
        int result = -1;

        for (List<KaraokeHighlightView> group: highlightGroups) {
            for (KaraokeHighlightView highlightView: group) {
                int left = highlightView.getLeft();
                int right = left + highlightView.getWidth();
                int top = highlightView.getTop();
                int bottom = top + highlightView.getHeight();

                if (point.x >= left && point.x <= right &&
                        point.y >= top && point.y <= bottom) {
                    result = highlightGroups.indexOf(group);
                }
            }
        }

        return result;
    }

}
