/*
 * A slice game in which every stripe cycles through the images in its own shuffled order. A stripe
 * is solved when it shows the target image. Positions are image indices held in the shared
 * positions map. reset builds each stripe's order and random start, and taps move one step forward
 * or back through that order, wrapping at both ends. Stripes are laid out side by side in equal
 * fractions of the view.
 */
package app.slice2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import app.slice.SliceImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SequentialSliceGame extends SliceGameView
{

    public SequentialSliceGame(Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description)
    {
        super(context, settings, description);
    }

    @Override
    protected void applyPosition(SliceImageView stripe, Number position)
    {
        positions.put(stripe, position);
        stripe.animateTo(position, this);
    }

    @Override
    protected Number nextPosition(SliceImageView stripe)
    {
        ArrayList<Number> order = orders.get(stripe);
        // indexOf compares with equals, and both sides hold boxed integers, so it finds the
        // current image. Example: with order [2, 0, 1] and image 1 shown, the index 3 wraps to 0
        // and the result is image 2.
        int index = order.indexOf(positions.get(stripe)) + 1;
        if (index >= order.size())
        {
            index = 0;
        }
        return order.get(index);
    }

    @Override
    protected Number previousPosition(SliceImageView stripe)
    {
        ArrayList<Number> order = orders.get(stripe);
        // Example: with order [2, 0, 1] and image 2 shown, the index -1 wraps to the last entry,
        // image 1.
        int index = order.indexOf(positions.get(stripe)) - 1;
        if (index < 0)
        {
            index = order.size() - 1;
        }
        return order.get(index);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void layoutStripes()
    {
        final boolean isHorizontal = this.description.getOrientation().isHorizontal();
        int dimension = isHorizontal ? this.getWidth() : this.getHeight();

        float offset = 0.0f;
        // Each of n stripes gets 1/n of the view. With 4 stripes on a 400 px view the offsets are
        // 0, 0.25, 0.5 and 0.75, and the translations 0, 100, 200 and 300 px.
        float size = 1f / (float) stripes.size();
        SliceImageView stripe;
        for (int i = 0; i < this.stripes.size(); i++)
        {
            stripe = this.stripes.get(i);
            stripe.setOffset(offset);
            stripe.setFinalSize(size);

            final int translateX = (int) (dimension * stripe.getOffset());
            offset += size;

            stripe.setScaleType(ImageView.ScaleType.FIT_XY);
            if (this.description.getOrientation().isHorizontal())
            {
                stripe.setTranslationX(translateX);
            }
            else
            {
                stripe.setTranslationY(translateX);
            }
        }
    }

    @Override
    protected void checkStripe(final SliceImageView stripe, final Number state)
    {
        // state is the image index the stripe animated to, compared with the current target.
        final boolean solved = state.intValue() == this.targetIndex;
        onStripeChecked(stripe, solved);
    }

    @Override
    public void reset()
    {
        // super.reset notifies the listener and lays the stripes out before this loop randomises
        // their images.
        super.reset();
        SliceImageView stripe;
        Random rand = new Random();
        for (int i = 0; i < this.stripes.size(); i++)
        {
            stripe = this.stripes.get(i);
            ArrayList<Number> list = new ArrayList<Number>();
            // Each stripe gets its own permutation of all image indices, so every stripe can reach
            // every image.
            for (int j = 0; j < this.images.size(); j++)
            {
                list.add(j);
            }
            Collections.shuffle(list);
            this.orders.put(stripe, list);
            int rand_index;
            // When there is more than one image, each stripe starts on a non-target image, so no
            // stripe begins solved.
            do
            {
                rand_index = rand.nextInt(this.images.size());
            }
            while (rand_index == targetIndex && this.images.size() > 1);

            this.positions.put(stripe, rand_index);
            this.solved.put(stripe, false);

            stripe.setParentContainer(new Rect(0, 0, this.getWidth(), this.getHeight()));
            stripe.setImageIndex(rand_index);
        }
    }
}
