/*
 * Builds the reader settings bar: a sliding panel whose table holds a page display spinner and a
 * maximum zoom slider, both writing straight into the document's ReaderSettings. createView
 * constructs the whole view tree once through anonymous subclasses whose instance initializers
 * configure each view, and later calls return the cached panel. The settings object is held
 * through a weak reference, so every read and write goes through settingsRef.get(). isAvailable,
 * onBarState and applyTheme use the panel without a null check and so require createView to have
 * run first.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.lang.ref.WeakReference;
import java.util.List;

import app.reader.stats.StringRes;
import slide.SlidingPanel;
import view.utils.Pixels;

public class SettingsBar extends Glasspane.GlasspaneBar {
    
    /**
     * Created once by createView and returned by every later call and by getView2.
     */
    SlidingPanel panel;
    SeekBar scaleSeekBar;
    /**
     * Weak, so the bar does not keep the settings alive; each get() in the listeners relies on the
     * document still holding them.
     */
    WeakReference<ReaderSettings> settingsRef;
    /**
     * Assigned inside the addView call that places it in the first table row.
     */
    Spinner displayModeSpinner;
    
    /**
     * Index-aligned with PAGE_DISPLAY_MODES: the spinner shows DISPLAY_LABELS[i] for
     * PAGE_DISPLAY_MODES[i], so both arrays must keep the same length and order.
     */
    public static final int[] DISPLAY_LABELS = {
        StringRes.page_display_default, 
        StringRes.page_display_fit,
        StringRes.page_display_fill
    };
    
    /**
     * Order defines the spinner positions; entry 0 is the fallback when the stored mode matches
     * none of them.
     */
    public static final Constants.PageDisplay[] PAGE_DISPLAY_MODES = {
        Constants.PageDisplay.PageDisplayDefault,
        Constants.PageDisplay.PageDisplayFit,
        Constants.PageDisplay.PageDisplayFill
    };
    
    @Override
    public View createView(Context context, String name, AVEDocument document, final List<DocumentInfo> infos, ReaderView dao) { 
        if ( panel == null ) {
            // 8 converted to pixels, used as padding for both labels and the spinner rows.
            final int padding = Pixels.toPixels(8);
            
            settingsRef = new WeakReference<ReaderSettings>(document.getReaderSettings());
            
            // Anonymous subclasses with instance initializers configure each view during its
            // construction, so getContext inside them refers to the view being built.
            panel = new SlidingPanel(context) {
                {
                    setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, BarContainer.BarLayoutParams.Position.CONTENT));
                    setSlidingSide(5);
                    // Shares the glasspane's minimum sliding panel width with the other sliding
                    // bars.
                    setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
                    
                    setContentView(new TableLayout(getContext()) {
                        {
                            setGravity(Gravity.CENTER_VERTICAL);
                            
                            addView(new TableRow(getContext()) {
                                {
                                    addView(new TextView(getContext()) {
                                            {
                                                // Weight 0 keeps the label at its own width, while
                                                // the control beside it with weight 1 takes the rest
                                                // of the row.
                                                setLayoutParams(new TableRow.LayoutParams(
                                                    TableRow.LayoutParams.MATCH_PARENT, 
                                                    TableRow.LayoutParams.WRAP_CONTENT,
                                                    0));
                                                // Label text is the localized string followed by a
                                                // colon.
                                                setText(getContext().getString(StringRes.page_display) + ":");
                                                setPadding(padding, padding, padding, padding);
                                                setGravity(Gravity.CENTER);
                                            }
                                        });
                                    
                                    addView(displayModeSpinner = new Spinner(getContext()) {
                                        {
                                            setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.MATCH_PARENT, 
                                                TableRow.LayoutParams.WRAP_CONTENT, 
                                                1));
                                            
                                            // Adapter over the two static arrays: getItem yields
                                            // the mode, getView the matching label and getItemId
                                            // the position.
                                            setAdapter(new BaseAdapter() {
                                                
                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    // Reuses convertView when given; a new padded
                                                    // TextView is made only when none is supplied.
                                                    if ( convertView == null ) {
                                                        convertView = new TextView(getContext()) {
                                                            {
                                                                setPadding(padding, padding, padding, padding);
                                                            }
                                                        };
                                                    }
                                                    
                                                    ((TextView)(convertView)).setText(DISPLAY_LABELS[position]);
                                                    return convertView;
                                                }
                                                
                                                @Override
                                                public long getItemId(int position) {
                                                    return position;
                                                }
                                                
                                                @Override
                                                public Object getItem(int position) {
                                                    return PAGE_DISPLAY_MODES[position];
                                                }
                                                
                                                @Override
                                                public int getCount() {
                                                    return PAGE_DISPLAY_MODES.length;
                                                }
                                            });
                                            
                                            // Selects the position whose mode is the same object
                                            // as the stored setting; for example a stored
                                            // PageDisplayFit selects position 1.
                                            boolean selectionMade = false;
                                            
                                            for ( int i = 0; i < getAdapter().getCount(); ++i ) {
                                                if ( getAdapter().getItem(i) == settingsRef.get().getPageDisplay() ) {
                                                    setSelection(i);
                                                    selectionMade = true;
                                                    break;
                                                }
                                            }
                                            
                                            // When the stored mode is none of the three, position
                                            // 0 is selected and PageDisplayDefault is written back
                                            // so the settings match the spinner.
                                            if ( !selectionMade ) {
                                                setSelection(0);
                                                settingsRef.get().setPageDisplay(PAGE_DISPLAY_MODES[0]);
                                            }
                                            
                                            // Registered after the initial selection; each later
                                            // pick stores the mode at the picked position.
                                            setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                                    settingsRef.get().setPageDisplay(PAGE_DISPLAY_MODES[pos]);
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            
                            addView(new TableRow(getContext()) {
                                {
                                    addView(new TextView(getContext()) {
                                            {
                                                setLayoutParams(new TableRow.LayoutParams(
                                                    TableRow.LayoutParams.MATCH_PARENT, 
                                                    TableRow.LayoutParams.WRAP_CONTENT,
                                                    0));
                                                setText(getContext().getString(StringRes.max_zoom) + ":");
                                                setPadding(padding, padding, padding, padding);
                                                setGravity(Gravity.CENTER_VERTICAL);
                                            }
                                        });
                                    
                                    addView(scaleSeekBar = new SeekBar(getContext()) {
                                        {
                                            setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.MATCH_PARENT, 
                                                TableRow.LayoutParams.WRAP_CONTENT, 
                                                1));
                                            
                                            // Progress is zoom times 100, so 800 allows a maximum
                                            // zoom of 8.0.
                                            setMax(800);
                                            // The stored zoom is scaled and truncated, for example
                                            // 2.5 becomes progress 250.
                                            setProgress((int) (settingsRef.get().getZoomMax() * 100));
                                                                                        
                                            setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                
                                                @Override
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                }
                                                
                                                @Override
                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                }
                                                
                                                @Override
                                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                    // Dragging the slider to 0 keeps the previous maximum
                                                    // zoom.
                                                    if ( progress > 0 ) {
                                                        // Progress 375 stores a maximum zoom of 3.75; the
                                                        // setting is written on every change, not only when
                                                        // the drag stops.
                                                        settingsRef.get().setZoomMax(progress / 100f);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            };
        }
        return panel;
    }


    @Override
    public boolean isAvailable() {
        // Reports whether the panel is currently shown; requires createView to have run.
        return panel.isShown();
    }
    

    @Override
    public void onBarState(boolean state, boolean animate, Object param) {
        super.onBarState(state, animate, param);
        // Opens or closes the panel, animating only when animate is true.
        panel.setOpenedAnimated(state, animate);
    }


    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {
        // The background comes from the glasspane's reader theme rather than the passed theme,
        // which is then applied to the content view.
        panel.getContentView().setBackgroundColor(getGlasspane().getReaderTheme().getBackgroundColor());
        theme.applyTo(panel.getContentView());
    }
    
    public SettingsBar(Glasspane glasspane) {
        super(glasspane, 101, 0);
    }

    @Override
    public View getView2() {
        // Null until createView has run.
        return panel;
    }

}
