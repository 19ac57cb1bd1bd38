/*
 * A SeekBar that replaces its track with a bitmap it draws itself, chosen by the settings' column
 * count. Column count 1 draws a track with tick dots and page numbers and uses a resource thumb.
 * Column count 0 draws a centred strip of page thumbnails from a ThumbnailDataSource, and the
 * thumb is an enlarged thumbnail of the current position. The bitmaps are rebuilt on every size
 * change once settings exist, or by setSettings if the size is already known. Left and right
 * padding are remembered so the strip can add its centring offset and thumb insets on top;
 * getCursorOffset turns progress into the thumb's x position.
 */
package com.ralvavan.dp.reader.gui.pelnonix.spreadbar;

import view.utils.Pixels;
import view.utils.ViewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.SeekBar;

import app.menu.model.PelnoNixSettings;

import app.reader.stats.ResourceIds;

import com.ralvavan.dp.reader.model.Constants;

import java.util.List;

import app.drawing2.DebugDraw;

public class SpreadSeekBar extends SeekBar
{

  public interface ThumbnailDataSource
  {
    /**
     * Returns a scaled bitmap of the thumbnail of the page located at
     * <code>index</code>
     *
     * @param index
     * @param scale
     * @return scaled bitmap
     */
    Bitmap getThumbnail(int index, float scale);
  }

  /**
   * Only its size is used, as the highest tick label.
   */
  private List<String> displayNames;
  private Paint tickPaint;
  private TextPaint labelPaint;
  private ThumbnailDataSource thumbnailSource;
  /**
   * Stays -1 until the first onSizeChanged; setSettings uses this to tell whether the view has
   * been laid out.
   */
  private int viewWidth = -1;
  private int viewHeight = -1;
  private boolean reversed;
  /**
   * Cleared on every size change and set once the track bitmap is built, so setSettings builds it
   * at most once per size.
   */
  private boolean thumbsReady = false;
  /**
   * Stops the resource thumb from being reloaded in column-1 mode; thumbnail mode rebuilds its
   * thumb regardless.
   */
  private boolean thumbApplied = false;
  private float thumbSize = 44;
  private int innerHeight = 44;
  private int maxDisplay;
  /**
   * Base paddings from the last setPadding call; createThumbnailStrip adds its offset to these, so
   * repeated rebuilds do not accumulate.
   */
  private int rightPadding = -1;
  private int leftPadding = -1;
  private PelnoNixSettings settings;
  /**
   * Derived from the enlarged thumb's width in updateThumbBitmap; they widen the strip's padding
   * so the thumb's centre travels over the first and last thumbnails.
   */
  private int thumbLeftInset = 0;
  private int thumbRightInset = 0;

  private int contentWidth;
  private float leftOffset;
  private BitmapDrawable thumbDrawable;

  public SpreadSeekBar(Context context, boolean reversed)
  {
    super(context);
    this.reversed = reversed;
    setMinimumHeight(Pixels.toPixels(18));
    labelPaint = new TextPaint();
    labelPaint.setColor(Color.BLACK);
    labelPaint.setStyle(Style.FILL);
    labelPaint.setDither(true);
    labelPaint.setAntiAlias(true);
    labelPaint.setTextAlign(Align.CENTER);

    tickPaint = new Paint();
    tickPaint.setColor(Color.LTGRAY);
    tickPaint.setStyle(Style.FILL);
    tickPaint.setDither(true);
    tickPaint.setAntiAlias(true);

    setSaveEnabled(true);
  }

  /**
   * Any column count other than 0 or 1 sets no thumb but is still marked applied.
   */
  private void applyThumb()
  {
    if (this.settings.getColumns() == 1)
    {
      if (thumbApplied)
      {
        return;
      }
      Drawable thumb = getContext().getResources().getDrawable(ResourceIds.pelnonix_thumb);
      thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
      setThumb(thumb);
      setThumbOffset(-6);
    }
    else if (this.settings.getColumns() == 0)
    {
      updateThumbBitmap();
    }
    thumbApplied = true;
  }

