/*
 * Shows one image full screen, configured from intent extras, and closes with a fade on back or
 * double tap. Without tiles it loads the file through a BitmapWrapper whose callbacks put the
 * bitmap, or a transparent image on failure, into a PanZoomImageView. With tiles it builds a
 * TileView from the tile size, format, real size and path. A caption bar is added at the bottom
 * when a caption is given, and the wrapper is destroyed with the activity.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.PanZoomImageView;

import app.tiles.TileView;
import view.utils.Pixels;

public class LEImageFullScreenActivity extends AQReportableActivity implements PanZoomImageView.OnDoubleTapListener, BitmapWrapper.BitmapWrapperListener
{
    private String imagePath;
    private String imageCaption;
    private int backgroundColor;
    private BitmapWrapper bitmapWrapper;
    private boolean usingTiles = false;
    private boolean panZoom = false;
    private int tileSize = 512;
    private String imageFormat = "jpg";
    private int imageWidth = 0;
    private int imageHeight = 0;

    private PanZoomImageView imageView = null;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Exit uses a fade-out with no enter animation; double tap and a missing path close
        // through here too.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Build the data from the intent extras
        final Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null)
        {
            imagePath = intent.getExtras().getString("ImagePath");
            imageCaption = intent.getExtras().getString("ImageCaption");
            // Missing extras keep the defaults shown; the background default is dark gray at alpha
            // 150 of 255.
            backgroundColor = intent.getExtras().getInt("bckColor", Color.argb(150, 50, 50, 50));
            usingTiles = intent.getExtras().getBoolean("usingTiles", false);
            panZoom = intent.getExtras().getBoolean("panZoom", false);
            tileSize = intent.getExtras().getInt("tileSize", 512);
            imageFormat = intent.getExtras().getString("imageFormat");
            imageWidth =  intent.getExtras().getInt("imgRealWidth", 0);
            imageHeight =  intent.getExtras().getInt("imgRealH", 0);
        }

        // if the path is null, then we don't have a valid file to display
        if (imagePath == null)
        {
            // Without extras or a path the activity closes and returns before buildLayout, which
            // needs the path to load or tile the image.
            onBackPressed();

            return;
        }

        // Display the layout
        buildLayout();
    }

    @Override
    protected void onDestroy()
    {
        // The wrapper exists only when buildLayout ran in non-tile mode.
        if (bitmapWrapper != null)
        {
            bitmapWrapper.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable err)
    {
        // Only callbacks from the current wrapper act, and in tile mode the TileView draws the
        // image, so the view is left alone.
        if (bitmapWrapper == this.bitmapWrapper)
        {
            if (!usingTiles)
            {
                // Set the image view to transparent
                imageView.setImageResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bm)
    {
        if (bitmapWrapper == this.bitmapWrapper)
        {
            if (!usingTiles)
            {
                // Update the image view
                imageView.setImageBitmap(bm);
            }
        }
    }

    /**
     * Build the layout of the activity
     */
    protected void buildLayout()
    {
        // Background for the activity
        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(backgroundColor);

        // Add the view that will contain the image
        if (!usingTiles)
        {
            imageView = new PanZoomImageView(this);
            bitmapWrapper = new BitmapWrapper(this, imagePath, this);
            bitmapWrapper.load();
            // With panZoom the image may scale up to 2, otherwise the limit is 1.
            float maxScale = panZoom ? 2f : 1f;
            imageView.setMaxScale(maxScale);
        }
        else
        {
            imageView = new TileView(this, imagePath);
            // If either real dimension is 0, a missing extra included, the file is decoded for
            // bounds only, which fills outWidth and outHeight without allocating the pixels.
            if(imageWidth == 0 || imageHeight ==0){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);

                imageWidth = options.outWidth;
                imageHeight = options.outHeight;
            }



            ((TileView)imageView).setTileSize(tileSize);
            ((TileView)imageView).setImgFormat(imageFormat);
            ((TileView)imageView).setSize(imageWidth, imageHeight);
            ((TileView)imageView).setPreviewPath(imagePath);
            imageView.setMaxScale(-2f);
        }

        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is transparent so the background color of the frame shows around the image.
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setOnDoubleTapListener(this);

        layout.addView(imageView);

        // Add the caption if needed
        if (!TextUtils.isEmpty(imageCaption))
        {
            TextView caption = new TextView(this);
            // The caption spans the width at the bottom, 25 converted by Pixels.toPixels high, and
            // lies over the image since it is added last.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Pixels.toPixels(25), Gravity.BOTTOM);
            caption.setLayoutParams(layoutParams);
            caption.setBackgroundColor(Color.argb(150, 50, 50, 50));
            caption.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            caption.setTextSize(16);
            caption.setTextColor(Color.WHITE);
            caption.setText(imageCaption);

            layout.addView(caption);
        }

        // Set the content view
        setContentView(layout);
    }

    /**
     * A double tap closes the activity the same way back does, fade included.
     */
    @Override
    public void onDoubleTap()
    {
        onBackPressed();
    }
}
