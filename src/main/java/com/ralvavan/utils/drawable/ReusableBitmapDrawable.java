package com.ralvavan.utils.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;

import java.io.InputStream;

/**
 * A Drawable that wraps a bitmap and can be tiled, stretched, or aligned. The wrapped bitmap can be replaced or
 * removed without creating a new drawable. You can create it from a file path, an input stream, or from a
 * {@link android.graphics.Bitmap} object.
 */
public class ReusableBitmapDrawable extends Drawable {
   private static final String LOG_TAG = "BitmapDrawable";

   /**
    * Filtering and dithering start on. setFilterBitmap and setDither change them on the paint.
    */
   private static final int DEFAULT_PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG;

   /**
    * Reused across draws. It is recomputed only after a bounds, gravity or bitmap change, or when
    * the shader is rebuilt.
    */
   private final Rect _dstRect = new Rect();

   private boolean _applyGravity;
   private boolean _mutated;

   private AFBitmapState _bitmapState;
   private Bitmap _bitmap;
   /**
    * Intrinsic size, scaled to _targetDensity. It is -1 after removeBitmap.
    */
   private int _bitmapWidth;
   private int _bitmapHeight;
   private int _targetDensity;
   private int _lastBmpWidth;
   private int _lastBmpHeight;
   private int _lastBmpScale;

   private void computeBitmapSize() {
      // getScaledWidth rescales from the bitmap's density to the target. A 100 px wide bitmap at
      // 160 dpi drawn at 320 dpi reports 200.
      _bitmapWidth = _bitmap.getScaledWidth(_targetDensity);
      _bitmapHeight = _bitmap.getScaledHeight(_targetDensity);
   }

   /**
    * <p>
    * Create a drawable by decoding a bitmap from the given input stream.
    * </p>
    * 
    * @param is
    *           Input stream to decode the bitmap from
    * @deprecated Use {@link #ReusableBitmapDrawable(android.content.res.Resources, android.graphics.Bitmap)} instead.
    */
   @Deprecated
   public ReusableBitmapDrawable(InputStream is) {
      // With res null, the density comes from the state, which defaults to DENSITY_DEFAULT. A
      // failed decode yields null, which leaves an empty drawable and logs a warning.
      this(new AFBitmapState(BitmapFactory.decodeStream(is)), null);
      if (_bitmap == null) {
         Log.w(LOG_TAG, "BitmapDrawable cannot decode " + is);
      }
   }

   /**
    * <p>
    * Creates a drawable from an input stream.
    * </p>
    * 
    * @param res
    *           Resources (not used for the density)
    * @param is
    *           Input stream, representing a bitmap
    */
   public ReusableBitmapDrawable(Resources res, InputStream is) {
      this(new AFBitmapState(BitmapFactory.decodeStream(is)), null);

      // Copies the density back into the shared state so that drawables made from
      // getConstantState() render at the same size.
      _bitmapState._targetDensity = _targetDensity;

      if (_bitmap == null) {
         Log.w(LOG_TAG, "BitmapDrawable cannot decode " + is);
      }
   }

   /**
    * <p>
    * Create a drawable by opening a given file path and decoding the bitmap.
    * </p>
    * 
    * @param filepath
    *           The path to load the bitmap from
    * @deprecated Use {@link #ReusableBitmapDrawable(android.content.res.Resources, android.graphics.Bitmap)} instead.
    */
   @Deprecated
   public ReusableBitmapDrawable(String filepath) {
      this(new AFBitmapState(BitmapFactory.decodeFile(filepath)), null);
      if (_bitmap == null) {
         Log.w(LOG_TAG, "BitmapDrawable cannot decode." + filepath);
      }
   }

   /**
    * <p>
    * Creates a drawable from the given file path.
    * </p>
    * 
    * @param res
    *           Resources (not used for the density)
    * @param filepath
    *           Path name for the bitmap file
    */
   public ReusableBitmapDrawable(Resources res, String filepath) {
      this(new AFBitmapState(BitmapFactory.decodeFile(filepath)), null);

      _bitmapState._targetDensity = _targetDensity;

      if (_bitmap == null) {
         Log.w(LOG_TAG, "BitmapDrawable cannot decode " + filepath);
      }
   }

   /**
    * Create drawable from a bitmap.
    * 
    * @deprecated Use {@link #ReusableBitmapDrawable(android.content.res.Resources, android.graphics.Bitmap)} instead.
    */
   @Deprecated
   public ReusableBitmapDrawable(Bitmap bitmap) {
      this(new AFBitmapState(bitmap), null);
   }

   /**
    * Create drawable from a bitmap, setting initial target density based on the display metrics of the resources.
    */
   public ReusableBitmapDrawable(Resources res, Bitmap bitmap) {
      this(new AFBitmapState(bitmap), res);

      _bitmapState._targetDensity = _targetDensity;
   }

