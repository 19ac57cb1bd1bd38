/*
 * List cell that shows one ColorItem as a rounded swatch with a border, white normally and yellow
 * when selected. The swatch is a three-layer background built once in initView. updateModel
 * reaches the fill and border layers at indexes 1 and 2, so the layer order must stay as built.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.utils.adapter.AFItem;

import view.utils.ViewUtils;
import app.reader.stats.ResourceIds;

class ColorPickerCellItem extends AFItem<ColorItem>
{
	Button colorButton;

	public ColorPickerCellItem(Context context)
	{
		super(context);
		initView();
	}

	public void initView()
	{
		colorButton = new Button(getContext());
		LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		colorLayoutParams.setMargins(5, 5, 5, 0);
		colorButton.setLayoutParams(colorLayoutParams);
		colorButton.setFocusable(false);
		// The button is neither focusable nor clickable, so taps fall through to the ListView's
		// item click handling.
		colorButton.setClickable(false);

		float[] cornersRadius = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
		Drawable background = getContext().getResources().getDrawable(ResourceIds.colorCellBackground);
		ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(cornersRadius, null, null));
		// This fill color is overwritten on every updateModel call.
		shape.getPaint().setColor(Color.RED);
		// The 3-unit inset with inner radii makes this layer a ring, so the fill layer beneath
		// shows inside the border.
		ShapeDrawable shapeBorder = new ShapeDrawable(new RoundRectShape(cornersRadius, new RectF(3,3,3,3), cornersRadius));
		shapeBorder.getPaint().setColor(Color.WHITE);

		Drawable[] layers = new Drawable[] { background, shape, shapeBorder };
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		ViewUtils.applyBackground(colorButton, layerDrawable);

		addView(colorButton);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateModel(ColorItem model)
	{
		LayerDrawable layers = (LayerDrawable) colorButton.getBackground();
		ShapeDrawable shape = (ShapeDrawable) layers.getDrawable(1);
		ShapeDrawable shapeBorder = (ShapeDrawable) layers.getDrawable(2);

		shape.getPaint().setColor(model.getColor());
		// The border color is the only selection cue, driven by the flag selectColor sets before
		// notifyDataSetChanged.
		shapeBorder.getPaint().setColor(model.isSelected() ? Color.YELLOW : Color.WHITE);

		invalidate();
	}
}
