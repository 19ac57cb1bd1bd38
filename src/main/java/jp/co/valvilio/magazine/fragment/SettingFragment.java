/*
 * Builds the settings screen, picking one of three layouts by login state and wiring its switches,
 * tap-area buttons, stepper and storage radio buttons to SettingManager, which holds every value.
 * The shared helpers setupSwitch and setupStepper bind a row to a small listener interface, and
 * each change is written to SettingManager at once. An SD card listener, registered in onCreate
 * and removed in onDestroy, refreshes the storage buttons, and so does onResume. The tap-area
 * buttons read the change-page-by-tap flag each time they are redrawn, so that flag must be
 * written before they are updated.
 */
package jp.co.valvilio.magazine.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.receiver.SDCardMountReceiver;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.DeviceUtil;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SettingManager;

/**
 * Fragment for showing application settings.
 */
public class SettingFragment extends Fragment {

    /**
     * Created only in setupStorageRadios, which runs only for non-B2B users; they stay null
     * otherwise, and updateStorageButtons then returns early.
     */
    private Button internalStorageButton;
    private Button sdCardButton;
    /**
     * Title above the tap-area buttons; updateTitleColor greys it when page turning by tap is
     * switched off.
     */
    private TextView tabAreaTitle;
    /**
     * Set in setupTapAreaSection before any tap-area button update, since those updates look up
     * the buttons inside it.
     */
    private View tapAreaView;

    /**
     * While true, the long-tap row is hidden and its switch is not wired.
     */
    private boolean isLongTapHidden = true;

    /**
     * Mount events can arrive whether or not the storage buttons exist; updateStorageButtons
     * returns early when they were never created.
     */
    private SDCardMountReceiver.SdCardListener mountListener = new SDCardMountReceiver.SdCardListener() {
        @Override
        public void onSdCardMounted() {
            AppLogger.instance.log("onMount");
            updateStorageButtons();
        }

        @Override
        public void onSdCardUnmounted(String id) {
            AppLogger.instance.log(id);
            updateStorageButtons();
        }
    };

    /**
     * Pairs each tap-area pattern with a string id.
     */
    public enum TapAreaType {
        TAP_AREA_LEFT_RIGHT("taparea_01"),
        TAP_AREA_TOP_BOTTOM("taparea_02"),
        TAP_AREA_BOTTOM_TOP("taparea_03");

        public String id;

        TapAreaType(String id) {
            this.id = id;
        }
    }

    /**
     * Links each SettingManager tap area to its button id and its on and off background drawables,
     * so one loop can draw or wire every button.
     */
    public enum TAP_AREA_RESOURCE {
        LEFT_RIGHT(SettingManager.TAP_AREA.LEFT_RIGHT, R.id.setting_tap_area_left_right, R.drawable.pattern_01_on,
                R.drawable.pattern_01_off, TapAreaType.TAP_AREA_LEFT_RIGHT),
        TOP_BOTTOM(SettingManager.TAP_AREA.TOP_BOTTOM, R.id.setting_tap_area_top_bottom, R.drawable.pattern_02_on,
                R.drawable.pattern_02_off, TapAreaType.TAP_AREA_TOP_BOTTOM),
        BOTTOM_TOP(SettingManager.TAP_AREA.BOTTOM_TOP, R.id.setting_tap_area_bottom_top, R.drawable.pattern_03_on,
                R.drawable.pattern_03_off, TapAreaType.TAP_AREA_BOTTOM_TOP);

        public SettingManager.TAP_AREA value;
        public int resId;
        public int onImageResId;
        public int offImageResId;
        public TapAreaType tapAreaType;

        TAP_AREA_RESOURCE(
                SettingManager.TAP_AREA value,
                int resId,
                int onImageResId,
                int offImageResId,
                TapAreaType tapAreaType) {

            this.value = value;
            this.resId = resId;
            this.onImageResId = onImageResId;
            this.offImageResId = offImageResId;
            this.tapAreaType = tapAreaType;
        }
    }