  private void refreshThumbs()
  {

    // For a 60-pixel-high view, each strip thumbnail is 40 pixels.
    thumbSize = viewHeight / 1.5f;
    // The thumb is built first: the thumbnail strip's padding reads the insets of its size.
    applyThumb();
    setupProgressDrawable();

    // A background with zero intrinsic width also drops the thumb; any exception from
    // setThumb(null) is ignored.
    boolean f = (getBackground().getIntrinsicWidth() == 0);
    if (f)
    {
      try
      {
        setThumb(null);
      }
      catch (Exception e)
      {
      }
    }

  }

  private void setupProgressDrawable()
  {
    if (this.settings.getColumns() == 1)
    {
      applyTickDrawable();
    }
    else if (this.settings.getColumns() == 0)
    {
      applyThumbnailProgress();
    }
    thumbsReady = true;
  }

  /**
   * The progress drawable is removed so only the tick background shows behind the thumb.
   */
  private void applyTickDrawable()
  {
    Drawable drawable = new BitmapDrawable(getContext().getResources(), createTickBitmap());
    drawable.setBounds(new Rect(0, 0, viewWidth, viewHeight));
    this.setProgressDrawable(null);
    ViewUtils.applyBackground(this, drawable);
  }

  /**
   * Uses the thumbnail strip as background
   */
  private void applyThumbnailProgress()
  {
    Bitmap background = createThumbnailStrip();
    BitmapDrawable drawable = new BitmapDrawable(this.getContext().getResources(), background);
    this.setProgressDrawable(null);
    ViewUtils.applyBackground(this, drawable);
  }

  /**
   * @return the tick bitmap
   */
  private Bitmap createTickBitmap()
  {
    Bitmap backBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_4444);
    Canvas progressCanvas = new Canvas(backBitmap);

    int contentWidth = this.getMeasuredWidth() - (getPaddingLeft() + this.getPaddingRight());
    int contentHeight = this.getMeasuredHeight() - (getPaddingTop() + this.getPaddingBottom());

    Drawable progressBackground = getContext().getResources().getDrawable(ResourceIds.pelnonix_track);
    Rect contentBounds = new Rect(getPaddingLeft(), this.getPaddingTop() - 1, getPaddingLeft() + contentWidth, getPaddingTop() + contentHeight);
    progressBackground.setBounds(contentBounds);
    progressBackground.draw(progressCanvas);

    float radius = contentHeight / 5;

    contentWidth -= 30;
    // Fits as many labels of "9999" width plus 10 as the track allows, at least 2 and at most max.
    // With 570 pixels left and a 40-pixel text width, that is floor(570 / 50) = 11 ticks, each 570
    // / 11 ≈ 51.8 wide. Dots go at the 10 inner boundaries.
    int nbtick = Math.max(2, Math.min((int) Math.floor(contentWidth / (labelPaint.measureText("9999") + 10)), getMax()));
    float xinset = (contentWidth / (nbtick * 1.0f));

    float x1, x2;
    x1 = getPaddingLeft() + ((nbtick * xinset) - (contentWidth * 1.0f)) / 2 - radius / 2 + 15;
    x2 = x1 + xinset;

    int y0 = contentHeight / 2 + getPaddingTop();

    float tickX = x2;
    for (int i = 1; i < nbtick; i++)
    {
      progressCanvas.drawCircle(tickX, y0, radius, tickPaint);
      tickX += xinset;
    }

    // Draw the numbers between the ticks
    int deltaName = Math.round(maxDisplay / (nbtick - 1));
    int cursor = (reversed ? maxDisplay : 1);

    RectF measureText = new RectF(x1, getPaddingTop() + 1, x2, contentHeight + getPaddingTop());