   /**
    * Create an empty drawable without bitmap.
    */
   @Deprecated
   public ReusableBitmapDrawable() {
      // This bypasses the private constructor, so _targetDensity stays 0 until setTargetDensity
      // receives a non-zero value.
      _bitmapState = new AFBitmapState((Bitmap) null);
   }

   /**
    * Create an empty drawable without bitmap.
    */
   @Deprecated
   public ReusableBitmapDrawable(Resources res) {
      (_bitmapState = new AFBitmapState((Bitmap) null))._targetDensity = _targetDensity;
   }

   /**
    * The state is shared, not copied. All drawables from one constant state share paint, gravity
    * and tile modes until mutate().
    */
   private ReusableBitmapDrawable(AFBitmapState state, Resources res) {
      _bitmapState = state;

      if (res != null) {
         _targetDensity = res.getDisplayMetrics().densityDpi;
      } else {
         _targetDensity = _bitmapState._targetDensity;
      }

      setBitmap(state != null ? state._bitmap : null);
   }

   /**
    * Places a rectangle of the given size inside the container according to the gravity.
    * 
    */
   public void applyGravity(int gravity, int imageWidth,
            int imageHeight, Rect container, Rect dst) {
      Gravity.apply(gravity, imageWidth, imageHeight, container, dst);
   }

   /**
    * Returns the bitmap used by this drawable to render. May be null.
    */
   public Bitmap getBitmap() {
      return _bitmap;
   }

   @Override
   public int getChangingConfigurations() {
      return super.getChangingConfigurations()
               | _bitmapState._changingConfigurations;
   }

   /**
    * Returns the gravity used to position/stretch the bitmap within its bounds.
    * 
    * @see android.view.Gravity
    * @see #setGravity(int)
    */
   public int getGravity() {
      return _bitmapState._gravity;
   }

   @Override
   public int getIntrinsicHeight() {
      return _bitmapHeight;
   }

   @Override
   public int getIntrinsicWidth() {
      return _bitmapWidth;
   }

   public int getLastBmpHeight() {
      return _lastBmpHeight;
   }

   public int getLastBmpScale() {
      return _lastBmpScale;
   }

   public int getLastBmpWidth() {
      return _lastBmpWidth;
   }

   @Override
   public int getOpacity() {
      // Any gravity other than FILL can leave parts of the bounds uncovered. Only a filled,
      // alpha-free bitmap drawn at full paint alpha reports OPAQUE.
      if (_bitmapState._gravity != Gravity.FILL) {
         return PixelFormat.TRANSLUCENT;
      }

      if (_bitmap == null || _bitmap.hasAlpha()
               || _bitmapState._paint.getAlpha() < 255) {
         return PixelFormat.TRANSLUCENT;
      } else {
         return PixelFormat.OPAQUE;
      }
   }

   /**
    * Returns the paint used to render this drawable.
    */
   public final Paint getPaint() {
      return _bitmapState._paint;
   }

   public Shader.TileMode getTileModeX() {
      return _bitmapState._tileModeX;
   }

   public Shader.TileMode getTileModeY() {
      return _bitmapState._tileModeY;
   }

   /**
    * Returns true if anti-aliasing is turned on for the paint of this drawable.
    */
   public boolean hasAntiAlias() {
      return _bitmapState._paint.isAntiAlias();
   }

   public boolean hasMipMap() {
      return _bitmapState._bitmap != null && _bitmapState._bitmap.hasMipMap();
   }

   /**
    * Set the color filter to use.
    * 
    * @see android.graphics.Paint#setColorFilter(android.graphics.ColorFilter)
    */
   @Override
   public void setColorFilter(ColorFilter cf) {
      _bitmapState._paint.setColorFilter(cf);
      invalidateSelf();
   }

   public void setLastBitmapHeight(int lastBmpHeight) {
      _lastBmpHeight = lastBmpHeight;
   }

   public void setLastBitmapScale(int lastBmpScale) {
      _lastBmpScale = lastBmpScale;
   }

   public void setLastBitmapWidth(int lastBmpWidth) {
      _lastBmpWidth = lastBmpWidth;
   }