    /**
     * The flag is saved before the buttons are redrawn because updateTapAreaButtons reads it; with
     * the order swapped, the highlight would show the old state.
     */
    private void applyChangePageByTap(boolean isOn) {
        updateTitleColor(isOn);
        SettingManager.setChangePageByTap(isOn);
        updateTapAreaButtons(SettingManager.getTapArea());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so mount events are heard across view
        // re-creation.
        SDCardMountReceiver.registerListener(mountListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        // B2B login takes precedence; otherwise the MS layout is used when available, else the
        // default one.
        if (LoginManager.getInstance().isB2bLoggedIn()) {
            view = inflater.inflate(R.layout.fragment_setting_b2b, container, false);
        } else {
            if (LoginManager.getInstance().isMsAvailable()) {
                view = inflater.inflate(R.layout.mvvm_ms_fragment_setting, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_setting, container, false);
            }
        }

        // Kept for updateTitleColor, which recolors it when the tap switch changes.
        tabAreaTitle = (TextView) view.findViewById(R.id.tab_area_title);
        // Hides rows only when MS is available; the sections are set up afterwards on whatever
        // remains.
        hideDownloadRows(view);
        setSubHeaderText(view, R.id.setting_header_viewer, R.string.viewer_setting);
        setupViewerSection(view);

        setSubHeaderText(view, R.id.setting_header_download, R.string.download_setting);
        setupDownloadSection(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDCardMountReceiver.unregisterListener(mountListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Storage state may change while the screen is away, so the buttons are refreshed on each
        // resume.
        updateStorageButtons();
    }

    private void setupViewerOptions(View view) {
        setupChangePageByTapSwitch(view);
        setupTapAreaSection(view);
    }

    private void setupViewerSection(View view) {
        // Long-tap and volume options are only for non-B2B users; the tap options are set up for
        // everyone.
        if (!LoginManager.getInstance().isB2bLoggedIn()) {
            setupLongTapSwitch(view);
            setupVolumeSection(view);
        }
        setupViewerOptions(view);
    }

    private void setupDownloadSection(View view) {
        // Non-B2B users get the auto-download switch and the storage choice; B2B users get
        // auto-deletion instead.
        if (!LoginManager.getInstance().isB2bLoggedIn()) {
            setupFavoriteAutoDownloadSwitch(view);
            setupStorageRadios(view);
        } else {
            setupAutoDeletion(view);
        }
    }

    private void setupLongTapSwitch(View view) {
        if (isLongTapHidden) {
            view.findViewById(R.id.open_viewer_by_long_tap_container).setVisibility(View.GONE);
            return;
        }

        SwitchListener listener = new SwitchListener() {
            @Override
            public void onToggle(boolean b) {
                SettingManager.setOpenViewerByLongTapInHome(b);
            }
        };
        setupSwitch(view, R.id.setting_switch_open_viewer_by_long_tap,
                R.string.open_viewer_by_long_tap,
                SettingManager.isOpenViewerByLongTapInHome(), listener);
    }

    private void setupChangePageByTapSwitch(View view) {
        // Routed through applyChangePageByTap so the title color and the tap-area buttons follow
        // the new flag.
        SwitchListener listener = isOn -> {
            SettingFragment.this.applyChangePageByTap(isOn);
        };
        setupSwitch(view, R.id.setting_switch_change_page_by_tap, R.string.change_page_by_tap,
                SettingManager.isChangePageByTap(), listener);
    }

    private void setupVolumeSection(View view) {
        setupChangePageByVolumeSwitch(view);
    }

    private void setupChangePageByVolumeSwitch(View view) {
        SwitchListener listener = new SwitchListener() {
            @Override
            public void onToggle(boolean b) {
                SettingManager.setChangePageByVolume(b);
            }
        };
        setupSwitch(view, R.id.setting_switch_change_page_by_volume,
                R.string.change_page_by_volume,
                SettingManager.isChangePageByVolume(), listener);
    }

    private void setupTapAreaSection(View view) {
        tapAreaView = view.findViewById(R.id.setting_tap_area);
        // Draws the starting highlight for the stored area; while tap paging is off, every button
        // shows its off image.
        updateTapAreaButtons(SettingManager.getTapArea());

        for (TAP_AREA_RESOURCE resource : TAP_AREA_RESOURCE.values()) {
            ((Button)tapAreaView.findViewById(resource.resId))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while tap paging is off, so the stored area cannot change
                    // then.
                    if (SettingManager.isChangePageByTap()) {
                        // The redraw uses the tapped value directly, so its order relative to the
                        // save below does not matter.
                        updateTapAreaButtons(resource.value);
                        SettingManager.setTapArea(resource.value);
                    }
                }
            });
        }
    }

