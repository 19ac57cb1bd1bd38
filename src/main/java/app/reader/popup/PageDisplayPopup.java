/*
 * Arrow popup that edits ReaderSettings for page display: five mode buttons, a snap toggle, a
 * zoom-max seek bar and an rm-detector toggle. The constructor inflates the layout, sets this
 * object as listener on the buttons, toggles and seek bar, then copies the current settings into
 * the controls. After that, each click, toggle or drag writes straight back to settings. The snap
 * toggle is enabled only for smart-fit modes.
 */
package app.reader.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.utils.widgets.ArrowPopup;

import app.reader.stats.LayoutIds;
import app.reader.stats.ViewIds;

public class PageDisplayPopup extends ArrowPopup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private ImageView defaultButton = null;
    private ImageView fillButton = null;
    private ImageView fitButton = null;
    private ImageView smartFitCenterButton = null;
    private ImageView smartFitButton = null;
    private TextView label = null;

    private ToggleButton firstToggle = null;
    private SeekBar zoomSeekBar = null;
    private ToggleButton secondToggle = null;

    private ReaderSettings settings;

    public PageDisplayPopup(Context context, ReaderSettings settings) {
        super(context, 500);

        // buildView runs before settings is assigned, which works because it only finds views and
        // attaches listeners; syncControls must come after the assignment.
        _containerLayout.addView(buildView());
        this.settings = settings;
        syncControls();
    }

    private View buildView() {
        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScrollView layout = (ScrollView) inflater.inflate(LayoutIds.page_display_popup, null);

        this.defaultButton = (ImageView) layout.findViewById(ViewIds.page_display_default);
        this.defaultButton.setOnClickListener(this);
        // Each button's tag holds its page display value, and onClick and selectDisplay both read
        // it back.
        this.defaultButton.setTag(Constants.PageDisplay.PageDisplayDefault);

        this.fillButton = (ImageView) layout.findViewById(ViewIds.page_display_fill);
        this.fillButton.setOnClickListener(this);
        this.fillButton.setTag(Constants.PageDisplay.PageDisplayFill);

        this.fitButton = (ImageView) layout.findViewById(ViewIds.page_display_fit);
        this.fitButton.setOnClickListener(this);
        this.fitButton.setTag(Constants.PageDisplay.PageDisplayFit);

        this.smartFitCenterButton = (ImageView) layout.findViewById(ViewIds.page_display_smart_fit_center);
        this.smartFitCenterButton.setOnClickListener(this);
        this.smartFitCenterButton.setTag(Constants.PageDisplay.PageDisplaySmartFitCenter);

        this.smartFitButton = (ImageView) layout.findViewById(ViewIds.page_display_smart_fit);
        this.smartFitButton.setOnClickListener(this);
        this.smartFitButton.setTag(Constants.PageDisplay.PageDisplaySmartFit);

        this.label = (TextView) layout.findViewById(ViewIds.page_display_label);
        this.firstToggle = (ToggleButton) layout.findViewById(ViewIds.snap_toggle);
        this.firstToggle.setOnCheckedChangeListener(this);

        this.zoomSeekBar = (SeekBar) layout.findViewById(ViewIds.zoom_seek_bar);
        // Progress is zoom times 100, so a maximum of 800 allows a zoom max of 8.0.
        this.zoomSeekBar.setMax(800);
        this.zoomSeekBar.setOnSeekBarChangeListener(this);

        this.secondToggle = (ToggleButton) layout.findViewById(ViewIds.rm_detector_toggle);
        this.secondToggle.setOnCheckedChangeListener(this);

        return layout;
    }

    private void updateToggleState(boolean isSmartFit) {
        // The toggle is disabled before it is unchecked, so the resulting onCheckedChanged call is
        // ignored and the saved snap setting survives a switch to a non-smart-fit mode.
        this.firstToggle.setEnabled(isSmartFit);
        if (!isSmartFit) {
            this.firstToggle.setChecked(false);
        } else {
            this.firstToggle.setChecked(this.settings.isSnapActivated());
        }

        // The label is dimmed to dark grey when snapping is unavailable.
        int textColor = isSmartFit ? Color.WHITE : Color.rgb(55, 55, 55);

        this.label.setTextColor(textColor);
    }

    private void syncControls() {
        selectDisplay(this.settings.getPageDisplay());

        // This sets the toggle to the saved value even when selectDisplay has disabled it; the
        // listener skips the write because the toggle is disabled.
        this.firstToggle.setChecked(this.settings.isSnapActivated());

        // Rounds to the nearest step: zoom max 2.346 gives 234.6 + 0.5, which truncates to 235.
        // Because the listener is attached, a change here fires onProgressChanged, which writes
        // 2.35 back to settings.
        int position = (int) ((this.settings.getZoomMax() * 100) + 0.5f);
        this.zoomSeekBar.setProgress(position);

        this.secondToggle.setChecked(this.settings.isRmDetectorActivated());
    }

    private void selectButton(ImageView button) {
        // Exactly one button ends up selected, matched by reference against the clicked view.
        this.defaultButton.setSelected(button == this.defaultButton);
        this.fillButton.setSelected(button == this.fillButton);
        this.fitButton.setSelected(button == this.fitButton);
        this.smartFitCenterButton.setSelected(button == this.smartFitCenterButton);
        this.smartFitButton.setSelected(button == this.smartFitButton);

        Constants.PageDisplay display = (Constants.PageDisplay) button.getTag();
        this.updateToggleState(Constants.PageDisplay.isSmartFit(display));
    }

    private void selectDisplay(Constants.PageDisplay display) {
        // Tags are compared by reference with ==, so a value with no matching tag leaves all five
        // buttons unselected.
        this.defaultButton.setSelected(display == this.defaultButton.getTag());
        this.fillButton.setSelected(display == this.fillButton.getTag());
        this.fitButton.setSelected(display == this.fitButton.getTag());
        this.smartFitCenterButton.setSelected(display == this.smartFitCenterButton.getTag());
        this.smartFitButton.setSelected(display == this.smartFitButton.getTag());

        this.updateToggleState(Constants.PageDisplay.isSmartFit(display));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Snap changes count only while the toggle is enabled, that is, in a smart-fit mode.
        if (buttonView == this.firstToggle && this.firstToggle.isEnabled()) {
            this.settings.setSnapActivated(isChecked);
        } else if (buttonView == this.secondToggle) {
            this.settings.setRmDetectorActivated(isChecked);
        }
    }

    @Override
    public void onClick(View button) {
        // Only the mode buttons carry a PageDisplay tag, so other clicks are ignored. The buttons
        // are updated before the settings.
        if (button instanceof ImageView && button.getTag() instanceof Constants.PageDisplay) {
            this.selectButton((ImageView) button);
            this.settings.setPageDisplay((Constants.PageDisplay) button.getTag());
        }
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
        // Writes on every change, whether from the user or from syncControls; for example progress
        // 150 sets zoom max to 1.5.
        this.settings.setZoomMax((progress * 1.0f) / 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void show(View anchor) {
        super.show(anchor);
    }
}
