/*
 * Shows a full-width bar at the bottom of the reader view with one line of text and a close
 * button. Text changes are animated by a TextSwitcher. The bar is added to the container once, in
 * the constructor, and is then only shown or hidden by changing visibility with a short fade.
 * Tapping close hides the activity's stack bar and fades the bar out.
 */
package app.reader.reflow;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.SafeHandler;

import app.reader.stats.AnimRes;
import app.reader.stats.ResourceIds;
import view.utils.Pixels;

public class TextBanner {

    private ReaderActivity activity;

    private TextSwitcher switcher;

    private ReaderView container;

    private LinearLayout bar;

    private AlphaAnimation showAnimation, hideAnimation;

    private Handler handler;

    public TextBanner(ReaderActivity activity, ReaderView container) {
        this.activity = activity;
        this.container = container;
        handler = SafeHandler.getInstance().createHandler();
        createViews();
    }

    private void createViews() {

        ImageView closeButton = new ImageView(activity);
        closeButton.setImageResource(ResourceIds.closeDrawable);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(55), Pixels.toPixels(55)));
        // Exceptions from hiding the stack bar are printed. Because of that they also skip
        // hideBar, which comes after it in the same try block.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.hideStackBar();
                    hideBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        switcher = new TextSwitcher(activity);
        switcher.setInAnimation(activity, AnimRes.switcherIn);
        switcher.setOutAnimation(activity,AnimRes.switcherOut);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switcher.setLayoutParams(lp);

        // The switcher calls this factory for each of its two child views, so both views share
        // this style.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(activity);
                t.setSingleLine();
                t.setEllipsize(TextUtils.TruncateAt.END);
                t.setGravity(Gravity.CENTER_VERTICAL);
                t.setPadding(Pixels.toPixels(10), Pixels.toPixels(10), Pixels.toPixels(10), Pixels.toPixels(10));

                t.setTextColor(Color.WHITE);
                t.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                return t;
            }
        });

        bar = new LinearLayout(activity);
        // An alpha of 192 out of 255 makes the black about 75% opaque.
        bar.setBackgroundColor(Color.argb(192, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));
        FrameLayout.LayoutParams rfp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Pixels.toPixels(55),Gravity.BOTTOM);
        bar.setLayoutParams(rfp);

        // Weight 1 lets the switcher take the width that the 55-unit close button leaves.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,Pixels.toPixels(55), 1);
        bar.addView(switcher, lp1);
        bar.addView(closeButton);

        // The bar is attached hidden, so setVisible(true) can fade it in later.
        bar.setVisibility(View.INVISIBLE);
        container.addView(bar);

    }

    private void fadeIn(final View v) {
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(300);
        // setAnimation only attaches the fade. It runs when the bar is next drawn after being made
        // visible.
        v.setAnimation(showAnimation);
    }

    private void fadeOut(final View v) {
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(200);
        v.setAnimation(hideAnimation);
        v.startAnimation(hideAnimation);
    }

    /**
     * isShown is false if the bar or any ancestor is hidden, and in that case nothing happens.
     */
    private void hideBar() {
        if (bar != null && bar.isShown()) {
            fadeOut(bar);
            // The delay equals the 200 ms fade. The bar therefore goes invisible as the fade ends
            // instead of returning to full opacity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bar.setVisibility(View.INVISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Showing skips the fade when the bar is already on screen, so repeated calls do not restart
     * it.
     */
    public void setVisible(boolean visible) {
        if(visible) {
            if(! bar.isShown() ) {
                bar.setVisibility(View.VISIBLE);
                fadeIn(bar);
            }
        }
        else {
            hideBar();
        }
    }

    /**
     * TextSwitcher plays the out and in animations between its two views on each call.
     */
    public void setText(String s) {
        switcher.setText(s);
    }
}
