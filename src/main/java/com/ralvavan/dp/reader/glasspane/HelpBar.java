/*
 * Builds and drives a help panel that slides in from the right and lists five icon-and-text rows.
 * createView builds the panel once, and later calls reuse it. The glasspane opens or closes the
 * panel through onBarState and asks isAvailable whether it is already on screen. On a theme change
 * the rows are rebuilt so that their tint follows the new theme.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import slide.SlidingPanel;
import app.reader.stats.ResourceIds;
import app.reader.stats.StringRes;

import java.util.List;

public class HelpBar extends Glasspane.GlasspaneBar {
    SlidingPanel slidingPanel;
    ViewGroup rowContainer;

    public HelpBar(Glasspane glasspane) {
        // Bar id 100 in group 0; Glasspane routes events with category 100 to this bar.
        super(glasspane, 100, 0);
    }

    /**
     * The null check on slidingPanel makes repeated calls return the same panel instead of
     * building a second one.
     */
    @Override
    public View createView(final Context context, String path, AVEDocument document, List<DocumentInfo> documentsInfo, final ReaderView readerView) {

        //Virtual method calls from constructor

        if(slidingPanel == null) {
            // this is a tutorial view
            slidingPanel = new SlidingPanel(context) {
                {
                    setLayoutParams(new BarContainer.BarLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            BarContainer.BarLayoutParams.Position.CONTENT
                    ));
                    setSlidingSide(Gravity.RIGHT);


                    setContentView(new ScrollView(getContext()) {
                        {
                            // The width floor comes from the glasspane's minSlidingPanelSize,
                            // which Glasspane already converts to pixels.
                            setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
                            setFillViewport(true);
                            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // fill content
                            addView(rowContainer = new TableLayout(getContext()) {
                                {
                                    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                                }
                            });
                            // This must run after the addView call above, because that call is
                            // where rowContainer gets assigned; rebuildRows would hit a null
                            // container otherwise.
                            rebuildRows();
                        }
                    });
                }
            };
        }
        return slidingPanel;
    }

    private void rebuildRows() {
        // Clearing first keeps rebuilds on a theme change from stacking duplicate rows.
        rowContainer.removeAllViews();
        Context context = rowContainer.getContext();
        rowContainer.addView(createRow(context, ResourceIds.helpIcon1, StringRes.helpText1));
        rowContainer.addView(createRow(context, ResourceIds.helpIcon2, StringRes.helpText2));
        rowContainer.addView(createRow(context, ResourceIds.helpIcon3, StringRes.helpText3));
        rowContainer.addView(createRow(context, ResourceIds.helpIcon4, StringRes.helpText4));
        rowContainer.addView(createRow(context, ResourceIds.helpIcon5, StringRes.helpText5));
    }

    private View createRow(final Context context, final int icon, final int text) {
        return new TableRow(context) {
            {
                addView(new ImageView(context) {
                    {
                        // Weight 0 keeps the icon at its natural width, while the text cell with
                        // weight 1 takes the rest of the row.
                        setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0));
                        setColorFilter(getGlasspane().getReaderTheme().getTextColor());
                        setImageResource(icon);
                    }
                });

                addView(new TextView(context) {
                    {
                        setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1));
                        setTextColor(getGlasspane().getReaderTheme().getTextColor());
                        setGravity(Gravity.CENTER);
                        setText(text);
                    }
                });
            }
        };
    }

    @Override
    public void onBarState(boolean state, boolean animate, Object extra) {
        super.onBarState(state, animate, extra);
        // Reached for category 100 or -1; dispatchReset sends -1 with false, so every reset closes
        // the panel.
        slidingPanel.setOpenedAnimated(state, animate);
    }

    @Override
    public View getView2() {
        return slidingPanel;
    }

    @Override
    public boolean isAvailable() {
        // Example: with the panel closed this returns false, so Glasspane.onEvent(100) sees
        // wasReady false, shows the pane if hidden and dispatches state true, which opens the
        // panel. A second event finds the panel shown and dispatches false, which closes it.
        return slidingPanel.isShown();
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
        // Colours are read from the glasspane's stored theme, which Glasspane.onThemeChanged sets
        // before forwarding; the theme parameter itself goes unused.
        rebuildRows();
        slidingPanel.getContentView().setBackgroundColor(getGlasspane().getReaderTheme().getBackgroundColor());
    }
}
