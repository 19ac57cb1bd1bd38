/*
 * A slice game in which each stripe is assigned a shuffled offset, and taps step the stripe's
 * position by 1/n, n being the stripe count, wrapping around. Positions are fractions from 0 up to
 * (n-1)/n, kept in the shared positions map. layoutStripes shuffles offsets once, until grow
 * discards them. reset lays out first and then seeds each stripe's position from its offset. A
 * stripe is solved when its position matches its own index times 1/n.
 */
package app.slice2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.widget.ImageView;

import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import app.slice.SliceImageView;

import java.util.Random;

public class PuzzleSliceGame extends SliceGameView
{

    /**
     * One shuffled offset per stripe, in stripes order. When null, the next layoutStripes
     * reshuffles and reassigns offsets and sizes.
     */
    private float[] shuffledOffsets;

    public PuzzleSliceGame(Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description)
    {
        super(context, settings, description);
    }

    /**
     * Returns true only when no index holds the same value in both arrays. Reads tab2 up to tab1's
     * length.
     */
    private boolean allDiffer(float[] tab1, float[] tab2)
    {
        for (int i = 0; i < tab1.length; i++)
        {
            if (tab1[i] == tab2[i])
                return false;
        }
        return true;
    }

    /**
     * Swaps each slot in turn with a randomly chosen slot, which may be the slot itself.
     */
    private void shuffleArray(float[] ar)
    {
        Random rnd = new Random();
        for (int i = 0; i < ar.length; i++)
        {
            int index = rnd.nextInt(ar.length);
            // Simple swap

            float a = ar[i];
            ar[i] = ar[index];
            ar[index] = a;
        }
    }

    @Override
    protected void applyPosition(SliceImageView stripe, Number position)
    {
        positions.put(stripe, position);
        stripe.animateTo(position, this);
    }

    @Override
    protected Number previousPosition(SliceImageView stripe)
    {
        Number current = positions.get(stripe);
        // Example with 4 stripes: step is 0.25 and last is 0.75. From 0 the previous value, -0.25,
        // is at most -step, so it wraps to 0.75. From 0.1 it would be -0.15, which is clamped to
        // 0.
        float step = 1.0f / (float) stripes.size();
        float last = (stripes.size() - 1) * step;

        Number previous = current.floatValue() - step;
        if (previous.floatValue() <= -1.0f * step)
            previous = last;
        else if (previous.floatValue() < 0.0f)
            previous = 0.0f;

        return previous;
    }

    @Override
    protected Number nextPosition(SliceImageView stripe)
    {
        Number current = positions.get(stripe);
        float step = 1.0f / (float) stripes.size();

        // Example with 4 stripes: from 0.75 the next value, 1.0, wraps to 0.
        Number next = current.floatValue() + step;
        if (next.floatValue() >= 1.0f)
            next = 0.0f;
        return next;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void layoutStripes()
    {
        final boolean isHorizontal = this.description.getOrientation().isHorizontal();
        int dimension = (isHorizontal) ? this.getWidth() : this.getHeight();

        float offset = 0.0f;
        SliceImageView stripe = null;
        boolean generateOffsets = false;

        float size = 1.0f / (float) stripes.size();

        // shuffle the offsets until no stripe stays at its solved place
        if (this.shuffledOffsets == null)
        {
            // The solved offsets are i/n. For 3 stripes they are 0, 1/3 and 2/3, and a shuffle is
            // kept only when every entry has moved, such as 1/3, 2/3, 0.
            float[] offsets = new float[stripes.size()];
            offsets[0] = 0.0f;
            for (int i = 1; i < offsets.length; i++)
            {
                offsets[i] = offsets[i - 1] + size;
            }

            this.shuffledOffsets = new float[offsets.length];
            System.arraycopy(offsets, 0, this.shuffledOffsets, 0, offsets.length);
            do
            {
                shuffleArray(this.shuffledOffsets);
            }
            while (!allDiffer(offsets, this.shuffledOffsets));

            // Offsets and sizes are pushed to the stripes only on a layout that reshuffled; later
            // layouts only reposition them.
            generateOffsets = true;
        }

        for (int i = 0; i < this.stripes.size(); i++)
        {
            stripe = this.stripes.get(i);

            if (generateOffsets)
            {
                stripe.setOffset(shuffledOffsets[i]);
                stripe.setFinalSize(size);
            }
            stripe.setScaleType(ImageView.ScaleType.FIT_XY);

            // Screen placement follows the index, not the shuffled offset. With 4 stripes on a 400
            // px wide view, stripe 2 is moved by 200 px.
            final int translateX = (int) (dimension * offset);

            offset += size;
            if (this.description.getOrientation().isHorizontal())
            {
                stripe.setTranslationX(translateX);
            }
            else
            {
                stripe.setTranslationY(translateX);
            }
        }
        // After the loop, the last stripe's final size is set to 1/n plus 0.15 on every layout.
        if (stripe != null)
            stripe.setFinalSize(size + 0.15f);
    }

    @Override
    protected void checkStripe(final SliceImageView stripe, final Number state)
    {
        boolean solved = false;
        int index = stripes.indexOf(stripe);
        if (index >= 0)
        {
            // Example: stripe index 2 of 4 is solved when its state is within 0.001 of 0.5. The
            // tolerance absorbs float rounding from repeated steps.
            float position = (float) index * (1.0f / (float) stripes.size());
            if (Math.abs(state.floatValue() - position) <= 0.001f)
                solved = true;
        }
        onStripeChecked(stripe, solved);
    }

    @Override
    public void grow()
    {
        super.grow();
        // Discarding the offsets makes the next layout reshuffle for the new stripe count.
        shuffledOffsets = null;
    }

    @Override
    public void reset()
    {
        // super.reset runs layoutStripes first, so the offsets exist before the loop copies them
        // into positions.
        super.reset();
        for (SliceImageView stripe : stripes)
        {
            // Each stripe is bounded by the view's full current size.
            stripe.setParentContainer(new Rect(0, 0, this.getWidth(), this.getHeight()));
            stripe.setImageIndex(targetIndex);
            positions.put(stripe, stripe.getOffset());
            solved.put(stripe, false);
        }
    }
}
