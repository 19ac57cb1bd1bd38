/*
 * Full-screen drawing screen: a drawing element fills the left, a fixed-width color list sits at
 * the right, and an optional model image can be previewed in a popup. onCreate reads a
 * BrushActionDescription from the intent extra leDescription and fills its palette with defaults
 * when it is empty. It then builds an LEDrawDescription from it, builds the views and selects the
 * first color. The drawing element is only loaded on its first global layout, once it has real
 * bounds. Color taps update the list's selection and pass the chosen color to the drawing element,
 * and the preview button responds only once the model image loads.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;

import java.util.ArrayList;
import java.util.List;

import view.utils.Pixels;
import app.reader.stats.ResourceIds;
import app.drawing.BrushActionDescription;

/**
 * Drawing screen with a color picker list and an optional model preview popup.
 */
public class SimpleDrawActivity extends AQReportableActivity implements BitmapWrapper.BitmapWrapperListener {

    /**
     * Width of the color list before conversion by Pixels.toPixels. Because the field is static,
     * the 60 set for phones in onCreate stays for later instances in the same process.
     */
    public static int cellSize = 80;
    private LEDrawDescription layoutDescription;
    private EventWellLayout eventWellLayout;
    private DrawLayoutElement2 drawView;
    private boolean layoutInitialized = false;
    private LinearLayout rootLayout;
    private ListView colorList;
    private List<ColorItem> colorItems;
    /**
     * Index into colorItems of the cell currently drawn with the yellow border.
     */
    private int selectedIndex = 0;
    private AFGenAdapter<ColorItem> colorAdapter;
    private BrushActionDescription drawModel;

    private ArrowPopup arrowPopup;
    private ImageView previewImage;
    private ImageView previewImageButton;

    private BitmapWrapper bitmapWrapper = null;

    private void initColors()
    {
        // Defaults are written into the model's own list, so initDescription and onItemClick read
        // the same colors at the same indexes as colorItems.
        if (drawModel.getColors().isEmpty())
        {
            drawModel.getColors().add(Color.WHITE);
            drawModel.getColors().add(Color.BLACK);
            drawModel.getColors().add(Color.RED);
            drawModel.getColors().add(Color.BLUE);
            drawModel.getColors().add(Color.GREEN);
            drawModel.getColors().add(Color.YELLOW);
            drawModel.getColors().add(Color.rgb(255, 127, 0));
        }

        colorItems = new ArrayList<ColorItem>();
        for (Integer colorValue : drawModel.getColors())
        {
            colorItems.add(new ColorItem(colorValue));
        }
    }

    /**
     * Initialize the draw description data.
     */
    private void initDescription()
    {
        // -1337 is the draw id; onSizeChanged in onItemClick must pass the same value.
        layoutDescription = new LEDrawDescription(-1337, true, false, LEDrawDescription.Tool.BRUSH.getValue());
        // Color 0 is the starting drawing color, matching the selectColor(0) call in onCreate.
        // initColors ensures the list is not empty here.
        layoutDescription.setDefaultColor(drawModel.getColors().get(0));
        layoutDescription.setPersistent(false);
        layoutDescription.setUserInteractionEnabled(true);
        // An overlay is added only when the model supplies one.
        if (drawModel.getOverlay() != null)
        {
            LEDrawDescription.Overlay overlay = layoutDescription.new Overlay("__HI__", 50);
            overlay.setThumbSource(drawModel.getOverlay());
            layoutDescription.addOverlay(overlay);
        }

        LEDrawDescription.Brush brush = layoutDescription.new Brush();
        brush.setBodyIndex(0);
        brush.setBodyRotation(0);
        brush.setBoundaryLimit(false);
        brush.setClip(false);
        brush.setOpacity(1);
        brush.setFadeIn(0);
        brush.setTextureIndex(0);
        brush.setSize(32);
        brush.setFadeOut(0);
        brush.setSmoothing(5);
        layoutDescription.setBrush(brush);

    }

    /**
     * Build the layout.
     */
    private void buildLayout()
    {
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.WHITE);

        eventWellLayout = new EventWellLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        eventWellLayout.setLayoutParams(layoutParams);

        // the LE
        drawView = new DrawLayoutElement2(this);
        drawView.setLayoutElementDescription(layoutDescription);
        drawView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Runs on every layout pass, so the element's bounds track its current position and size.
        // The first pass, guarded by layoutInitialized, also sets the brush, loads, resets and
        // starts the element, so these happen only after bounds are known.
        drawView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                Constants.Rect bounds = drawView.getBounds();
                bounds.origin.x = drawView.getLeft();
                bounds.origin.y = drawView.getTop();
                bounds.size.width = drawView.getWidth();
                bounds.size.height = drawView.getHeight();

