/*
 * Popup that puts caller content in a background frame with an arrow image below it, positions
 * itself against an anchor through the AnchoredPopup hooks, and slides the arrow sideways to keep
 * it on the target point. computeXOffset works out the x offset and, near a screen edge, an arrow
 * shift. onMeasureAndLayout measures the body, chooses whether to sit above or below the anchor,
 * and reapplies the arrow. The shift is stored in _arrowOffset and recomputed after layout and
 * before show, because its padding depends on measured widths.
 */
package popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.gui.pelnonix.spreadbar.SpreadSeekBar;
import com.ralvavan.utils.widgets.AnchoredPopup;

import res.Drawables;

public class ArrowPopup2 extends AnchoredPopup {

    protected FrameLayout  _bodyFrame;
    private LinearLayout _arrowLayout;
    private ImageView    _arrowImage;
    private FrameLayout  _arrowFrame;

    protected int side;

    /**
     * Horizontal arrow shift in pixels from the center of the arrow frame; positive moves the
     * arrow right, negative moves it left.
     */
    private int _arrowOffset = 0;

    public ArrowPopup2(Context context, int side) {
        super(context);
        this.side = side;

        // This has to run before setContentView is used, because that override adds views into
        // _bodyFrame.
        buildLayout();
    }

    private void buildLayout() {
        LinearLayout mainLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        _bodyFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams bodyFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _bodyFrame.setLayoutParams(bodyFrameParams);
        _bodyFrame.setBackgroundResource(Drawables.popupBackground);

        _arrowFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams arrowFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _arrowFrame.setLayoutParams(arrowFrameParams);

        _arrowLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams arrowLayoutParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        _arrowLayout.setLayoutParams(arrowLayoutParam);

        _arrowImage = new ImageView(getContext());
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _arrowImage.setLayoutParams(arrowParams);
        _arrowImage.setImageResource(Drawables.popupArrow);
        _arrowLayout.addView(_arrowImage);
        _arrowFrame.addView(_arrowLayout);

        mainLayout.addView(_bodyFrame);
        mainLayout.addView(_arrowFrame);

        // Calls the base method directly, because this class's own setContentView would try to add
        // the root into its own child _bodyFrame.
        super.setContentView(mainLayout);
    }

    /**
     * Set the offset of the arrow.
     */
    private void setArrowOffset(int offset) {
        _arrowOffset = offset;

        // Left padding that puts the image's center at the frame's center plus the offset, rounded
        // by adding 0.5. For example, frame 200, image 20 and offset -30 give 100 - 10 - 30 + 0.5
        // = 60.5, cast to 60, so the image is centered at 70. Before a measure pass both widths
        // are 0 and only the offset counts.
        int paddingH = (int)(_arrowFrame.getMeasuredWidth()/2.0f - _arrowImage.getMeasuredWidth()/2.0f + _arrowOffset + 0.5f);

        // A zero result means the arrow sits centered, so plain center gravity is used instead of
        // left gravity plus padding.
        if (paddingH != 0)
            _arrowLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
        else
            _arrowLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        _arrowLayout.setPadding(paddingH,0,0,0);
    }

    @Override
    protected int computeXOffset(Rect inRect, View contentView, View vanchor ) {

        int cursorOffset = 0;
        if (vanchor instanceof SpreadSeekBar)
            cursorOffset = (int)(((SpreadSeekBar) vanchor).getCursorOffset() + 0.5f);

        // With an anchor that is not a SpreadSeekBar, cursorOffset stays 0, so a 200 px wide rect
        // gives x = (int)(-99.5) = -99.
        int x  = (int)( cursorOffset - inRect.width() / 2.f + 0.5f);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Screen x the arrow should point at: inRect.left + x + half the rect width, which is
        // roughly inRect.left + cursorOffset.
        float requieredWidth = x + inRect.width() / 2.0f + inRect.left;

        // Shift the arrow when the popup is clamped at a screen edge
        if (contentView.getMeasuredWidth()/2.0f > requieredWidth) {
            // For example, content 300 wide and a target at 100 give diff = (int)(150 - 100 + 0.5)
            // = 50, so the arrow moves 50 px left of center.
            int diff = (int)(contentView.getMeasuredWidth()/2.0f - requieredWidth+0.5f);
            setArrowOffset(diff * -1);
        } else if (screenWidth - contentView.getMeasuredWidth()/2.0f < requieredWidth  ) {
            // For example, screen 1080, content 300 and target 1000 give diff = (int)(150 - 80 +
            // 0.5) = 70, so the arrow moves 70 px right of center.
            int diff = (int)(contentView.getMeasuredWidth()/2.0f - (screenWidth - (inRect.left + x + + inRect.width() / 2.0f))+0.5f);
            setArrowOffset(diff);
        } else setArrowOffset(0);

        return x;
    }


    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View bodyView) {
        // Set content
        bodyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bodyView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupHeight = bodyView.getMeasuredHeight();

        // Calculate height
        int displayHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        // The popup goes above the anchor when there is more space above it than below. For
        // example, display 1920 with anchor top 1500 and bottom 1600 gives 1500 > 320, so yOrigin
        // = 1500 - popupHeight.
        boolean onTop    = anchorRect.top > displayHeight - anchorRect.bottom;
        int     yOrigin  = onTop ? anchorRect.top - popupHeight : anchorRect.bottom;

        setWidgetSpecs(yOrigin);
         // Reapplies the stored offset so the arrow padding is recomputed from the current
         // measured widths.
         refreshArrow();
    }

    @Override
    public void show(View vAnchor) {
        setArrowOffset(_arrowOffset);
        super.show(vAnchor);
    }

    public void updatePosition() {
        // Does nothing while the base class's _anchoredView is null; otherwise passes -1 for both
        // offset arguments.
        if (_anchoredView != null) {
            update(_anchoredView, -1,-1);
        }
    }

    private void refreshArrow() {
        setArrowOffset(_arrowOffset);
    }

    @Override
    public void setContentView(View contentView) {
        // Content goes inside the body frame, under the popup background, with the arrow frame
        // below it.
        _bodyFrame.addView(contentView);
    }

    @Override
    public void update(View anchor, int xOffset, int yOffset) {
        super.update(anchor, xOffset, yOffset);
    }
}
