/*
 * Abstract Drawable that forwards alpha, filters, tint, state, level, bounds and hotspots to a
 * single wrapped drawable, with fixed defaults when none is held. Callbacks it receives as a
 * Drawable.Callback go up to its own callback with itself as the source. mutate mutates the
 * wrapped drawable only once, and no constant state is exposed.
 */
package ui.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * Set by the first effective mutate so that later calls do nothing.
     */
    private boolean mutated;
    private Drawable wrappedDrawable;

    abstract static class WrapperConstantState extends ConstantState {
        WrapperConstantState() {
        }
    }

    public DrawableWrapper(Drawable drawable) {
        this.wrappedDrawable = drawable;
    }

    @Override
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
    }

    @Override
    public boolean canApplyTheme() {
        return super.canApplyTheme();
    }

    @Override
    public int getAlpha() {
        // 255 is full opacity, reported when nothing is wrapped.
        return this.wrappedDrawable != null ? this.wrappedDrawable.getAlpha() : 255;
    }

    @Override
    public int getChangingConfigurations() {
        // Unlike most methods here, this reads the wrapped drawable without a null check, so it
        // requires one to be set; the | 0 changes nothing.
        return super.getChangingConfigurations() | 0 | this.wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public ConstantState getConstantState() {
        // With no constant state, code that copies drawables through getConstantState gets null
        // and cannot duplicate this one.
        return null;
    }

    @Override
    public void getHotspotBounds(Rect outRect) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.getHotspotBounds(outRect);
        } else {
            outRect.set(getBounds());
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 is the Drawable convention for having no intrinsic size.
        return this.wrappedDrawable != null ? this.wrappedDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.wrappedDrawable != null ? this.wrappedDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getOpacity() {
        // -2 is PixelFormat.TRANSPARENT, used when nothing is wrapped.
        return this.wrappedDrawable != null ? this.wrappedDrawable.getOpacity() : -2;
    }

    @Override
    public void getOutline(Outline outline) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.getOutline(outline);
        } else {
            super.getOutline(outline);
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Without a wrapped drawable this returns false and leaves padding untouched.
        return this.wrappedDrawable != null && this.wrappedDrawable.getPadding(padding);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        Callback callback = getCallback();
        if (callback != null) {
            // The wrapper passes itself rather than who, so the host sees the drawable it actually
            // holds.
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public boolean isStateful() {
        return this.wrappedDrawable != null && this.wrappedDrawable.isStateful();
    }

    @Override
    public Drawable mutate() {
        // super.mutate returns this for a plain Drawable, and the flag limits the work to one
        // call. The result of createConstantState is discarded, and the wrapped drawable is
        // mutated so changes here do not reach other users of its shared state.
        if (!this.mutated && super.mutate() == this) {
            createConstantState();
            if (this.wrappedDrawable != null) {
                this.wrappedDrawable.mutate();
            }
            this.mutated = true;
        }
        return this;
    }

    @Override
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        return this.wrappedDrawable != null && this.wrappedDrawable.setLayoutDirection(layoutDirection);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return this.wrappedDrawable != null && this.wrappedDrawable.setLevel(level);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (this.wrappedDrawable != null) {
            // Bounds pass to the wrapped drawable unchanged, so it fills the wrapper's bounds.
            this.wrappedDrawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (this.wrappedDrawable == null || !this.wrappedDrawable.isStateful()) {
            return false;
        }
        boolean changed = this.wrappedDrawable.setState(state);
        if (changed) {
            // After a state change the current bounds are applied to the wrapped drawable again.
            onBoundsChange(getBounds());
        }
        return changed;
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            // Scheduling, like invalidation and unscheduling, is forwarded with this wrapper as
            // the source.
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setColorFilter(cf);
        }
    }

    @Override
    public void setHotspot(float x, float y) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setHotspot(x, y);
        }
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setHotspotBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setTintList(ColorStateList tint) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setTintList(tint);
        }
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setTintMode(tintMode);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Non-short-circuit so the wrapped drawable is always updated as well.
        return (this.wrappedDrawable != null && this.wrappedDrawable.setVisible(visible, restart)) | changed;
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    public Drawable getWrappedDrawable() {
        return this.wrappedDrawable;
    }

    /**
     * Package-private hook called from mutate; here it returns null, and the caller ignores its
     * result.
     */
    WrapperConstantState createConstantState() {
        return null;
    }
}