                if (!layoutInitialized)
                {
                    drawView.setBrushResource(ResourceIds.defaultBrush);
                    drawView.loadElement();

                    drawView.resetState();
                    drawView.onStart();
                    layoutInitialized = true;
                }
            }

        });

        // wire the well
        eventWellLayout.addWellFirst(drawView.getEventWellListener());

        LinearLayout colorListLayout = new LinearLayout(this);
        // cellSize must already be adjusted for phones, which onCreate does before buildLayout.
        colorListLayout.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(cellSize), LayoutParams.MATCH_PARENT));
        colorListLayout.setOrientation(LinearLayout.VERTICAL);

        // model preview button
        previewImageButton = new ImageView(this);
        FrameLayout.LayoutParams previewImageButtonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.toPixels(60));
        // Placed at the top right with 20-unit margins, laid over the drawing area inside
        // eventWellLayout.
        previewImageButtonLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        previewImageButtonLayoutParams.setMargins(0, Pixels.toPixels(20), Pixels.toPixels(20), 0);
        previewImageButton.setLayoutParams(previewImageButtonLayoutParams);
        previewImageButton.setImageResource(ResourceIds.previewButton);

        previewImage = new ImageView(this);

        // The popup shows previewImage and is only opened from the button click wired in
        // onValidBitmap.
        arrowPopup = new ArrowPopup(this);
        arrowPopup.setContentView(previewImage);

        // color picker list
        colorList = new ListView(this);
        colorList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The adapter wraps colorItems directly, so selectColor's flag changes show after
        // notifyDataSetChanged.
        colorAdapter = new AFGenAdapter<ColorItem>(this, colorItems, ColorPickerCellItem.class);
        colorList.setAdapter(colorAdapter);
        // With a transparent selector and no dividers, selection is shown only by each cell's
        // border color.
        colorList.setSelector(android.R.color.transparent);
        colorList.setDivider(null);
        colorList.setDividerHeight(0);
        colorList.setFadingEdgeLength(25);
        colorList.setVerticalFadingEdgeEnabled(true);

        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes both colorItems and the model's color list, which initColors
                // keeps aligned.
                selectColor(position);
                // change the drawView color
                drawView.onSizeChanged(-1337, drawModel.getColors().get(position));
            }

        });

        // add all
        eventWellLayout.addView(drawView);
        // Added after drawView so the button draws above the drawing.
        eventWellLayout.addView(previewImageButton);
        colorListLayout.addView(colorList);
        // The event well takes the remaining width through weight 1, while the color list keeps
        // its fixed width.
        rootLayout.addView(eventWellLayout);
        rootLayout.addView(colorListLayout);

        setContentView(rootLayout);
    }

    private void selectColor(int index)
    {
        // Clears the old selection before setting the new one. Example: with 0 selected, tapping
        // row 3 unflags item 0, flags item 3 and sets selectedIndex to 3. The first call,
        // selectColor(0), clears and then re-flags the same item.
        ColorItem colorItem = (ColorItem) colorAdapter.getItem(selectedIndex);
        colorItem.setSelected(false);
        colorItem = (ColorItem) colorAdapter.getItem(index);
        colorItem.setSelected(true);
        selectedIndex = index;
        colorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // No enter animation for the screen returned to; this one fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Phones get narrower color cells, and this has to happen before buildLayout uses
        // cellSize.
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE)
            cellSize = 60;

        // Precondition: the launching intent carries a serializable BrushActionDescription under
        // leDescription.
        drawModel = (BrushActionDescription) this.getIntent().getExtras().getSerializable("leDescription");

        // initColors must run first because initDescription reads the first color and buildLayout
        // needs colorItems for the adapter. selectColor in turn needs the adapter.
        initColors();
        initDescription();

        buildLayout();
        selectColor(0);

        // Preview
        if (drawModel.getModel() != null)
        {
            bitmapWrapper = new BitmapWrapper(this, drawModel.getModel().getAbsoluteFilePath(), this);
            bitmapWrapper.load();
        }
    }

    @Override
    public void onDestroy()
    {
        // The drawing element's content is released here, and the preview wrapper is destroyed
        // only when a model was given.
        drawView.unloadContent();
        drawView.recycle();

        if (bitmapWrapper != null)
            bitmapWrapper.destroy();

        super.onDestroy();
    }

    /**
     * Callback when bitmap is loaded
     */
    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap)
    {
        previewImage.setImageBitmap(bitmap);

        // The click listener is attached only once the image exists, so the popup never opens
        // empty.
        previewImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                arrowPopup.show(previewImageButton);
            }
        });
    }

    /**
     * Callback when bitmap loading is failed
     */
    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable throwable)
    {
        Log.d("SimpleDrawActivity", "Unable to load/unloaded model, showModel is disabled");
        previewImage.setImageResource(android.R.color.transparent);
        // Clearing the listener makes the preview button inert after a failed or unloaded image.
        previewImageButton.setOnClickListener(null);
    }

}
