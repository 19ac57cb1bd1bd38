/*
 * Extends the tree list so rows slide sideways when a level opens or closes. Expanding inserts the
 * child rows at once and then slides them in; collapsing first slides the child rows out and only
 * then removes them from the flat adapter. Scheduled rows wait in pendingAnimations, keyed by
 * position, until the wrapped adapter's getView starts their animation and records it in
 * runningAnimations. The listeners finish the work when the last running animation ends. idle and
 * toggledPosition track a collapse still waiting, and a delayed reset finishes it if no animation
 * does.
 */
package app.treelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;

import java.util.HashMap;
import java.util.Map;

public class AnimatedTreeListView extends TreeListView {

    final static AbsListView.LayoutParams MATCH_WRAP_PARAMS = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.WRAP_CONTENT
    );
    final static Interpolator ACCELERATE = new AccelerateInterpolator();
    final static Interpolator DECELERATE = new DecelerateInterpolator();

    /**
     * Flat position of the most recently toggled header; the deferred collapse acts on it.
     */
    protected int toggledPosition;
    /**
     * False from a collapse request until the real collapse has been applied.
     */
    protected boolean idle = true;
    protected boolean animationsEnabled = false;
    protected SparseArray<Boolean> pendingAnimations = new SparseArray<>();
    protected Map<Animation, View> runningAnimations = new HashMap<>();

    public AnimatedTreeListView(Context context) {
        super(context);
    }

    /**
     * Applies a collapse still waiting on its animations before a new toggle starts, so two
     * collapses never share toggledPosition.
     */
    private void dispatchPendingCollapse() {
        if (!idle) {
            super.collapse(toggledPosition);
            idle = true;
        }
    }

    @SuppressLint("NewApi")
    private void scheduleAnimations(boolean collapsing, int start, int end) {

        pendingAnimations.clear();
        runningAnimations.clear();

        // At most 25 rows are marked; values say collapse (true) or expand (false).
        for (int i = start; i <= end && pendingAnimations.size() < 25; i++) {
            log("Scheduling animation for " + (getFirstVisiblePosition() + i));
            pendingAnimations.put(i, collapsing);
        }

        ((AnimatedTreeAdapter)getAdapter()).notifyDataSetChanged();

        // The rebind just above lets visible rows pick up their animations in getView. A row that
        // is not rebound never starts one, so this fallback, at 300 ms against the 250 ms
        // animation, still applies a pending collapse; any earlier fallback is cancelled first.
        removeCallbacks(resetRunnable);
        postDelayed(resetRunnable, 300);
    }

    @Override
    protected void collapse(int position) {
        // The real collapse is deferred: the section's rows stay in the adapter while they slide
        // out, and collapseListener or resetRunnable removes them.
        dispatchPendingCollapse();
        toggledPosition = position;
        idle = false;

        TreeListAdapter.Section section = flatAdapter.sectionForHeader(position);

        if (section != null) {
            scheduleAnimations(true, section.start, section.end);
        }
    }

    @Override
    protected void expand(int position) {
        dispatchPendingCollapse();
        toggledPosition = position;

        // Expansion is applied first so the child section exists and sectionForHeader can find its
        // rows.
        super.expand(position);

        TreeListAdapter.Section section = flatAdapter.sectionForHeader(position);

        if (section != null) {
            scheduleAnimations(false, section.start, section.end);
        }
    }

    @Override
    public void setTreeAdapter(ITreeAdapter adapter) {
        // Wraps the tree in AnimatedTreeAdapter instead of the base class; super.setAdapter here
        // is ListView's.
        treeAdapter = adapter;
        flatAdapter = adapter != null ? new AnimatedTreeAdapter(adapter) : null;
        super.setAdapter(flatAdapter);
    }

    private class AnimatedTreeAdapter extends TreeListAdapter {

        public AnimatedTreeAdapter(ITreeAdapter source) {
            super(source);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            log("Getting view " + position);
            View view = super.getView(position, convertView, parent);

            Boolean toCollapse = pendingAnimations.get(position, null);

            if (toCollapse != null) {
                Section section = flatAdapter.sectionAt(position);
                int localPos = flatAdapter.localPosition(section, position);
                view.setLayoutParams(createLayoutParams(view, toCollapse, position, localPos));
                // We create the animation
                final Animation animation = createAnimation(view, toCollapse, position, localPos);

                // We set a listener
                animation.setAnimationListener(toCollapse ? collapseListener : expandListener);
                // We start the animation

                view.startAnimation(animation);
                // We remove it from pending list

                pendingAnimations.remove(position);

                // Removing the mark keeps a later rebind from restarting the animation, and this
                // map lets the listeners find the row when its animation ends.
                runningAnimations.put(animation, view);

                log("Scheduled animation for view " + position + " is now live, it will "
                        + (toCollapse ? "collapse" : "expand") + " and starts at "
                        + view.getLayoutParams().height + " " + animation.hashCode());

            } else {
                // Rows with no scheduled animation get default params and lose any animation left
                // on a recycled view.
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT
                ));

                view.clearAnimation();
            }

            // collapseListener hides rows with GONE, so recycled views must be made visible again.
            view.setVisibility(View.VISIBLE);

            return view;
        }

    }

    /**
     * A null flag counts as expand; subclasses may override this and createLayoutParams to change
     * the effect.
     */
    protected Animation createAnimation(View view, Boolean toCollapse, int globalPos, int localPos) {
        return new ExpandCollapseAnimation(view, toCollapse != null ? toCollapse : false, localPos);
    }

    protected AbsListView.LayoutParams createLayoutParams(View view, Boolean toCollapse, int globalPos, int localPos) {
        return new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        );
    }

    private Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            log("Collapse start (pending: " + pendingAnimations.size() + ", running: " + runningAnimations.size() + ")");
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) {
            log("Collapse end (pending: " + pendingAnimations.size() + ", running: " + runningAnimations.size() + ") " + animation.hashCode());

            // Null when the animation belongs to a batch that scheduleAnimations or resetRunnable
            // already cleared; such leftovers do nothing.
            View view = runningAnimations.get(animation);
            if (view == null) {
                return;
            }
            // Hidden so the row does not reappear untranslated once its animation stops, before
            // the real collapse removes it.
            view.setVisibility(View.GONE);
            runningAnimations.remove(animation);

            // Only the end of the last running animation applies the collapse, once for the whole
            // section.
            if (runningAnimations.isEmpty()) {
                log("No animation running, dispatching collapse");
                AnimatedTreeListView.super.collapse(toggledPosition);
                idle = true;
            }
        }
    };

    private Animation.AnimationListener expandListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            log("Expand start (pending: " + pendingAnimations.size() + ", running: " + runningAnimations.size() + ")");
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) {
            log("Expand end (pending: " + pendingAnimations.size() + ", running: " + runningAnimations.size() + ")");
            runningAnimations.remove(animation);

            // After the last slide-in, rows are rebound with default params, and marks for rows
            // that were never shown are dropped.
            if (runningAnimations.isEmpty()) {
                log("Expanding done.");
                ((AnimatedTreeAdapter)getAdapter()).notifyDataSetChanged();
                pendingAnimations.clear();
            }
        }
    };

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Applies a deferred collapse and drops all marks, whether or not every animation has
            // ended.
            dispatchPendingCollapse();
            pendingAnimations.clear();
            runningAnimations.clear();
        }
    };

    private static void log(String message) {
        // Debug logging is disabled.
    }

    /**
     * Slides a row sideways over 250 ms: collapsing moves it from its place to one view width to
     * the right, and expanding moves it back from there.
     */
    private class ExpandCollapseAnimation extends Animation {

        View animatedView;
        boolean collapsing;
        int baseHeight;

        ExpandCollapseAnimation(View view, boolean toCollapse, int localPosition) {
            this.animatedView = view;
            this.collapsing = toCollapse;

            // Measures the row at the list's width, since getMeasuredWidth resolves to the
            // enclosing list, with unbounded height under temporary params, then restores its
            // params, leaving the natural height in baseHeight.
            ViewGroup.LayoutParams origParams = view.getLayoutParams();
            animatedView.setLayoutParams(MATCH_WRAP_PARAMS);
            animatedView.measure(
                    View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            animatedView.setLayoutParams(origParams);

            baseHeight = view.getMeasuredHeight();
            log("Created animation " + hashCode() + " for view " + animatedView + " with a base of " + baseHeight);

            setDuration(250);
            setInterpolator(toCollapse ? ACCELERATE : DECELERATE);
        }

        @Override
        protected void applyTransformation(float x, Transformation t) {
            // For a width of 400, collapsing at x = 0.5 shifts 200 px; expanding at x = 0.25 uses
            // progress 0.75 and shifts 300 px.
            float progress = collapsing ? x : (1 - x);
            t.getMatrix().setTranslate(animatedView.getMeasuredWidth() * progress, 0);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

}
