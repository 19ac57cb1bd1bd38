/*
 * An image view that shows one strip of a picture through a CroppedDrawable built for each loaded
 * bitmap, and swaps its content with a two-stage scale animation. animateTo collapses the view.
 * onAnimationEnd then applies the stored next state (a new offset in puzzle size mode, otherwise a
 * new image index), expands the view again and finally notifies the listener. The orientation,
 * offset and final size held in fields are copied into each new drawable, and their setters also
 * push them to the current one. When a parent container rect is set, images load with a centered
 * crop matching its aspect ratio.
 */
package app.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncPictureView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapRequests;

import java.io.File;
import java.util.List;

public class SliceImageView extends AsyncPictureView implements Animation.AnimationListener {

    private ScaleAnimation hideAnimation;
    private ScaleAnimation showAnimation;

    private StripeListener callback;

    private float finalSize;

    private float offset;

    private boolean vertical;

    /**
     * A Number so it can carry either a float offset or an int image index, read according to
     * reverseOrder.
     */
    private Number nextState;

    private List<FileSource> files;

    private boolean reverseOrder;

    /**
     * Runs once after the next bitmap load completes, then is cleared.
     */
    private Runnable pendingAction;
    private Bitmap bitmap;

    /**
     * Only right and bottom are read, and they are used as the container's width and height.
     */
    private Rect parentContainer;

    public SliceImageView(Context context, LESliceDescription description, LESliceDescription.SliceGameSettings gameSettings) {
        super(context);

        files = description.getImages();

        // The puzzle size mode means animateTo changes the offset; otherwise it changes the image
        // index.
        reverseOrder = gameSettings.getSizeMode().isPuzzleMode();
    }

    @Override
    public void onBitmapLoaded(BitmapRequests.Request request, final Bitmap bitmap) {
        super.onBitmapLoaded(request, bitmap);
        if (pendingAction != null) {
            // The action runs at once on the main thread and is otherwise posted to the view's
            // thread. Clearing the field afterwards stops a later load from repeating it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                pendingAction.run();
            } else {
                post(pendingAction);
            }

            pendingAction = null;
        }

    }

    public float getActualSize() {
        if (vertical) {
            // Strip thickness in pixels, e.g. width 400 with finalSize 0.25 gives 100.
            return getWidth() * finalSize;
        } else {
            return getHeight() * finalSize;
        }
    }

    public float getMiddlePoint() {
        if (vertical) {
            // Integer division happens before the widening to float, so a width of 301 gives 150,
            // not 150.5.
            return getHeight() / 2;
        } else {
            return getWidth() / 2;
        }
    }

    @Override
    protected Drawable createDrawable(Bitmap bm) {
        // Kept for getBitmap. The new drawable takes the current offset, size and orientation, so
        // the strip survives a reload.
        this.bitmap = bm;
        return new CroppedDrawable(new BitmapDrawable(getResources(), bitmap), offset, finalSize, vertical);
    }

    public void animateTo(Number value, StripeListener callback) {
        // Both animations are built only on the first call, using the orientation at that moment;
        // later orientation changes do not rebuild them.
        if (hideAnimation == null || showAnimation == null) {
            if (vertical) {
                // Vertical strips collapse in height around the vertical center. Horizontal ones
                // collapse in width around the horizontal center. The pivot on the unscaled axis
                // has no effect.
                hideAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);
                showAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                hideAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
                showAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
            }
            hideAnimation.setDuration(150);
            // fillAfter keeps the view collapsed between the end of hide and the start of show,
            // while the content changes.
            hideAnimation.setFillAfter(true);
            hideAnimation.setAnimationListener(this);
            showAnimation.setDuration(150);
            showAnimation.setFillAfter(true);
            showAnimation.setAnimationListener(this);
        }
        // A new call before the previous sequence ends replaces both the callback and the target
        // state.
        this.callback = callback;
        this.nextState = value;
        startAnimation(hideAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    public void setImageIndexThen(final int index, Runnable runnable) {
        setImageIndex(index);
        // The action is stored after the load is requested, so whichever onBitmapLoaded call comes
        // next runs it.
        this.pendingAction = runnable;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideAnimation) {
            if (reverseOrder) {
                // In puzzle size mode the state is read as a float offset; otherwise it is
                // truncated to an int image index.
                setOffset(nextState.floatValue());
            } else {
                setImageIndex(nextState.intValue());
            }
            startAnimation(showAnimation);
        } else if (animation == showAnimation) {
            // The listener from the most recent animateTo is told the swap finished.
            callback.onAnimationComplete(this);
        } else {
            Log.e("ERROR","No such animation : " + animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void setFinalSize(float finalSize) {
        this.finalSize = finalSize;

        // Before the first load there is no drawable, so the value is only stored and reaches the
        // drawable created by createDrawable.
        CroppedDrawable d = (CroppedDrawable) getDrawable();
        if (d != null) {
            d.setSize(finalSize);
        }
    }

    public void setImageIndex(int index) {
        if (parentContainer == null) {
            // Without a container rect, the whole file loads with no crop.
            FileSource fileSource = files.get(index);
            super.setImageFile(new File(fileSource.getAbsoluteFilePath()));
        } else {
            FileSource fileSource = files.get(index);
            File img = new File(fileSource.getAbsoluteFilePath());
            Rect bounds = new Rect();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills the options with the image's
            // dimensions and decodes no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileSource.getAbsoluteFilePath(), options);

            int bmpWidth = options.outWidth;
            int bmpHeight = options.outHeight;

            //Retreive image aspect ratio
            float parentAR = (float)parentContainer.right/(float)parentContainer.bottom;
            float imageAR = (float)bmpWidth/(float)bmpHeight;

            //Compute the offseted bound to crop the image
            if(parentAR > imageAR) {
                bounds.right = bmpWidth;
                bounds.bottom = (int)(bmpWidth/parentAR);
            }  else {
                bounds.bottom = bmpHeight;
                bounds.right = (int)(bmpHeight*parentAR);
            }

            // The crop never exceeds the image on either axis, so each margin is half the leftover
            // and centers the crop.
            int marginX = Math.abs(bounds.right-bmpWidth)/2;
            int marginY = Math.abs(bounds.bottom-bmpHeight)/2;

            bounds.left = marginX;
            bounds.right += marginX;
            bounds.top = marginY;
            bounds.bottom += marginY;

            BitmapRequests.Request request = BitmapRequests.forFile(img);
            BitmapRequests.configure(request, Bitmap.Config.ARGB_8888, 1, 0, 0, bounds);

            // The load goes through load with this configured request instead of setImageFile, so
            // the crop rect travels with it.
            super.load(request);
        }
    }


    public void setOffset(float offset) {
        this.offset = offset;

        CroppedDrawable d = (CroppedDrawable) getDrawable();
        if (d != null) {
            d.setOffset(offset);
        }
    }


    public void setOrientation(LESliceDescription.SliceOrientation vertical) {
        // Future drawables take the new axis, but hide and show animations already created keep
        // their earlier axis.
        this.vertical = vertical.isVertical();

        CroppedDrawable d = (CroppedDrawable) getDrawable();
        if (d != null) {
            d.setVertical(this.vertical);
        }
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public Number getNextState() {
        return nextState;
    }

    public float getOffset() {
        return offset;
    }

    public void setParentContainer(Rect parentContainer) {
        this.parentContainer = parentContainer;
    }
}
