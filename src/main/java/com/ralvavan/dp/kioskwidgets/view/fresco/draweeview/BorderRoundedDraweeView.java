/*
 * Draws lines along chosen edges on top of a Fresco drawee image. onDraw first lets the parent
 * paint the image, then either outlines the whole view or, in the default relative mode, outlines
 * the area the image actually occupies inside the padding. A bit mask picks which of the four
 * edges are drawn, and the line color comes from a color resource set up in init. In the layout
 * editor no paint is created and no border is drawn.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;

import kiosksearch.R;

/**
 * A drawee view drawing borders around its image.
 */
public class BorderRoundedDraweeView extends CacheSimpleDraweeView
{

    protected Paint borderPaint;
	protected RectF bounds = new RectF();

    /**
     * Edge bit mask: 0x01 left, 0x02 right, 0x04 top, 0x08 bottom; the default 0x0F draws all four
     * edges.
     */
    protected int borderFlags = 0x0F;

    protected boolean relativeBorders = true;

    protected Rect borderRect = new Rect();

    public BorderRoundedDraweeView(Context context)
	{
		super(context);
		init();
	}

    public BorderRoundedDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * True only when every bit of flag is set in source, so a multi-bit flag such as 0x03 needs
     * both left and right.
     */
    private static boolean hasFlag(int source, int flag)
    {
        return (source & flag) == flag;
    }

	private void drawBorders(Rect rect, Canvas canvas)
	{
        if (hasLeftBorder())
		{
            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, borderPaint);
		}
        if (hasTopBorder())
		{
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, borderPaint);
		}
        if (hasRightBorder())
		{
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, borderPaint);
		}
        if (hasBottomBorder())
		{
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, borderPaint);
		}
	}

    private void drawFullBorders(Canvas canvas)
    {
        // Right and bottom are one less than the size because the last pixel column and row sit at
        // width-1 and height-1; the full size would put those lines outside the view.
        borderRect.set(0, 0, getWidth() - 1, getHeight() - 1);
        drawBorders(borderRect, canvas);
    }

    private void drawRelativeBorders(Canvas canvas)
    {
        getHierarchy().getActualImageBounds(bounds);
        // The image bounds are floats in coordinates inside the padding; each edge is rounded up
        // to whole pixels before being compared with the padded size.
        borderRect.set((int) Math.ceil(bounds.left), (int) Math.ceil(bounds.top), (int) Math.ceil(bounds.right),
                (int) Math.ceil(bounds.bottom));

        int paddedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int paddedHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // When the image fills the padded area in both directions, nothing is outlined.
        if (borderRect.width() == paddedWidth && borderRect.height() == paddedHeight)
        {
            return;
        }

        borderRect.offset(getPaddingLeft(), getPaddingTop());

        // Example with no padding, a 100x100 padded area and image bounds 0,20,100,80: the width
        // matches, so top and bottom move out to 19 and 81; the decrements below then give right
        // 99 and bottom 80, putting the horizontal lines just above and below the image and the
        // vertical lines on its first and last columns.
        if (borderRect.width() == paddedWidth)
        {
            borderRect.top--;
            borderRect.bottom++;
        }

        if (borderRect.height() == paddedHeight)
        {
            borderRect.left--;
            borderRect.right++;
        }

        // Turns the exclusive right and bottom edges into the last pixel inside, as
        // drawFullBorders does.
        borderRect.right--;
        borderRect.bottom--;

        drawBorders(borderRect, canvas);
    }

    protected void init()
	{
		if (isInEditMode())
		{
			return;
		}

        // Skipped in the layout editor, leaving borderPaint null there; onDraw returns early in
        // that mode, so drawing never reaches the paint.
        borderPaint = new Paint();
		int borderColor = getContext().getResources().getColor(R.color.drawee_border);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (isInEditMode())
		{
			return;
		}

        if (isRelativeBorders())
        {
            drawRelativeBorders(canvas);
        }
        else
        {
            drawFullBorders(canvas);
        }
	}

    public boolean isRelativeBorders()
    {
        return relativeBorders;
    }

    public boolean hasBottomBorder()
    {
        return hasFlag(borderFlags, 0x08);
    }

    public boolean hasLeftBorder()
    {
        return hasFlag(borderFlags, 0x01);
    }

    public boolean hasRightBorder()
    {
        return hasFlag(borderFlags, 0x02);
    }

    public boolean hasTopBorder()
    {
        return hasFlag(borderFlags, 0x04);
    }

    public void setBorderColor(int color)
	{
        borderPaint.setColor(color);
	}

    /**
     * Replaces the whole mask rather than adding to it; combine bits such as 0x01 | 0x08 for left
     * and bottom.
     */
    public void setOnBorders(int bordersFlags)
    {
        borderFlags = bordersFlags;
    }

    /**
     * false makes onDraw outline the full view bounds instead of the image area.
     */
    public void setRelativeBorders(boolean relativeBorders)
    {
        this.relativeBorders = relativeBorders;
    }
}
