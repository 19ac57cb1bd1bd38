/*
 * An issue cell with a status icon that tracks the issue's state. updateModel moves issueObserver
 * from the old issue to the new one; onAttachedToWindow and onDetachedFromWindow add and remove it
 * again. Each change calls refreshStatus, which picks a state: acquired with readable content,
 * acquired only, or neither. The tag stored on statusIcon says which icon is shown, so the icon is
 * redrawn only when that state changes. When the icon is shown or hidden, the title and subtitle
 * are re-anchored, and the icon's position depends on whether the subtitle is hidden.
 */
package com.ralvavan.cyneza.view.cellview;

import app.kiosk.catalog.IssueItem;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.service.CoverUrl;

import app.reader.stats.AnimRes;
import res.DrawableRes;
import res.IdRes;

import app.kiosk.download.KioskSource;
import app.kiosk3.IssueKioskUtils;

import image.ImageScaling;
import image.ScaledDrawable;

import app.cyneza.CyneZaManager;

/**
 * <p>
 * IssueCellView class.
 * </p>
 * 
 */
public class IssueCellView<V extends IssueItem> extends CyneZaCellView<V> {

    /**
     * Issue being watched; updateModel swaps it, and observer registration follows it.
     */
    protected IssueKiosk issue;

    /**
     * Its tag holds the drawable id shown now, or null when none is shown.
     */
    protected ImageView statusIcon;

    /**
     * <p>
     * Constructor for IssueCellView.
     * </p>
     * 
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     */
    public IssueCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls refreshStatus on each issue change; it is registered only while an issue is set.
     */
    protected final IObserver<IssueKiosk> issueObserver = new IObserver<IssueKiosk>() {

        @Override
        public void updateModel(IssueKiosk issue) {
            refreshStatus();
        }
    };

