/*
 * A floating overlay button that shows how many articles are at the current location and, when
 * clicked, opens an ArticlesListFragment dialog listing them. The host context must be an
 * AppCompatActivity, because every fragment operation casts it to reach the support fragment
 * manager. The dialog is always looked up by ArticlesListFragment.TAG and reused when found.
 * Insets and dimension resources set the overlay's margins. A configuration change rebuilds a
 * showing dialog with the current list.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import app.reader.stats.DimenResources;
import app.reader.stats.ViewIds;

import reflow.ArticlesListFragment;

import app.theme.model.ThemeEntry;

public class ReflowNextgenOverlayView extends FrameLayout {

    // FIELDS
    private SimpleDraweeView coverImage;
    private TextView countView;
    private ImageView iconView;
    private List<ThemeEntry> articles = null;
    /**
     * -1 marks a value not yet read from resources; the getters below fill it on first use.
     */
    private int margin = -1;
    private int size = -1;

    // METHODS
    private void init() {

    }

    public void setInsets(Rect insets) {
        // Requires FrameLayout layout params, so the view must already sit in such a parent.
        FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        // The overlay margin is added only on the left and bottom. With insets (0, 24, 0, 48) and
        // a 16 px margin, the margins become left 16, top 24, right 0, bottom 64.
        params.setMargins(insets.left + getReflowNextgenOverlayMargin(), insets.top, insets.right,
                insets.bottom + getReflowNextgenOverlayMargin());
        requestLayout();
    }

    public int getReflowNextgenOverlayMargin() {
        if (margin == -1) {
            // Read once and cached; later calls return the cached pixel size.
            margin = getContext().getResources().getDimensionPixelSize (DimenResources.reflow_nextgen_overlay_margin);
        }
        return margin;
    }

    public int getReflowNextgenOverlaySize() {
        if (size == -1) {
            size = getContext().getResources().getDimensionPixelSize (DimenResources.reflow_nextgen_overlay_size);
        }
        return size;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A visible dialog is closed and shown again, so it is rebuilt for the new configuration
        // and refilled from articles.
        if (isFragmentShowing()) {
            dismissFragment();
            showFragment();
        }
    }

    private boolean isFragmentShowing() {
        Fragment fragment = ((AppCompatActivity)getContext()).getSupportFragmentManager().findFragmentByTag (
                ArticlesListFragment.TAG
        );
        // A fragment that has been added but is not visible counts as not showing.
        if (fragment == null || !fragment.isVisible()) {
            return false;
        } else {
            return true;
        }
    }

    private void dismissFragment() {
        Fragment fragment = ((AppCompatActivity)getContext()).getSupportFragmentManager().findFragmentByTag (
                ArticlesListFragment.TAG
        );
        // Running the pending transactions after dismiss makes the removal take effect at once, so
        // a following showFragment lookup no longer finds the old fragment.
        if (fragment != null) {
            ((AppCompatDialogFragment) fragment).dismiss();
            ((AppCompatActivity)getContext()).getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void showFragment() {
        Fragment fragment = ((AppCompatActivity)getContext()).getSupportFragmentManager().findFragmentByTag (
                ArticlesListFragment.TAG
        );
        // Reuses a fragment already registered under the tag, or else creates one. The show is
        // executed at once, so the fragment is in place before setArticles hands it the current
        // list.
        if (fragment == null) {
            fragment = new ArticlesListFragment();
        }
        ((AppCompatDialogFragment) fragment).show(
                ((AppCompatActivity)getContext()).getSupportFragmentManager(), ArticlesListFragment.TAG
        );
        ((AppCompatActivity)getContext()).getSupportFragmentManager().executePendingTransactions();
        ((ArticlesListFragment) fragment).setArticles(articles);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (SimpleDraweeView) findViewById(ViewIds.overlay_image);
        countView = (TextView) findViewById(ViewIds.overlay_count);
        iconView = (ImageView) findViewById(ViewIds.overlay_icon);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking anywhere on the overlay opens the list dialog.
                showFragment();
            }
        });
    }

    public void setArticles(List<ThemeEntry> articles) {
        this.articles = articles;
        // Before inflation finishes, only the list is stored; the count and visibility update on a
        // later call.
        if (countView != null) {
            // A null list is stored but leaves visibility and count as they were.
            if (articles == null) return;
            if (this.articles.isEmpty()){
                // An empty list hides the whole overlay but keeps its space in the layout, since
                // INVISIBLE is used rather than GONE.
                setVisibility(INVISIBLE);
            } else {
                // A single article hides the count, while three articles show "3". The overlay
                // itself becomes visible whenever the list is non-empty.
                if (this.articles.size() == 1) {
                    countView.setVisibility(INVISIBLE);
                } else {
                    countView.setVisibility(VISIBLE);
                    countView.setText(String.valueOf(this.articles.size()));
                }
                setVisibility(VISIBLE);
            }
        }

    }

    public void hideArticles() {
        dismissFragment();
    }
    // CONSTRUCTORS

    public ReflowNextgenOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

}