    for (int i = 0; i < nbtick; i++)
    {
      if (i == nbtick - 1)
      {
        cursor = (reversed ? 1 : maxDisplay);
      }
      String str = String.valueOf(cursor);
      DebugDraw.drawCenteredText(progressCanvas, str, measureText, labelPaint);
      measureText.offset(xinset, 0);
      cursor += ((reversed ? -deltaName : deltaName));
    }

    this.contentWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
    return backBitmap;
  }

  /**
   * @return the bitmap of thumbnail strip (bitmap of good size for current)
   */
  private Bitmap createThumbnailStrip()
  {
    // thumbnail strip
    int currentPage;
    // Zero or one page gives no strip; the null bitmap still becomes the background.
    int numberOfPage = this.getMax() + 1;
    if (numberOfPage <= 1)
    {
      return null;
    }

    Bitmap backBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_4444);
    Canvas progressCanvas = new Canvas();
    progressCanvas.setBitmap(backBitmap);

    // The thumbnails should always be centered
    int thumbsMax = Math.min((int) Math.floor(viewWidth * 1f / (thumbSize + 3)), numberOfPage);
    float thumbnailStripWidth = thumbsMax * (thumbSize + 3) - 1;

    int x = (int) Math.floor((viewWidth - thumbnailStripWidth) / 2.0);
    progressCanvas.translate(x, 0);
    // The strip's offset and the thumb insets are added to the remembered base padding, so the
    // seek track spans exactly the drawn thumbnails.
    super.setPadding(leftPadding + x - thumbLeftInset / 2, getPaddingTop(), rightPadding + x + thumbRightInset, getPaddingBottom());
    contentWidth = viewWidth - getPaddingLeft() - getPaddingRight();
    int thumbX = 0;
    for (int i = 0; i < thumbsMax; i++)
    {
      // Each slot shows the page at its centre's fraction of the strip. Slot 1 in the example
      // above is (43 + 20) / 773 * 50 ≈ 4.07, giving page 4. The first slot is forced to page 0
      // and the last to the final page.
      currentPage = (int) Math.floor(numberOfPage * (((thumbSize + 3) * i + thumbSize / 2) / thumbnailStripWidth));
      if (currentPage >= numberOfPage || i == thumbsMax - 1)
      {
        currentPage = numberOfPage - 1;
      }
      if (i == 0)
      {
        currentPage = 0;
      }
      Bitmap bmp = thumbnailSource.getThumbnail(currentPage, thumbSize);

      Constants.Size thumbSize = new Constants.Size(bmp.getWidth(), bmp.getHeight());
      int y = (int) ((viewHeight - (thumbSize.height + 2)) / 2 + .5) + 1;
      // Draws a black frame 1 pixel wider on each side than the thumbnail, centred vertically,
      // then draws the thumbnail inside it.
      Rect clip = new Rect(thumbX, y, (int) (thumbX + thumbSize.width + 2 + .5), (int) (((viewHeight - (thumbSize.height + 2)) / 2) + thumbSize.height + 2 + .5) + 1);
      Paint backgroundPaint = new Paint();
      backgroundPaint.setColor(Color.BLACK);
      backgroundPaint.setStyle(Style.FILL);
      progressCanvas.drawRect(clip, backgroundPaint);

      BitmapDrawable thbd = new BitmapDrawable(getContext().getResources(), bmp);
      thbd.setBounds(clip.left + 1, clip.top + 1, clip.right - 1, clip.bottom - 1);
      thbd.draw(progressCanvas);
      // Each returned thumbnail is recycled after drawing, so the data source must hand out a
      // bitmap it does not keep using.
      bmp.recycle();
      thumbX += (this.thumbSize + 3.0);
    }
    progressCanvas.translate(-x, 0);
    return backBitmap;
  }

  /**
   * Returns the thumb's x position: left padding plus the progress fraction of contentWidth. For
   * example, padding 13, width 700 and progress 25 of 100 give 188. Half the thumb's width is
   * added when the enlarged thumbnail thumb is in use.
   */
  public int getCursorOffset()
  {
    int myThumbOffset = (int) (leftOffset + this.getPaddingLeft() + contentWidth * (this.getProgress() * 1f / this.getMax()) + 0.5f);
    if (thumbLeftInset != 0)
    {
      myThumbOffset += (int) ((thumbDrawable.getIntrinsicWidth()) / 2.0f + 0.5f);
    }
    return myThumbOffset;
  }

  /**
   * When the view is not yet sized, the bitmaps are built later by onSizeChanged.
   */
  public void setSettings(PelnoNixSettings settings)
  {
    this.settings = settings;
    if ((this.viewWidth != -1) && (thumbsReady == false))
    {
      this.refreshThumbs();
    }
  }

  /**
   * Recycles the previous thumb bitmap, then uses a thumbnail 1.7 times the strip size for the
   * current progress. With thumbSize 40 (68 requested) and a 50-pixel-wide result, the left inset
   * is (25 - 20 + 0.5) → 5 and the right inset is (25 + 20 + 0.5) → 45. The top padding centres
   * the thumb vertically.
   */
  public void updateThumbBitmap()
  {
    if (thumbDrawable != null)
    {
      thumbDrawable.copyBounds();
      if (thumbDrawable.getBitmap() != null)
      {

        thumbDrawable.getBitmap().recycle();
      }
    }
    float myThubSize = thumbSize * 1.7f;
    thumbDrawable = new BitmapDrawable(getContext().getResources(), thumbnailSource.getThumbnail(this.getProgress(), myThubSize));
    this.setPaddingTopSpecialSDK11((int) ((viewHeight - thumbDrawable.getIntrinsicHeight()) / 2.0f + 0.5f));
    thumbLeftInset = (int) ((thumbDrawable.getIntrinsicWidth()) / 2.0f - thumbSize / 2 + 0.5f);
    thumbRightInset = (int) ((thumbDrawable.getIntrinsicWidth()) / 2.0f + thumbSize / 2 + .5f);
    this.setThumb(thumbDrawable);
    this.setThumbOffset(-6);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    // Rebuilds the track for the new size; labels scale with height, e.g. 60 / 2.8 ≈ 21.4 pixels.
    super.onSizeChanged(w, h, oldw, oldh);
    thumbsReady = false;
    viewWidth = w;
    viewHeight = h;
    innerHeight = viewHeight - getPaddingBottom() - getPaddingTop();

    labelPaint.setTextSize(viewHeight / 2.8f);
    if ((settings != null) && (thumbsReady == false))
    {
      thumbDrawable = null;
      refreshThumbs();
    }
  }

  public void setDisplayNames(List<String> displayNames)
  {
    this.displayNames = displayNames;
    maxDisplay = displayNames.size();
  }

  /**
   * Thumbnail mode forces vertical padding to 0 so the strip uses the full height; left and right
   * are stored as the base for strip centring.
   */
  @Override
  public void setPadding(int left, int top, int right, int bottom)
  {

    if ((settings != null) && (settings.getColumns() == 0))
    {
      top = 0;
      bottom = 0;
    }
    rightPadding = right;
    leftPadding = left;
    super.setPadding(left, top, right, bottom);
    innerHeight = viewHeight - getPaddingBottom() - getPaddingTop();
  }

  // Changes only the top padding, bypassing the overridden setPadding
  public void setPaddingTopSpecialSDK11(int top)
  {
    super.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    innerHeight = viewHeight - getPaddingBottom() - getPaddingTop();
  }

  public int get_maxDisplay()
  {
    return maxDisplay;
  }

  /**
   * Both the strip and the thumbnail thumb call the source without a null check, so it must be set
   * before thumbnail mode is sized.
   */
  public void setDataSource(ThumbnailDataSource pelnoNixListener)
  {
    this.thumbnailSource = pelnoNixListener;

  }

  /**
   * The highest number shown on the tick labels, and the first one when reversed.
   */
  public void setMaxDisplay(int maxDisplay)
  {
    this.maxDisplay = maxDisplay;
  }
}
