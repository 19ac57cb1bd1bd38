/*
 * Adds two effects to the sliding panel: a dimmed backdrop behind the open panel and a shadow
 * strip along the content's inner edge. setContentView records the caller's view and lets the base
 * class bind it. It then re-runs setSlidingSide, which places the view and the strip together in a
 * LinearLayout ordered by side. setOpened fades the backdrop before passing the change on; the
 * base class also calls it when the side changes.
 */
package slide;

import view.utils.Pixels;
import view.utils.ViewUtils;
import app.res.DrawableRes;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ShadowSlidingPanel extends SlidingPanel {
    public ShadowSlidingPanel(Context context) {
        this(context,null);
    }




    @Override
    public void setOpened(boolean isOpen, boolean isAnimated, boolean force) {
        // Only a real state change is animated: the backgroundColor property fades from
        // transparent to 0x90000000 on open, and back on close, over 250 ms. An unchanged state,
        // as in the base class's forced calls, sets the final backdrop directly.
        if(ShadowSlidingPanel.super.isOpen != isOpen) {

            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(this,
                    "backgroundColor", new ArgbEvaluator(), isOpen ? 0x0 : 0x90000000, isOpen ? 0x90000000 : 0x0);
            backgroundColorAnimator.setDuration(250);
            backgroundColorAnimator.start();
        }else if(isOpen){
            setBackgroundColor(0x90000000);
        }else
            ViewUtils.applyBackground(this,null);
        // Called last, so the comparison above still sees the old isOpen value.
        super.setOpened(isOpen, isAnimated, force);
    }

    /**
     * The caller's own view, kept apart from contentView, which holds the LinearLayout around it
     * once wrapped.
     */
    private View content;
    @Override
    public void setContentView(View view) {
        content = view;
        super.setContentView(content);
        // Wraps the newly bound view in its shadow layout; the base call also closes the panel
        // without animation.
        setSlidingSide(ShadowSlidingPanel.super.slidingSide);

    }

    @Override
    public void setSlidingSide(final int side) {
        super.setSlidingSide(side);

        // With no content there is nothing to wrap. Otherwise the view leaves its old wrapper and
        // all children are removed, because a view with a parent cannot be added to the new
        // wrapper.
        if(content != null)
        {
            if(contentView!=null) {//if content is already wrapped, detach it from the wrapper
                if (((ViewGroup) contentView).indexOfChild(content) != -1)
                    ((ViewGroup) content.getParent()).removeView(content);
            }
            removeAllViews();
        }else return;

        // Each case puts a strip Pixels.toPixels(16) thick on the edge facing away from the
        // sliding side; for example, a left panel gets the content and then a shadowRight strip.
        // Weight 0 keeps the strip at its fixed size, and alpha 64 of 255 gives roughly a
        // quarter-strength shadow. A gravity outside these cases leaves the panel with no child.
        switch (side){
            case Gravity.LEFT:
            case Gravity.START:
                super.setContentView(new LinearLayout(getContext()){
                    {

                        setOrientation(HORIZONTAL);
                        addView(content);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LayoutParams(Pixels.toPixels(16), LinearLayout.LayoutParams.MATCH_PARENT, 0f));
                                setBackgroundResource(DrawableRes.shadowRight);
                                getBackground().setAlpha(64);
                            }
                        });
                    }
                });
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                super.setContentView(new LinearLayout(getContext()){
                    {

                        setOrientation(HORIZONTAL);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LayoutParams(Pixels.toPixels(16), LinearLayout.LayoutParams.MATCH_PARENT, 0f));
                                setBackgroundResource(DrawableRes.shadowLeft);
                                getBackground().setAlpha(64);
                            }
                        });
                        addView(content);

                    }
                });
                break;
            // Vertical sides stack the strip below or above the content and stretch it across the
            // full width.
            case Gravity.TOP:
                super.setContentView(new LinearLayout(getContext()){
                    {
                        setOrientation(VERTICAL);
                        addView(content);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Pixels.toPixels(16), 0f));
                                setBackgroundResource(DrawableRes.shadowBottom);
                                getBackground().setAlpha(64);
                            }
                        });
                    }
                });
                break;
            case Gravity.BOTTOM:
                super.setContentView(new LinearLayout(getContext()){
                    {

                        setOrientation(VERTICAL);
                        addView(new View(getContext()) {
                            {
                                setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Pixels.toPixels(16), 0f));
                                setBackgroundResource(DrawableRes.shadowTop);
                                getBackground().setAlpha(64);
                            }
                        });
                        addView(content);

                        }
                });
        }
    }

    public ShadowSlidingPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowSlidingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
