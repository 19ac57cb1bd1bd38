/*
 * Shows a table of contents as an animated tree list inside a sliding panel. A tap on an entry
 * with no children sends the entry's effective location to the TocListener; entries with children
 * report nothing from this click handler. TocItemView builds each row in code. Its bindItem colors
 * the row by whether the entry has children and whether the adapter marks its position as a
 * header, and loads a thumbnail when the entry has a file path.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.reader.stats.ResourceIds;
import app.treelist.AnimatedTreeListView;
import app.treelist.TreeListAdapter;
import app.treelist.TreeListView;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import slide.SlidingPanel;
import view.utils.Pixels;
import view.utils.ViewUtils;

import java.io.File;

public class TocPanel extends SlidingPanel {

    protected TocBar.TocListener tocListener;
    
    protected int normalTextColor = 0xffcccccc;
    /**
     * The pressed and header colors are derived from the normal ones by scaleLuminosity with a
     * factor of 0.8. These initializers run before the constructor body, so initList and every row
     * see the final values.
     */
    protected int selectedTextColor = AQColorUtils.scaleLuminosity(normalTextColor, .8f);
    protected int normalBackground = 0x80000000;
    protected int selectedBackground = AQColorUtils.scaleLuminosity(normalBackground, .8f);
    
    protected TreeListView tocList;

    public TocPanel(Context context, TocBar.TocListener tocListener) {
        super(context);
        this.tocListener = tocListener;
        initList();
    }

    private void initList() {
        // The double braces create an anonymous subclass whose initializer configures the list;
        // the click listener reads the tocList field only when a tap happens, after this
        // assignment has completed.
        tocList = new AnimatedTreeListView(getContext()) {{
            setPadding(Pixels.toPixels(15), 0, 0, 0);
            setDividerHeight(0);
            setFadingEdgeLength(Pixels.toPixels(16));
            setVerticalFadingEdgeEnabled(true);
            setSelector(android.R.color.transparent);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    TocContent item = (TocContent) tocList.getAdapter().getItem(position);
                    // Only leaf entries report a location; a null item or an item with children is
                    // ignored here.
                    if (item != null && item.getChildren().size() == 0) {
                        tocListener.onLocationSelected(item.getEffectiveLocation());
                    }
                }
            });
        }};
        setContentView(tocList);
    }

    /**
     * Being an inner class, each row reads the panel's color fields and its tocList when it binds.
     */
    public class TocItemView extends LinearLayout {

        protected ImageView iconView;
        protected TextView titleView, subtitleView;
        protected LinearLayout container;
        protected SimpleDraweeView thumbnailView;

        protected Drawable backgroundDrawable;
        
        public TocItemView(final Context context) {
            super(context);
            final int padding = Pixels.toPixels(8);
            // Rows are at least toPixels(48) tall on phones and toPixels(64) on other devices, and
            // the same size bounds the thumbnail width.
            final int iconSize = Pixels.toPixels(DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE ? 48 : 64);
            
            // A StateListDrawable uses the first matching state, so the pressed entry must stay
            // ahead of the wildcard, which matches every state.
            backgroundDrawable = new StateListDrawable() {{
                addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selectedBackground));
                addState(StateSet.WILD_CARD, new ColorDrawable(normalBackground));
            }};
            
            addView(container = new LinearLayout(context) {{
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setPadding(0, padding / 2, 0, padding / 2);
                setMinimumHeight(iconSize);
                addView(iconView = new ImageView(context) {{
                    setImageResource(ResourceIds.tocItemIcon);
                    // The icon column is four times the padding wide, toPixels(8) times 4, with
                    // the icon centered and not scaled.
                    setLayoutParams(new LinearLayout.LayoutParams(padding * 4, LinearLayout.LayoutParams.MATCH_PARENT));
                    setScaleType(ScaleType.CENTER);
                    setPadding(padding, 0, padding, 0);
                    setColorFilter(normalTextColor);
                }});
                addView(thumbnailView = new AESSimpleDraweeView(context) {{
                    setAdjustViewBounds(true);
                    setMaxWidth(iconSize);
                    setLayoutParams(new LinearLayout.LayoutParams(iconSize, LinearLayout.LayoutParams.MATCH_PARENT));
                }});
                addView(new LinearLayout(getContext()) {{
                    setOrientation(LinearLayout.VERTICAL);
                    setGravity(Gravity.CENTER_VERTICAL);
                    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    setPadding(padding, 0, padding, 0);
                    addView(titleView = new TextView(context) {{
                        setSingleLine();
                        setEllipsize(TextUtils.TruncateAt.END);
                    }});
                    addView(subtitleView = new TextView(context) {{
                        setSingleLine();
                        setEllipsize(TextUtils.TruncateAt.END);
                        setPadding(padding, padding, 0, 0);
                    }});
                }});
            }});
        }
        
        /**
         * Each branch sets the icon's visibility, the background and all three colors, and the
         * thumbnail and subtitle are set on both paths, so a row bound again for another entry
         * keeps none of these from the previous entry.
         */
        public void bindItem(TocContent item, int position) {
            if (item.getChildren().size() > 0) {
                iconView.setVisibility(View.VISIBLE);
                // The adapter must be a TreeListAdapter for this cast. A header row gets a plain
                // background color with no pressed state, while other rows keep the pressable
                // state list.
                if (((TreeListAdapter) tocList.getAdapter()).isHeader(position)) {
                    iconView.setImageResource(ResourceIds.tocItemIconSelected);
                    container.setBackgroundColor(selectedBackground);
                    titleView.setTextColor(selectedTextColor);
                    subtitleView.setTextColor(selectedTextColor);
                    iconView.setColorFilter(selectedTextColor);
                } else {
                    iconView.setImageResource(ResourceIds.tocItemIcon);
                    ViewUtils.applyBackground(container, backgroundDrawable);
                    titleView.setTextColor(normalTextColor);
                    subtitleView.setTextColor(normalTextColor);
                    iconView.setColorFilter(normalTextColor);
                }
            } else {
                // INVISIBLE keeps the icon's width, unlike GONE, so leaf titles stay aligned with
                // the titles of entries that have children.
                iconView.setVisibility(View.INVISIBLE);
                ViewUtils.applyBackground(container, backgroundDrawable);
                titleView.setTextColor(normalTextColor);
                subtitleView.setTextColor(normalTextColor);
                iconView.setColorFilter(normalTextColor);
            }
            //If we have a filePath, we display the thumbnail
            if (!TextUtils.isEmpty(item.getFilePath())) {
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setImageURI(Uri.fromFile(new File(item.getFilePath())));
            } else {
                thumbnailView.setVisibility(View.GONE);
            }
            titleView.setText(item.getTitle());
            // An empty or null subtitle removes the second line, leaving the title alone in the
            // vertically centered text column.
            if (TextUtils.isEmpty(item.getSubtitle())) {
                subtitleView.setVisibility(TextView.GONE);
            } else {
                subtitleView.setVisibility(TextView.VISIBLE);
                subtitleView.setText(item.getSubtitle());
            }
        }
        
        @Override
        public String toString() {
            return titleView.getText().toString();
        }
    }
    
}
