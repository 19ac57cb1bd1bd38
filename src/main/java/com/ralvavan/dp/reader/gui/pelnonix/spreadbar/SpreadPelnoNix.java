/*
 * Implements a page-navigation bar whose SpreadSeekBar progress maps to a page index, running
 * right to left when reversed (index = max - progress). While the user drags, each progress change
 * tells the listener which page is selected. It then runs a page-size task on the single executor.
 * When that task finishes, it fits the preview size and refreshes the popup's label, bookmark and
 * note marks, preview page and bitmap. Releasing the thumb reports the final index, closes the
 * popup and cancels pending bitmap work. setPelnoNixListener sets the seek range, and the progress
 * callbacks call the listener without a null check, so the listener is expected to be set before
 * the bar is used.
 */
package com.ralvavan.dp.reader.gui.pelnonix.spreadbar;

import view.utils.Pixels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.menu.model.PelnoNixSettings;

import app.reader.stats.LayoutIds;
import app.reader.stats.ResourceIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;

import com.ralvavan.dp.reader.engine.ExecutorHolder;
import com.ralvavan.dp.reader.gui.pelnonix.PelnoNix;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;

import popup.ArrowPopup2;

import java.util.List;

import overlay.PageLoadingView;

/**
 * Acts as both the seek listener and the thumbnail source of its own SpreadSeekBar, so every
 * thumbnail it draws comes from the listener through getThumbnail.
 */
public class SpreadPelnoNix extends PelnoNix implements SeekBar.OnSeekBarChangeListener, SpreadSeekBar.ThumbnailDataSource
{
  private SeekBar seekBar;
  private LinearLayout bottomBar;
  private ArrowPopup2 previewPopupView;
  private TextView labelText;
  private ImageView previewImage;
  /**
   * True only between onStartTrackingTouch and onStopTrackingTouch; a finished bitmap task opens
   * the popup only while this is set.
   */
  private boolean tracking;
  private PelnoNixSettings settings;
  /**
   * Holds the size of the last preview bitmap that PreviewLoadTask applied. It starts as 1x1 and
   * is compared by aspect ratio to decide whether an open popup can be refreshed in place.
   */
  private Constants.Size previewSize;
  private String formatText;
  private PageLoadingView previewPage;
  private FrameLayout previewFrame;
  private ImageView leftMarkIcon;
  private ImageView rightMarkIcon;
  private AVEDocument document;
  /**
   * At most one pending task of each kind is kept: a new request cancels the previous one, and
   * postExecute clears the field.
   */
  Task<Object, Constants.Size> sizeTask = null;
  Task<Object, Bitmap> bitmapTask = null;
  /**
   * Page index of the newest PreviewLoadTask request; results for any other index arrive stale and
   * are recycled instead of shown.
   */
  private int lastRequestedIndex = -1;
  private View leftCountBadge;
  private View rightCountBadge;
  private TextView leftCountText;
  private TextView rightCountText;
  private boolean reversed;

  /**
   * The string is used with String.format, taking the page label as the first argument and the
   * page count as the second. updateLabel overwrites it whenever the listener returns a non-empty
   * document title.
   */
  public void setFormatText(String formatText)
  {
    this.formatText = formatText;

  }