    /**
     * When animated, the old icon fades out, then the new drawable is set and faded in with the
     * given alpha. An iconId of 0 or less sets no drawable.
     */
    private void setStatusIcon(boolean animated, final int iconId, final float alpha) {
        statusIcon.setVisibility(View.VISIBLE);
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), AnimRes.fadeOut);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    statusIcon.setImageDrawable(iconId > 0 ? getResources().getDrawable(iconId) : null);
                    statusIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.fadeIn));
                    statusIcon.setAlpha(alpha);
                }
            });

            statusIcon.startAnimation(anim);
        } else {
            statusIcon.setImageDrawable(iconId > 0 ? getResources().getDrawable(iconId) : null);
            statusIcon.setAlpha(alpha);
        }
        // statusIcon was just made VISIBLE, so this passes false and puts the title and subtitle
        // left of the icon.
        setTitleRules(statusIcon.getVisibility() == View.GONE);
    }

    /**
     * When animated, the icon becomes GONE and the text is re-anchored only after the fade-out
     * ends.
     */
    private void hideStatusIcon(boolean animated) {
        if (animated) {

            Animation anim = AnimationUtils.loadAnimation(getContext(), AnimRes.fadeOut);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    statusIcon.setImageDrawable(null);
                    statusIcon.setVisibility(View.GONE);
                    setTitleRules(statusIcon.getVisibility() == View.GONE);
                }
            });

            statusIcon.startAnimation(anim);
        } else {
            statusIcon.setImageDrawable(null);
            statusIcon.setVisibility(View.GONE);
            setTitleRules(statusIcon.getVisibility() == View.GONE);
        }
    }

    /**
     * Readable content plus an acquired issue gives the acquired icon at full alpha. An acquired
     * issue with no readable content gives the unacquired icon at 0.4 alpha. Anything else hides
     * the icon.
     */
    private void refreshStatus() {
        // Content counts as available only when a CONTENT source exists and is readable.
        KioskSource source = IssueKioskUtils.findSource(getContext(), issue, SourceInfo.SourceType.CONTENT);
        boolean contentAvailable = source != null && source.isReadable();
        if (contentAvailable && issue.isAcquired()) {
            // The icon is redrawn only when the tag differs. It is animated only when some icon
            // was tagged before, so the first icon after a bind appears without animation.
            if (statusIcon.getTag() == null || !statusIcon.getTag().equals(DrawableRes.acquiredIcon)) {
                setStatusIcon(statusIcon.getTag() != null, DrawableRes.acquiredIcon, 1f);
            }
            statusIcon.setTag(DrawableRes.acquiredIcon);
        } else if (issue.isAcquired()) {
            // This branch tags the unacquired icon, so the next refresh redraws only on a change.
            if (statusIcon.getTag() == null || !statusIcon.getTag().equals(DrawableRes.unacquiredIcon)) {
                setStatusIcon(statusIcon.getTag() != null, DrawableRes.unacquiredIcon, .4f);
            }
            statusIcon.setTag(DrawableRes.unacquiredIcon);
        } else {
            // The hide is animated only when an icon was shown before.
            hideStatusIcon(statusIcon.getTag() != null);
            statusIcon.setTag(null);
        }
    }

    /**
     * With overlay on (subtitle hidden), the icon is aligned to the cover's top and bottom;
     * otherwise it sits below the cover. Subject 0 clears the unused rule.
     */
    private void setIconRules(boolean overlay) {
        ((RelativeLayout.LayoutParams)statusIcon.getLayoutParams()).addRule(RelativeLayout.BELOW,
                overlay ? 0 : IdRes.coverId);
        ((RelativeLayout.LayoutParams)statusIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP,
                overlay ? IdRes.coverId : 0);
        ((RelativeLayout.LayoutParams)statusIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM,
                overlay ? IdRes.coverId : 0);
    }

    /**
     * With no icon, the title and subtitle align right with the container; with an icon, they end
     * left of it. Each rule is cleared with 0 in the other case.
     */
    private void setTitleRules(boolean noStatusIcon) {
        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT,
                noStatusIcon ? IdRes.containerId : 0);
        ((RelativeLayout.LayoutParams)subtitleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT,
                noStatusIcon ? IdRes.containerId : 0);

        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF,
                noStatusIcon ? 0 : IdRes.statusIconId);
        ((RelativeLayout.LayoutParams)subtitleView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF,
                noStatusIcon ? 0 : IdRes.statusIconId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyLayoutRules() {
        // The icon is aligned right with the container instead of the parent.
        super.applyLayoutRules();
        ((RelativeLayout.LayoutParams)statusIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT,
                IdRes.containerId);
        ((RelativeLayout.LayoutParams)statusIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeResolved(int width, int height) {
        // The cover URL is built from the issue and the size, instead of through the image
        // service's URL provider.
        if (isSizeSpecified(width, height)) {
            Point size = new Point(width, height);
            CoverUrl coverUrl = IssueKioskUtils.createCoverUrl(getContext(), model.getIssue(), size);
            imageView.setImageUrls(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean applyLayoutRules2() {
        // The flag that the subtitle is hidden also decides where the icon sits.
        boolean overlay = super.applyLayoutRules2();
        setIconRules(overlay);
        return overlay;
    }

    /** {@inheritDoc} */
    @Override
    protected void onAttachedToWindow() {
        // Registers the observer again after a detach, so updates resume while the cell is on
        // screen.
        super.onAttachedToWindow();
        if (issue != null) {
            issue.addObserver(issueObserver);
        }

    }

    /** {@inheritDoc} */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (issue != null) {
            issue.removeObserver(issueObserver);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up before the preview check, because applyLayoutRules2 and setTitleRules use it.
        statusIcon = (ImageView)findViewById(IdRes.statusIconId);
        if (!isInEditMode()) {
            // SRC_ATOP tints every status drawable with the theme's dark colour.
            statusIcon.setColorFilter(CyneZaManager.getInstance().getKioskTheme().getPrimaryDarkColor(),
                    PorterDuff.Mode.SRC_ATOP);
            imageView.getHierarchy()
                    .setPlaceholderImage(new ScaledDrawable(
                            CyneZaManager.getInstance().getHeaderDrawable(), ImageScaling.ScaleMode.ITEM_PLACEHOLDER));
        }

        setOnClickListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void updateModel(V model) {
        super.updateModel(model);
        // The observer is removed from the old issue before the field changes, so a recycled cell
        // stops reacting to it.
        if (issue != null) {
            issue.removeObserver(issueObserver);
        }
        issue = model.getIssue();
        // The tag is reset so the first refresh for the new issue draws without animation.
        statusIcon.setTag(null);
        if (issue != null) {
            issue.addObserver(issueObserver);
            refreshStatus();
        }
    }

}
