/*
 * Runs the kiosk search screen, which stacks result fragments in the search_content view above a
 * fading overlay. performSearch clears the back stack and pushes a QuerySearchFragment; picking an
 * issue pushes a DeepLinkSearchFragment on top, so back steps from details to results and then
 * leaves. Leaving with fragments open first collapses the content's clip bounds, then hides it and
 * fades the overlay. The three view fields are set in onCreate and read by the later steps.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralvavan.dp.kiosksearch.activity.fragment.DeepLinkSearchFragment;
import com.ralvavan.dp.kiosksearch.activity.fragment.QuerySearchFragment;
import com.android.volley.VolleyError;

import app.connection.request.RequestManager;
import app.stitch2.Reloadable;
import resources.IdRes;
import resources.KioskSearchLayouts;
import broadcast.BroadcastHandler;
import screen.ScreenHeights;
import searchitems.IssueItem;

import java.net.HttpURLConnection;
import java.util.List;

public class SearchKioskActivity extends BaseSearchActivity implements QuerySearchFragment.OnItemSelectedListener {

    protected View container;
    protected View overlayView;
    protected View clipView;

    private void fadeOverlay(final boolean show) {

        // Showing when already fully opaque returns early so a repeated search does not restart
        // the fade; hiding always animates, even from zero alpha.
        if (show && overlayView.getAlpha() == 1f) return;

        ViewPropertyAnimator anim = overlayView.animate()
                .alpha(show ? 1f : 0f)
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        if (show) {
            anim.setInterpolator(new AccelerateInterpolator());
        } else {
            anim.setInterpolator(new DecelerateInterpolator());
        }

        anim.start();
    }

    private ObjectAnimator createClipAnimator(boolean show) {
        Rect startRect = new Rect();
        clipView.getLocalVisibleRect(startRect);

        final Rect rectAnim1 = new Rect(startRect);
        final Rect rectAnim2 = new Rect(startRect);

        // With difference at zero, show grows from a zero-height rect at the top to the visible
        // rect, and hide shrinks the visible rect's bottom up to its top; for a visible rect
        // 0,0,1080,1500, hide animates the bottom from 1500 to 0.
        int difference = 0;

        if (show) {
            rectAnim1.bottom = rectAnim1.top + difference;
        } else {
            rectAnim1.bottom += difference;
            rectAnim2.bottom = rectAnim1.top;
        }

        // ObjectAnimator drives the view's clip bounds through the "clipBounds" property name,
        // with RectEvaluator interpolating each edge.
        return ObjectAnimator.ofObject(clipView, "clipBounds", new RectEvaluator(),
                rectAnim1, rectAnim2);
    }

    @Override
    public void onItemSelected(IssueItem issueItem) {

        receiver.dismissSnackBars();

        // Adding to the back stack makes the count exceed one, which lets onBackPressed pop back
        // to the query results.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(IdRes.search_content, DeepLinkSearchFragment.
                        newInstance(issueItem.getQuery(), issueItem.getId(), issueItem.getContent().getZaveId(), issueItem.getContent().getReaderId()))
                .commit();
    }

    @Override
    public void exitSearch() {

        // With no fragments shown there is nothing to collapse, so the base exit runs at once.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.exitSearch();
        } else {

            ObjectAnimator anim = createClipAnimator(false);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    clipView.setVisibility(View.GONE);
                    fadeOverlay(false);
                    // The qualified super call reaches the base class exitSearch from inside the
                    // listener; a plain exitSearch() would re-enter this override and animate
                    // again.
                    SearchKioskActivity.super.exitSearch();
                }
            });
            anim.setDuration(200);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.start();
        }
    }

    @Override
    public void onBackPressed() {

        receiver.dismissSnackBars();

        // Above one entry a details fragment is on top, so only it is popped; at one or zero
        // entries back leaves search through exitSearch.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            hideResultsSilently();
            getSupportFragmentManager().popBackStack();
        } else {
            exitSearch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force freeze rotation on smartphones
        if (ScreenHeights.isPhone(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // These lookups need the content view that initLayout sets to be in place first.
        container = findViewById(IdRes.search_root);
        overlayView = findViewById(IdRes.search_overlay);
        clipView = findViewById(IdRes.search_content);

        // Entries present this early come from restored state, so the overlay is made opaque at
        // once instead of fading in.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            setOverlayShown(true);
        }

    }

    @Override
    void performSearch(String keywords) {

        fadeOverlay(true);
        hideResultsSilently();
        // Popping inclusively from null removes every entry, so the new query fragment becomes the
        // only entry and back from it exits search.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(IdRes.search_content, QuerySearchFragment.newInstance(keywords), "issuefragment")
                .commit();
    }

    @Override
    protected void onOverlayClicked() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            exitSearch();
        } else {
            super.onOverlayClicked();
        }
    }

    private static boolean isBadRequest(VolleyError volleyError) {
        // True only for an HTTP 400 response; a null error or one without a network response
        // counts as not a bad request.
        return volleyError != null
                && volleyError.networkResponse != null
                && volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST;
    }

    private void setOverlayShown(final boolean shown) {
        overlayView.setAlpha(shown ? 1f : 0f);
    }

    @Override
    protected BroadcastHandler createBroadcastHandler() {
        return new BroadcastHandler(this) {

            @Override
            public void onUpdate(final Context context, final Intent intent) {
                // Reload all fragments that are reloadable
                final List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof Reloadable) {
                            ((Reloadable) fragment).reload();
                        }
                    }
                }
            }

            @Override
            public void onVolleyError(Context context, Intent intent) {
                // HTTP 400 errors are dropped silently; every other error goes to the base
                // handler.
                if (!isBadRequest((VolleyError) intent.getSerializableExtra(RequestManager.intentVolleyError))) {
                    super.onVolleyError(context, intent);
                }
            }

            @Override
            public View getContainer() {
                return container;
            }

        };
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    void initLayout() {
        setContentView(KioskSearchLayouts.activity_search_kiosk);
    }
}