  /**
   * Converts progress back to a page index before reporting, e.g. max 9 and progress 2 with
   * reversed set reports page 7. It then clears tracking and stops the preview work.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    if (pelnoNixListener != null)
    {
      int progress = seekBar.getProgress();
      pelnoNixListener.onPageIndexChanged(reversed ? seekBar.getMax() - progress : progress);
    }
    tracking = false;
    previewPopupView.dismiss();
    if (bitmapTask != null)
    {
      bitmapTask.cancelAll();
    }
  }

  public SpreadPelnoNix(Context context, AVEDocument document, PelnoNixSettings settings, boolean reversed)
  {
    super(context);
    this.document = document;
    this.reversed = reversed;
    // The layout is built before the default format text is assigned, so formatText is only null
    // during buildLayout.
    buildLayout(settings);
    formatText = "%1$s " + (getResources().getString(StringRes.page_count_separator)) + " %2$d";
  }

  /**
   * Builds the bar as a row of optional side buttons or 60-pixel spacers around the seek bar. The
   * row layout depends on the autoHide, compact and pinned settings, and the background alpha
   * depends on translucency.
   */
  private void buildLayout(PelnoNixSettings settings)
  {
    this.setBackgroundColor(Color.BLACK);
    this.setOrientation(HORIZONTAL);
    this.setGravity(Gravity.CENTER);
    // Returning true consumes every touch on the bar itself, so touches in its empty areas do not
    // fall through to views underneath.
    this.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(final View v, final MotionEvent event)
      {
        return true;
      }
    });
    this.settings = settings;
    previewSize = new Constants.Size(1, 1);

    LinearLayout previewPopupLayout = new LinearLayout(getContext());
    previewPopupLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    previewPopupLayout.setOrientation(LinearLayout.VERTICAL);
    View previewLabel = LayoutInflater.from(getContext()).inflate(LayoutIds.pelnonix_preview_label, null);
    labelText = (TextView) previewLabel.findViewById(ViewIds.preview_label_text);
    leftMarkIcon = (ImageView) previewLabel.findViewById(ViewIds.left_mark_icon);
    leftCountBadge = previewLabel.findViewById(ViewIds.left_count_badge);
    leftCountText = (TextView) previewLabel.findViewById(ViewIds.left_count_text);
    rightMarkIcon = (ImageView) previewLabel.findViewById(ViewIds.right_mark_icon);
    rightCountBadge = previewLabel.findViewById(ViewIds.right_count_badge);
    rightCountText = (TextView) previewLabel.findViewById(ViewIds.right_count_text);

    labelText.setBackgroundColor(0);
    labelText.setTextColor(Color.WHITE);
    labelText.setTextSize(14f);
    labelText.setTypeface(Typeface.DEFAULT_BOLD);
    labelText.setSingleLine();
    labelText.setGravity(Gravity.CENTER_HORIZONTAL);
    previewFrame = new FrameLayout(getContext());
    previewFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    previewImage = new ImageView(getContext());

    // The third argument is the gravity (0); the preview image is as tall as the configured item
    // width, which fitPreviewSize may later shrink.
    previewImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, settings.getItemWidth(), 0));
    previewImage.setScaleType(ImageView.ScaleType.CENTER);
    previewFrame.addView(previewImage);
    previewPopupLayout.addView(previewLabel);
    previewPopupLayout.addView(previewFrame);
    previewPage = new PageLoadingView(getContext(), false);
    LinearLayout.LayoutParams previewPageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    previewPage.setLayoutParams(previewPageLayoutParams);
    previewPopupView = new ArrowPopup2(getContext(), settings.getItemWidth());
    previewPopupView.setContentView(previewPopupLayout);
    previewPopupView.setContentView(previewPage);
    bottomBar = new LinearLayout(getContext());
    bottomBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    if (settings.isPinned())
    {
      bottomBar.setBackgroundResource(ResourceIds.pelnonix_background);

    }

    seekBar = new SpreadSeekBar(getContext(), reversed);

    LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
    seekBar.setLayoutParams(seekBarLayoutParams);
    // Centres an 18-unit-high track vertically in the bar: if the two conversions give 120 and 45
    // pixels, the padding is (75 / 2 + 0.5) cast to int, which is 38 on top and bottom.
    int paddingV = (int) ((Pixels.toPixels(settings.getHeight()) - Pixels.toPixels(18)) / 2f + .5);
    seekBar.setPadding(0, paddingV, 0, paddingV);
    ((SpreadSeekBar) seekBar).setSettings(settings);
    ((SpreadSeekBar) seekBar).setDataSource(this);

    seekBar.setIndeterminate(false);
    seekBar.setProgress(0);
    seekBar.setOnSeekBarChangeListener(this);
    // With neither autoHide nor compact, a left spacer balances the right spacer added after the
    // seek bar, keeping the track centred.
    if (!(settings.isAutoHide() || settings.isCompact()))
    {
      View spacer = new View(getContext());
      spacer.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(60), LayoutParams.MATCH_PARENT));
      bottomBar.addView(spacer);
    }
    if (settings.isAutoHide())
    {
      ImageView collapseimg = new ImageView(getContext());
      collapseimg.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
      collapseimg.setAdjustViewBounds(true);
      collapseimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      collapseimg.setImageResource(ResourceIds.pelnonix_left_button);
      collapseimg.setOnTouchListener(ButtonUtils.getFilterTouchListener());
      collapseimg.setOnClickListener(new OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          if (pelnoNixListener != null)
          {
            // The left button asks for -2 when reversed and -1 otherwise, and the right button
            // does the opposite, so the action code follows reading direction rather than screen
            // side.
            pelnoNixListener.showActions(SpreadPelnoNix.this, reversed ? -2 : -1, null);
          }
        }
      });
      bottomBar.addView(collapseimg);
    }
    if (settings.isCompact())
    {
      ImageView menuimg = new ImageView(getContext());
      menuimg.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
      menuimg.setAdjustViewBounds(true);
      menuimg.setScaleType(ImageView.ScaleType.FIT_CENTER);
      menuimg.setImageResource(ResourceIds.pelnonix_menu_button);
      menuimg.setOnTouchListener(ButtonUtils.getFilterTouchListener());

      menuimg.setOnClickListener(new OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          if (pelnoNixListener != null)
          {
            pelnoNixListener.showActions(SpreadPelnoNix.this, -10, null);
          }
        }
      });
      bottomBar.addView(menuimg);
    }
    bottomBar.addView(seekBar);
    if (settings.isAutoHide())
    {
      ImageView expandBtn = new ImageView(getContext());
      expandBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
      expandBtn.setAdjustViewBounds(true);
      expandBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      expandBtn.setImageResource(ResourceIds.pelnonix_right_button);
      expandBtn.setOnTouchListener(ButtonUtils.getFilterTouchListener());
      expandBtn.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (pelnoNixListener != null)
          {
            pelnoNixListener.showActions(SpreadPelnoNix.this, reversed ? -1 : -2, null);
          }
        }
      });
      bottomBar.addView(expandBtn);
    }
    else
    {
      View spacer = new View(getContext());
      spacer.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(60), LayoutParams.MATCH_PARENT));
      bottomBar.addView(spacer);
    }
    int color = this.settings.getColor();
    setBackgroundColorRgb(Color.red(color), Color.green(color), Color.blue(color));
    addView(bottomBar);
  };

  /**
   * Shows a bookmark icon and a note-count badge for each side of the spread at page index key.
   * Entry 0 of the page's location array is the left side, and entry 1, when present, is the
   * right. Bookmark icons become INVISIBLE so they keep their space, while empty badges become
   * GONE. At least one location is required.
   */
  private void updateAnnotationMarks(int key, Constants.Size size)
  {
    Page p = pelnoNixListener.getPage2(key, 0);
    ReaderLocation[] locations = p.getLocationArray();
    IAnnotation annotation = document.getAnnotationManager().getBookmark(locations[0]);

    if (annotation != null)
    {
      leftMarkIcon.setVisibility(View.VISIBLE);
    }
    else
    {
      leftMarkIcon.setVisibility(View.INVISIBLE);
    }

    annotation = null;
    if (locations.length > 1)
    {
      annotation = document.getAnnotationManager().getBookmark(locations[1]);
    }
    if (annotation != null)
    {
      rightMarkIcon.setVisibility(View.VISIBLE);
    }
    else
    {
      rightMarkIcon.setVisibility(View.INVISIBLE);
    }
    List<IAnnotation> annotations = document.getAnnotationManager().getNotes(locations[0]);

    if ((annotations != null) && (annotations.size() > 0))
    {
      leftCountBadge.setVisibility(View.VISIBLE);
      leftCountText.setText(Integer.toString(annotations.size()));
    }
    else
    {
      leftCountBadge.setVisibility(View.GONE);
    }

    annotations = null;
    if (locations.length > 1)
    {
      annotations = document.getAnnotationManager().getNotes(locations[1]);
    }

    if ((annotations != null) && (annotations.size() > 0))
    {
      rightCountBadge.setVisibility(View.VISIBLE);
      rightCountText.setText(Integer.toString(annotations.size()));
    }
    else
    {
      rightCountBadge.setVisibility(View.GONE);
    }
  }

  /**
   * key is seek progress, so it is mapped to a page index for the label. With max 9 and reversed
   * set, progress 3 shows page 6's label. A non-empty document title permanently replaces
   * formatText and is then used as the format string, with the label and count as arguments.
   */
  private void updateLabel(int key)
  {
    String docTitle = "";

    docTitle = (reversed ? pelnoNixListener.getPageLabel(seekBar.getMax() - key) : pelnoNixListener.getPageLabel(key));
    String title = pelnoNixListener.getDocumentTitle();

    // The listener may replace the format text
    if (!TextUtils.isEmpty(title))
    {
      formatText = title;
    }
    int pageCount = pelnoNixListener.getPageCount();

    String.format(formatText, docTitle, pageCount);

    labelText.setText(String.format(formatText, docTitle, pageCount));
  }

  /**
   * Shows the preview only while this bar's parent exists and is visible. An open popup whose
   * bitmap still has the same aspect ratio gets a quick PreviewLoadTask and is repositioned.
   * Otherwise, the pending bitmap task is cancelled and a new one is started on the single
   * executor.
   */
  private void loadPreview(final SeekBar seekBar, final int progress, final int width, final Constants.Size size)
  {
    if (getParent() == null)
    {
      return;
    }

    if (((View) getParent()).getVisibility() != View.VISIBLE)
    {
      return;
    }

    if (previewPopupView.isShowing())
    {
      if ((previewSize == null) || ((size.hasSameAspectRatio(previewSize))))
      {

        lastRequestedIndex = reversed ? seekBar.getMax() - progress : progress;
        PreviewLoadTask task = new PreviewLoadTask();
        task.execute(new Integer[] { lastRequestedIndex });
        previewPopupView.updatePosition();
        return;
      }

    }

    if (bitmapTask != null)
    {
      bitmapTask.cancel();
    }
    bitmapTask = new Task<Object, Bitmap>(null)
    {
      @Override
      public Bitmap doInBackground()
      {
        // Reads the seek bar's progress when the task runs, not the progress argument, so a task
        // that waited in the executor loads the latest position.
        int scroll = reversed ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress();

        return pelnoNixListener.getPageBitmap(scroll, width);
      }

      @Override
      public void postExecute(Bitmap result)
      {
        previewImage.setImageBitmap(result);
        // The popup is opened only if the user is still dragging and the bar is still visible;
        // otherwise the bitmap is set but stays hidden.
        if ((!previewPopupView.isShowing()) && (getParent() != null) && ((((View) getParent()).getVisibility() == VISIBLE)) && tracking)
        {
          previewPopupView.show(seekBar);
        }
        previewPopupView.updatePosition();
        bitmapTask = null;
      }
    };
    bitmapTask.executeOnExecutor(ExecutorHolder.getSingleExecutor());
  }

  /**
   * Points the loading view at page and resizes it to width by height; the caller passes the page
   * height plus the label's measured height.
   */
  private void updatePreviewPage(int width, int height, Page page)
  {
    previewPage.setModel(page);
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewPage.getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = height;
    previewPage.setLayoutParams(layoutParams);
  }

  /**
   * Loads a page bitmap at the configured item width on an AsyncTask; onPostExecute runs on the UI
   * thread and applies the result only if it is still the newest request.
   */
  public class PreviewLoadTask extends AsyncTask<Integer, Void, Bitmap>
  {
    Integer index = -1;

    @Override
    protected Bitmap doInBackground(Integer... params)
    {
      Bitmap result = null;
      index = params[0];
      int width = settings.getItemWidth();
      result = pelnoNixListener.getPageBitmap(params[0], width);
      return result;
    };

    @Override
    protected void onPostExecute(Bitmap result)
    {
      if (index == lastRequestedIndex)
      {
        // Recording the bitmap size here lets loadPreview compare the next page's aspect ratio
        // against what the popup currently shows.
        previewSize.height = result.getHeight();
        previewSize.width = result.getWidth();
        previewImage.setImageBitmap(result);
      }
      else
      {
        result.recycle();
      }
      super.onPostExecute(result);
    };
  }

  /**
   * Keeps the preview inside the screen by writing into the shared settings, so the reduced item
   * width persists for later calls. The height cap is the display height minus four times the bar
   * height (converted by Pixels.toDp) minus 20. A page wider than the display width minus 20 sets
   * the item width to the height that page would have when scaled to that width.
   */
  private void fitPreviewSize(final SeekBar seekBar, Constants.Size size)
  {
    int maxHeight = DeviceUtils.getDisplaySize(getContext()).y - (Pixels.toDp(settings.getHeight()) * 4) - 20;
    int maxWidth = DeviceUtils.getDisplaySize(getContext()).x - 20;
    if (settings.getItemWidth() > maxHeight)
    {
      settings.setItemWidth(maxHeight);
      previewImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, settings.getItemWidth(), 0));
    }
    if (size != null)
    {
      if (size.width > maxWidth)
      {
        // Shrink only when the page is wider than the screen
        int calculatedHeight = (int) ((size.height * 1.0 / size.width) * maxWidth + .5);

        settings.setItemWidth(calculatedHeight);
      }
    }

  }

  public void setBackgroundColorRgb(int r, int g, int b)
  {
    // 192 of 255 alpha gives the translucent variant; otherwise the bar is opaque.
    int bg = settings.isTranslucent() ? 192 : 255;
    int argb = Color.argb(bg, r, g, b);
    this.setBackgroundColor(argb);
  }

  /**
   * Returns null when no listener is set; SpreadSeekBar draws the returned bitmap directly.
   */
  @Override
  public Bitmap getThumbnail(int index, float scale)
  {
    if (this.pelnoNixListener != null)
    {
      return this.pelnoNixListener.getPagePreview(index, scale);
    }
    return null;
  }

  @Override
  public void onHidden()
  {
    if ((previewPopupView != null) && (previewPopupView.isShowing()))
    {
      previewPopupView.dismiss();
    }
  }

  /**
   * Every progress change replaces the pending size task. Its result drives the preview only for
   * user drags with previews enabled. Programmatic changes from onPageChanged still notify the
   * listener and refit the size. A NullPointerException anywhere in postExecute is printed and
   * swallowed, leaving sizeTask set.
   */
  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
  {
    // The listener is told the page index in reading order, as in onStopTrackingTouch.
    final int pageIndex = reversed ? seekBar.getMax() - progress : progress;
    pelnoNixListener.onPageSelected(pageIndex);
    if (sizeTask != null)
    {
      sizeTask.cancel();
    }
    sizeTask = new Task<Object, Constants.Size>(null)
    {
      @Override
      public Constants.Size doInBackground()
      {
        Constants.Size size = null;
        if (!isCancelled())
        {
          int scroll = reversed ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress();
          size = pelnoNixListener.getPageSize(scroll, settings.getItemWidth());
        }
        return size;
      }

      @Override
      public void postExecute(Constants.Size result)
      {
        try
        {
          fitPreviewSize(seekBar, result);
          if (fromUser && settings.isPreviewEnabled())
          {
            updateLabel(progress);

            if ((result != null) && (!isCancelled()))
            {
              Page p = pelnoNixListener.getPage2(pageIndex, 0);
              updateAnnotationMarks(pageIndex, result);
              updatePreviewPage((int) result.width, (int) result.height + labelText.getMeasuredHeight(), p);
              loadPreview(seekBar, progress, settings.getItemWidth(), result);
            }
          }
          // In thumbnail-strip mode (columns 0), the thumb itself is a page thumbnail, so it is
          // rebuilt for the new position.
          if (settings.getColumns() == 0)
          {
            ((SpreadSeekBar) SpreadPelnoNix.this.seekBar).updateThumbBitmap();
          }

          sizeTask = null;
        }
        catch (NullPointerException p)
        {
          p.printStackTrace();
        }
      }
    };

    sizeTask.executeOnExecutor(ExecutorHolder.getSingleExecutor());

  }

  /**
   * Uses the listener's titles as tick labels when it supplies them; otherwise the ticks are
   * numbered up to the page count.
   */
  @Override
  public void setPelnoNixListener(PelnoNixListener pelnoNixListener)
  {

    super.setPelnoNixListener(pelnoNixListener);
    // The maximum is the page count minus 1, which makes the progress range run from 0 to the last
    // page index.
    seekBar.setMax(this.pelnoNixListener.getPageCount() - 1);
    if (pelnoNixListener.getTitles() == null)
    {
      ((SpreadSeekBar) seekBar).setMaxDisplay(pelnoNixListener.getPageCount());
    }
    else
    {
      ((SpreadSeekBar) seekBar).setDisplayNames(this.pelnoNixListener.getTitles());
    }
  }

  /**
   * Maps a page index back to progress, e.g. page 2 of max 9 is progress 7 when reversed. This
   * triggers onProgressChanged with fromUser false, so no preview opens.
   */
  @Override
  public void onPageChanged(int newPage)
  {
    seekBar.setProgress(reversed ? seekBar.getMax() - newPage : newPage);

  }

  public String getFormatText()
  {
    return formatText;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    tracking = true;
  }
}
