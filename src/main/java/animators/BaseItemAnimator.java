/*
 * Queues added rows in animateAdd and starts their animations in runPendingAnimations, tracking
 * each add as waiting or running. finishAdd resets an add and reports it finished whether its
 * animation ends, is cancelled or is cut short by endAnimation. isRunning counts both lists, so
 * the all-finished signal waits for the adds as well as for the default animations.
 */
package animators;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An item animator whose add animation the subclass describes: prepareAddAnimation sets the
 * start state, setupAddAnimation the animation to the resting state, clearAddAnimation puts the
 * view back at rest when the animation ends or is cancelled. Removes, moves and changes are
 * animated as by the default animator.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {

    /**
     * Holds the rows given to animateAdd but not yet started; runPendingAnimations moves each one
     * into runningAdds and then empties this list.
     */
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();

    protected abstract void prepareAddAnimation(View item);

    protected abstract ViewPropertyAnimatorCompat setupAddAnimation(View item, ViewPropertyAnimatorCompat animator);

    protected abstract void clearAddAnimation(View item);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Ends any animation already on this holder first, so that it is reset and in neither list
        // before its start state is set.
        endAnimation(holder);
        prepareAddAnimation(holder.itemView);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // The default animator runs its queued removes, moves and changes first; all of the adds
        // queued here then start in the same pass.
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : pendingAdds) {
            runningAdds.add(holder);
            dispatchAddStarting(holder);
            // The listener calls finishAdd on both end and cancel, so a cancelled add is still
            // reset and reported.
            setupAddAnimation(holder.itemView, ViewCompat.animate(holder.itemView))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            finishAdd(holder);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            finishAdd(holder);
                        }
                    })
                    .start();
        }
        pendingAdds.clear();
    }

    private void finishAdd(RecyclerView.ViewHolder holder) {
        // The result of the remove makes repeat calls harmless: when both a listener and
        // endAnimation reach this method, only the first one resets and reports the holder.
        if (runningAdds.remove(holder)) {
            // Clears the listener, so a later animation on the same view won't call finishAdd for
            // this holder.
            ViewCompat.animate(holder.itemView).setListener(null);
            clearAddAnimation(holder.itemView);
            dispatchAddFinished(holder);
            // Sends the all-done signal only once no add is waiting or running and the default
            // animator is idle too.
            if (!isRunning()) {
                dispatchAnimationsFinished();
            }
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancelling first fires the cancel listener of a running add, which finishes that add
        // before the checks below.
        ViewCompat.animate(item.itemView).cancel();
        // A waiting add never started, so it is reset and reported here directly.
        if (pendingAdds.remove(item)) {
            clearAddAnimation(item.itemView);
            dispatchAddFinished(item);
        }
        finishAdd(item);
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        // Walks over copies of the lists because endAnimation removes holders from them.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            endAnimation(holder);
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !runningAdds.isEmpty() || super.isRunning();
    }
}
