/*
 * Builds a small vertical panel with a one-line centered title above a wrapping subtitle, used as
 * marker info-window contents. setContent rebuilds the children on each call, and the width limits
 * come from the display size read at construction. The framed flag adds bottom padding at once and
 * swaps the white background for a resource when the size changes. The widest child width is
 * recorded on each draw.
 */
package app.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.DeviceUtils;

import app.reader.stats.ResourceIds;

public class InfoWindowView extends LinearLayout
{
    /**
     * Read once at construction; half of its width caps both text views.
     */
    private Point displaySize;
    private TextView subTitleView, titleView;
    private boolean framed;
    private int infoWidth;

    public InfoWindowView (Context context)
    {
        super(context);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        framed = false;
        initViews();
    }

    private void initViews()
    {
        displaySize = DeviceUtils.getDisplaySize(getContext());
        this.titleView = new TextView(getContext());
        this.subTitleView = new TextView(getContext());

    }

    private void setMarkerSubTitle(String subTitle)
    {
        subTitleView.setGravity(Gravity.LEFT);
        // The width is capped at half the display width, in pixels.
        subTitleView.setMaxWidth(displaySize.x / 2);
        // getWidth returns the laid-out width, which is 0 until a layout pass has run, so on a
        // fresh view this minimum is 0.
        subTitleView.setMinWidth(titleView.getWidth());
        subTitleView.setText(subTitle);
        subTitleView.setTextColor(Color.DKGRAY);
        subTitleView.setPadding(5, 5, 5, 5);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(subTitleView, params);
    }

    private void setMarkerTitle(String title)
    {
        Paint paint = titleView.getPaint();

        // Kept to one line, so a long title does not wrap.
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxWidth(displaySize.x / 2);
        // Measured text width plus 80 px of slack, so that, for example, 120 px of text gives 200
        // px.
        titleView.setMinWidth(((int) paint.measureText(title)) + 80);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(5, 5, 5, 5);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, params);
    }

    public void setContent (String title, String subTitle, boolean framed)
    {
        this.framed = framed;
        if (framed)
        {
            // Keeps 5 px on each side and adds 50 px below the content; when framed is false the
            // padding is left as it was.
            setPadding(5, 0, 5, 50);
        }
        // The title is added before the subtitle, which gives the vertical order. A second call
        // replaces the views of the first.
        removeAllViews();
        if (title != null)
        {
            setMarkerTitle(title);

        }
        if (subTitle != null)
        {
            setMarkerSubTitle(subTitle);
        }

    }

    @Override
    protected void onDraw (Canvas canvas)
    {
        super.onDraw(canvas);
        // Records the wider child after each draw; getInfoWinWidth returns 0 until the first draw.
        infoWidth = Math.max(titleView.getWidth(), subTitleView.getWidth());

    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        if (framed)
        {
            // Applied on size change rather than in setContent, and replaces the white background.
            setBackgroundResource(ResourceIds.info_window_background);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public int getInfoWinWidth()
    {
        return infoWidth;
    }

    public TextView getSubTitle()
    {
        return subTitleView;
    }

    public TextView getTitle()
    {
        return titleView;
    }
}