    private void setupAutoDeletion(View view) {
        StepperListener listener = new StepperListener() {
            // Each step changes the stored size and returns its formatted text for the value view.
            @Override
            public String decrement() {
                SettingManager.decreaseAutoDeletionSize();
                return getAvailableSpaceText();
            }

            @Override
            public String increment() {
                SettingManager.increaseAutoDeletionSize();
                return getAvailableSpaceText();
            }
        };
        // The stepper starts enabled only if auto-deletion is on; the returned handle lets the
        // switch enable or disable it later.
        final StepperEnableListener stepperListener = setupStepper(view, R.id.setting_stepper_available_space,
                R.string.available_space, getAvailableSpaceText(), SettingManager.isAutoDeletion(), listener);

        SwitchListener switchListener = new SwitchListener() {
            @Override
            public void onToggle(boolean b) {
                // Saves the flag first, then enables or disables the stepper to match it.
                SettingManager.setAutoDeletion(b);
                stepperListener.setEnabled(b);
            }
        };
        setupSwitch(view, R.id.setting_switch_auto_deletion, R.string.auto_deletion, SettingManager.isAutoDeletion(), switchListener);
    }

    private void setupFavoriteAutoDownloadSwitch(View view) {
        SwitchListener listener = new SwitchListener() {
            @Override
            public void onToggle(boolean b) {
                SettingManager.setFavoriteTitleAutoDownload(b);
                //logging
                ReproHelper.ReproProfiles.setAutoDownload(b);
            }
        };
        setupSwitch(view, R.id.setting_switch_favorite_title_auto_download,
                R.string.favorite_title_auto_download, SettingManager.isFavoriteTitleAutoDownload(),
                listener);
    }

    private void setupStorageRadios(View view) {
        // Both radio buttons are added to the container inside this view, internal storage first.
        View radioButtonView = view.findViewById(R.id.setting_radio_button_zave_stored_storage);
        setHeaderText(radioButtonView, R.string.zave_stored_storage);
        internalStorageButton = createStorageRadioButton(radioButtonView, SettingManager.ZAVE_STORED_STORAGE.INTERNAL_STORAGE);
        sdCardButton = createStorageRadioButton(radioButtonView, SettingManager.ZAVE_STORED_STORAGE.SD_CARD);
    }

    /**
     * A method to update color of storage buttons
     */
    private void updateStorageButtons() {
        if (internalStorageButton == null || sdCardButton == null) {
            return;
        }
        // Both choices are enabled only when external storage is present, so neither can be
        // changed without it.
        internalStorageButton.setEnabled(DeviceUtil.hasExternalStorage());
        sdCardButton.setEnabled(DeviceUtil.hasExternalStorage());

        // Only the SD card label changes color; the internal storage label keeps its layout color.
        int resId = DeviceUtil.hasExternalStorage() ? R.color.radio_button_enable_text_color
                : R.color.radio_button_disable_text_color;
        sdCardButton.setTextColor(getResources().getColor(resId));

        // The backgrounds mark the stored choice as checked; any other value leaves them
        // unchanged.
        switch (SettingManager.getZaveStoredStorage()) {
            case INTERNAL_STORAGE:
                internalStorageButton.setBackgroundResource(R.drawable.radio_button_checked);
                sdCardButton.setBackgroundResource(R.drawable.radio_button_not_checked);
                break;
            case SD_CARD:
                internalStorageButton.setBackgroundResource(R.drawable.radio_button_not_checked);
                sdCardButton.setBackgroundResource(R.drawable.radio_button_checked);
                break;
            default:
                break;
        }
    }

