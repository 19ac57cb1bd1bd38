/*
 * Coordinates postponed activity enter transitions. postponeTransition pauses the enter
 * transition, records the pending shared-element name and schedules a 200 ms fallback that starts
 * the transition anyway. awaitTransition attaches a one-shot pre-draw waiter to a matching view,
 * so the transition starts as soon as that view is about to draw. The pending name is static state
 * shared across activities, and each start path clears it.
 */
package app.transition;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransitionHelper {

    private static String pendingTransitionName;

    public static void postponeTransition(final AppCompatActivity activity, String title) {
        activity.supportPostponeEnterTransition();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.supportStartPostponedEnterTransition();
                pendingTransitionName = null;
            }
        }, 200);

        pendingTransitionName = title;
    }

    public static void applyActionBarTransitionName(AppCompatActivity activity) {
        Window window = activity.getWindow();
        View actionBar = window.getDecorView().findViewById(getActionBarId(activity));
        if (actionBar != null) {
            actionBar.setTransitionName("ralvavan:action_bar");
        }
    }

    public static void awaitTransition(View view) {
        // With no pending name any view registers a waiter; otherwise only the view whose
        // transition name equals it does. For example, a pending name of cover skips a view named
        // title.
        if (pendingTransitionName != null && !pendingTransitionName.equals(view.getTransitionName())) {
            return;
        }

        TransitionWaiter transitionWaiter = new TransitionWaiter(view);
        view.getViewTreeObserver().addOnPreDrawListener(transitionWaiter);
        view.addOnAttachStateChangeListener(transitionWaiter);
    }

    private static int getActionBarId(AppCompatActivity activity) {
        Resources res = activity.getResources();
        // getIdentifier returns 0 when the package defines no id with this name.
        return res.getIdentifier("cyneza_detail_appBarLayout", "id",
                activity.getPackageName());
    }

    private static class TransitionWaiter implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        private final View view;


        public TransitionWaiter(View view) {
            this.view = view;
        }

        private void removeListeners(View view) {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            view.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            // Listeners are removed first so the waiter fires only once; returning true lets this
            // frame draw.
            removeListeners(view);
            ((AppCompatActivity)view.getContext()).supportStartPostponedEnterTransition();
            pendingTransitionName = null;
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View view) {

        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Detaching before the first draw removes the waiter without starting the transition,
            // leaving that to any posted fallback.
            removeListeners(view);
        }
    }
}