   @Override
   protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      // Forces the destination rectangle to be recomputed on the next draw.
      _applyGravity = true;
   }

   /**
    * Enables or disables anti-aliasing for this drawable. Enabling anti-aliasing turns on the
    * {@link android.graphics.Paint#ANTI_ALIAS_FLAG} bit flag. By disabling anti-aliasing, you trade quality for
    * rendering speed. Enabling anti-aliasing is recommended when this drawable must be rotated.
    * 
    * @param aa
    *           True if the bitmap should be anti-aliased, false otherwise.
    * @see #setFilterBitmap(boolean)
    * @see #setAntiAlias(boolean)
    */
   public void setAntiAlias(boolean aa) {
      _bitmapState._paint.setAntiAlias(aa);
      invalidateSelf();
   }

   /**
    * Enables or disables bitmap filtering. Filtering is turned on by default. When filtering is enabled, the bitmap
    * will be anti-aliased when rotated or scaled.
    * 
    * @param filter
    *           True if the bitmap should be filtered, false otherwise.
    * @see android.graphics.Paint#FILTER_BITMAP_FLAG
    * @see #setFilterBitmap(boolean)
    * @see #setAntiAlias(boolean)
    */
   @Override
   public void setFilterBitmap(boolean filter) {
      _bitmapState._paint.setFilterBitmap(filter);
      invalidateSelf();
   }

   /**
    * Enables or disables the dithering bit of the paint. Disabling dithering can improve performance, but can result in
    * degraded image quality. On by default.
    */
   @Override
   public void setDither(boolean dither) {
      _bitmapState._paint.setDither(dither);
      invalidateSelf();
   }

   @Override
   public void draw(Canvas canvas) {
      Bitmap bitmap = _bitmap;
      if (bitmap != null) {
         AFBitmapState state = _bitmapState;
         // The shader is built lazily here after a tile mode or bitmap change. Setting one axis
         // tiles that axis and clamps the other. With neither axis set, the bitmap is drawn with
         // gravity instead.
         if (state._rebuildShader) {
            Shader.TileMode tmx = state._tileModeX;
            Shader.TileMode tmy = state._tileModeY;

            if (tmx == null && tmy == null) {
               state._paint.setShader(null);
            } else {
               state._paint.setShader(new BitmapShader(
                        bitmap,
                        tmx == null ? Shader.TileMode.CLAMP : tmx,
                        tmy == null ? Shader.TileMode.CLAMP : tmy));
            }
            state._rebuildShader = false;
            // Resets the destination to the full bounds, which is the area the shader path fills.
            copyBounds(_dstRect);
         }

         Paint paint = state._paint;
         if (paint.getShader() == null) {
            if (_applyGravity) {
               // Gravity places the density-scaled intrinsic size inside the bounds. FILL
               // stretches it over the whole bounds.
               applyGravity(state._gravity, _bitmapWidth, _bitmapHeight,
                        getBounds(), _dstRect);
               _applyGravity = false;
            }

            canvas.drawBitmap(bitmap, null, _dstRect, paint);
         } else {
            if (_applyGravity) {
               copyBounds(_dstRect);
               _applyGravity = false;
            }
            canvas.drawRect(_dstRect, paint);
         }
      }
   }

   /**
    * Set the alpha value of the drawable.
    * 
    * @param alpha
    *           0..255
    */
   @Override
   public void setAlpha(int alpha) {
      // Skips invalidation when the alpha is unchanged.
      if (alpha != _bitmapState._paint.getAlpha()) {
         _bitmapState._paint.setAlpha(alpha);
         invalidateSelf();
      }
   }

   @Override
   public final ConstantState getConstantState() {
      // Records the current configuration mask so that drawables rebuilt from this state report
      // it.
      _bitmapState._changingConfigurations = getChangingConfigurations();
      return _bitmapState;
   }

   @Override
   public Drawable mutate() {
      // Copies the state once, so later paint, gravity or tile changes no longer reach other
      // drawables sharing it. The bitmap itself stays shared.
      if (!_mutated && super.mutate() == this) {
         _bitmapState = new AFBitmapState(_bitmapState);
         _mutated = true;
      }
      return this;
   }

   /**
    * @param gravity
    *           the gravity
    * @see #getGravity()
    */
   public void setGravity(int gravity) {
      if (_bitmapState._gravity != gravity) {
         _bitmapState._gravity = gravity;
         _applyGravity = true;
         invalidateSelf();
      }
   }

   /**
    * Enables or disables the mipmap hint for this drawable's bitmap. See {@link android.graphics.Bitmap#setHasMipMap}
    * for more information.
    * 
    * @param mipMap
    *           True if the bitmap should use mipmaps, false otherwise.
    */
   @SuppressLint("NewApi")
   public void setMipMap(boolean mipMap) {
      if (_bitmapState._bitmap != null) {
         // Acts on the Bitmap object itself, so every drawable using it sees the change. Does
         // nothing when there is no bitmap.
         _bitmapState._bitmap.setHasMipMap(mipMap);
         invalidateSelf();
      }
   }

   public void setTargetDensity(Canvas canvas) {
      // A density of 0 is mapped to DENSITY_DEFAULT by setTargetDensity(int).
      setTargetDensity(canvas.getDensity());
   }

   public void setTargetDensity(DisplayMetrics metrics) {
      setTargetDensity(metrics.densityDpi);
   }

   /**
    * Sets the density at which this drawable will be rendered.
    * 
    * @param density
    *           The new target density of the drawable.
    * @see #getIntrinsicWidth()
    * @see #getIntrinsicHeight()
    */
   public void setTargetDensity(int density) {
      // The comparison uses the raw argument. On a drawable whose density is still 0, passing 0
      // changes nothing.
      if (_targetDensity != density) {
         _targetDensity = density == 0 ? DisplayMetrics.DENSITY_DEFAULT
                  : density;
         if (_bitmap != null) {
            computeBitmapSize();
         }
         invalidateSelf();
      }
   }

   /**
    * Set the tile mode for this Drawable to be used in both the X and Y direction. To give a finer control over the
    * tiling of each axis, use {@link #setTileModeX(android.graphics.Shader.TileMode)} and
    * {@link #setTileModeY(android.graphics.Shader.TileMode)}.
    * 
    * @see android.graphics.BitmapShader
    */
   public void setTileModeXY(Shader.TileMode xmode, Shader.TileMode ymode) {
      AFBitmapState state = _bitmapState;

      // Only a real change flags the shader for rebuild at the next draw.
      if (state._tileModeX != xmode || state._tileModeY != ymode) {

         state._tileModeX = xmode;
         state._tileModeY = ymode;
         state._rebuildShader = true;
         invalidateSelf();
      }
   }

   public void setTileModeX(Shader.TileMode xmode) {
      this.setTileModeXY(xmode, _bitmapState._tileModeY);
   }

   public final void setTileModeY(Shader.TileMode ymode) {
      this.setTileModeXY(_bitmapState._tileModeX, ymode);
   }

   public void changeBitmap(Bitmap bitmap) {

      // Updating the state also flags the shader for rebuild, even when the same bitmap is passed
      // again.
      _bitmapState.setBitmap(bitmap);

      // Set before setBitmap so that the next draw places the bitmap using its new size.
      _applyGravity = true;
      setBitmap(bitmap);
   }

   public void removeBitmap() {

      // With no bitmap, draw() renders nothing.
      _bitmapState.setBitmap(null);

      setBitmap(null);
   }

   private void setBitmap(Bitmap bitmap) {
      // Compared by identity. Passing the same instance recomputes nothing and does not
      // invalidate, even if its pixels changed.
      if (bitmap != _bitmap) {
         _bitmap = bitmap;
         if (bitmap != null) {
            computeBitmapSize();
         } else {
            // A drawable built without a bitmap keeps 0 here instead, because its first
            // setBitmap(null) sees no change.
            _bitmapWidth = _bitmapHeight = -1;
         }
         invalidateSelf();
      }
   }

   // /////////////// The constant state for the drawable

   final static class AFBitmapState extends ConstantState {

      /**
       * FILL stretches the bitmap over the bounds. Null tile modes mean no shader is used.
       */
      int _gravity = Gravity.FILL;
      Paint _paint = new Paint(DEFAULT_PAINT_FLAGS);

      Bitmap _bitmap;
      int _changingConfigurations;
      Shader.TileMode _tileModeX = null;
      Shader.TileMode _tileModeY = null;
      int _targetDensity = DisplayMetrics.DENSITY_DEFAULT;
      boolean _rebuildShader;

      AFBitmapState(Bitmap bitmap) {
         _bitmap = bitmap;
      }

      AFBitmapState(AFBitmapState bitmapState) {
         this(bitmapState._bitmap);
         _changingConfigurations = bitmapState._changingConfigurations;
         _gravity = bitmapState._gravity;
         _tileModeX = bitmapState._tileModeX;
         _tileModeY = bitmapState._tileModeY;
         _targetDensity = bitmapState._targetDensity;
         // The paint is copied so that a mutated drawable's paint is independent. The bitmap
         // reference is shared.
         _paint = new Paint(bitmapState._paint);
         _rebuildShader = bitmapState._rebuildShader;
      }

      @Override
      public Drawable newDrawable() {
         // Without resources, the new drawable takes its density from this state.
         return new ReusableBitmapDrawable(this, null);
      }

      @Override
      public int getChangingConfigurations() {
         return _changingConfigurations;
      }

      @Override
      public Drawable newDrawable(Resources res) {
         return new ReusableBitmapDrawable(this, res);
      }

      public void setBitmap(Bitmap bitmap) {
         _bitmap = bitmap;
         // Makes the next draw build a shader over the new bitmap.
         _rebuildShader = true;
      }
   }
}