    /**
     * Binds a switch row: sets its title, finds the toggle by its tag and shows the stored state.
     */
    private void setupSwitch(View view, int switchContainerId, int titleId, boolean isOn, SwitchListener listener) {
        final View switchContainer = view.findViewById(switchContainerId);
        TextView switchTextView = (TextView) switchContainer.findViewById(R.id.setting_switch_text);
        switchTextView.setText(titleId);

        ToggleButton switchButton = (ToggleButton) switchContainer.findViewWithTag("setting_switch_button");
        // The old listener is cleared before setChecked so that showing the stored state does not
        // call onToggle and write the value back; the new listener is attached afterwards.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(isOn);
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            listener.onToggle(isChecked);
        });
    }

    /**
     * Binds a stepper row whose four views all start in the same enabled state; minus and plus
     * call the listener and show the text it returns.
     */
    private StepperEnableListener setupStepper(View view, int stepperContainerId, int titleId, String value,
                                              boolean isEnabled, final StepperListener listener) {
        final View stepperContainer = view.findViewById(stepperContainerId);
        final TextView textView = (TextView) stepperContainer.findViewById(R.id.setting_stepper_text);
        textView.setEnabled(isEnabled);
        textView.setText(titleId);

        final TextView valueView = (TextView) stepperContainer.findViewById(R.id.setting_stepper_value);
        valueView.setEnabled(isEnabled);
        valueView.setText(value);

        final Button minusButton = (Button) stepperContainer.findViewById(R.id.setting_stepper_minus);
        minusButton.setEnabled(isEnabled);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = listener.decrement();
                valueView.setText(text);
            }
        });

        final Button plusButton = (Button) stepperContainer.findViewById(R.id.setting_stepper_plus);
        plusButton.setEnabled(isEnabled);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = listener.increment();
                valueView.setText(text);
            }
        });

        // Handle that enables or disables the title, the value and both buttons together.
        return new StepperEnableListener() {
            @Override
            public void setEnabled(boolean isOn) {
                textView.setEnabled(isOn);
                valueView.setEnabled(isOn);
                minusButton.setEnabled(isOn);
                plusButton.setEnabled(isOn);
            }
        };
    }

    private void setSubHeaderText(View view, int layoutId, int resourceId) {
        View headerView = view.findViewById(layoutId);
        ((TextView) headerView.findViewById(R.id.setting_header_text)).setText(resourceId);
    }

    private void setHeaderText(View view, int resourceId) {
        ((TextView) view.findViewById(R.id.setting_header_text)).setText(resourceId);
    }

    private Button createStorageRadioButton(View view, final SettingManager.ZAVE_STORED_STORAGE value) {
        LinearLayout radioContainer = (LinearLayout) view.findViewById(R.id.setting_radio_container);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and then appended, so each call adds one more button to the
        // container.
        Button button = (Button) inflater.inflate(R.layout.content_setting_radio_button, null);
        button.setText(value.stringRes);
        button.setOnClickListener(createStorageClickListener(value));
        radioContainer.addView(button);
        return button;
    }

    /**
     * Saves the tapped storage, then redraws both buttons so the check mark moves to it.
     */
    private View.OnClickListener createStorageClickListener(final SettingManager.ZAVE_STORED_STORAGE storageType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingManager.setZaveStoredStorage(storageType);
                updateStorageButtons();
            }
        };
    }

    private void updateTapAreaButtons(SettingManager.TAP_AREA area) {
        for (TAP_AREA_RESOURCE aResource : TAP_AREA_RESOURCE.values()) {
            Button button = (Button)tapAreaView.findViewById(aResource.resId);
            // A button is highlighted only when tap paging is on and its value equals area; for
            // example, with TOP_BOTTOM passed and paging on, only the top-bottom button shows its
            // on image.
            boolean isTapAreaForButton = SettingManager.isChangePageByTap() && aResource.value == area;
            button.setBackgroundResource(isTapAreaForButton ? aResource.onImageResId : aResource.offImageResId);
        }
    }

    private void updateTitleColor(boolean isOn) {
        Resources resources = getResources();
        // The tap color is used while the switch is on, grey while it is off.
        tabAreaTitle.setTextColor(isOn ? resources.getColor(R.color.setting_tap_area_text_color)
                : resources.getColor(R.color.primary_grey));
    }

    private String getAvailableSpaceText() {
        // Formats the stored auto-deletion size for the stepper's value text.
        return DisplayTextUtil.formatAutoDeletionGigaBytes(SettingManager.getAutoDeletionSize());
    }

    private void hideDownloadRows(View view) {
        // Only the MS layout has these rows hidden; the other layouts keep them.
        if (!LoginManager.getInstance().isMsAvailable()) {
            return;
        }

        // The download header, the auto-download help and switch rows, and the bold line row.
        int[] ids = {
                R.id.setting_header_download,
                R.id.setting_switch_favorite_title_auto_help,
                R.id.setting_switch_favorite_title_auto_download,
                R.id.setting_bold_line
        };
        for (int id: ids) {
            view.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Receives the new checked state of a switch row.
     */
    private interface SwitchListener {
        void onToggle(boolean isOn);
    }

    /**
     * Each step updates the stored value and returns the text to show.
     */
    private interface StepperListener {
        String decrement();

        String increment();
    }

    /**
     * Returned by setupStepper to toggle its views together.
     */
    private interface StepperEnableListener {
        void setEnabled(boolean enabled);
    }
}
