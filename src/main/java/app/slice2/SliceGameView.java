/*
 * Base view for slice games. It owns the stripe views, the chosen images, each stripe's position,
 * cycle order and solved flag, and the target image index. Subclasses decide what a position
 * means, how taps move it and when a stripe is solved. A tap picks the stripe under it along the
 * layout axis and moves it back or forward. When a stripe's animation completes its state is
 * checked, and once no stripe is unsolved the listener gets the result. In survival games a full
 * solve also grows the board toward the settings limits and picks a new target.
 */
package app.slice2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.slice.SliceGameListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import app.slice.SliceImageView;
import app.slice.StripeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public abstract class SliceGameView extends FrameLayout implements StripeListener
{

    private final Context context;
    protected final List<SliceImageView> stripes;
    protected final List<FileSource> images;
    protected final HashMap<SliceImageView, Number> positions;
    protected final HashMap<SliceImageView, ArrayList<Number>> orders;
    protected final HashMap<SliceImageView, Boolean> solved;
    /**
     * Index in images of the picture the player has to reveal.
     */
    protected int targetIndex;
    protected LESliceDescription.SliceGameSettings settings;
    protected LESliceDescription description;
    /**
     * Count of full solves in survival games; getGameRatio divides it by the seed.
     */
    private int solvedCount;
    /**
     * Multiplier for getAllocatedTime. It starts at the settings' scale and moves toward the
     * settings' ratio as the board grows.
     */
    private float timeScale;
    private SliceGameListener listener;

    public SliceGameView(final Context context)
    {
        super(context);
        this.context = context;
        this.stripes = new ArrayList<SliceImageView>();
        this.images = new ArrayList<FileSource>();
        this.orders = new HashMap<SliceImageView, ArrayList<Number>>();
        this.positions = new HashMap<SliceImageView, Number>();
        this.solved = new HashMap<SliceImageView, Boolean>();
        this.solvedCount = 0;
    }

    public SliceGameView(final Context context, final LESliceDescription.SliceGameSettings settings, final LESliceDescription description)
    {
        this(context);
        // Settings and description are stored before initStripes, which reads both.
        this.settings = settings;
        this.description = description;
        initStripes();
    }

    /**
     * Picks a new target that differs from the current one when there is more than one image; with
     * none nextInt throws.
     */
    private int pickRandomTarget()
    {
        int newTarget;

        Random random = new Random();
        do
        {
            newTarget = random.nextInt(images.size());
        }
        while (newTarget == targetIndex && images.size() > 1);

        return newTarget;
    }

    /**
     * M ^thode utlitaire de cr^ation de l'objet
     */
    public static SliceGameView create(final Context context, final LESliceDescription description, final LESliceDescription.SliceGameSettings settings)
    {
        // PUZZLE_MODE and RANDOM_SIZE get their own classes; any other size mode falls back to the
        // sequential game.
        switch (settings.getSizeMode())
        {
            case PUZZLE_MODE:
                return new PuzzleSliceGame(context, settings, description);
            case RANDOM_SIZE:
                return new ShuffledSliceLayout(context, settings, description);
            default:
                return new SequentialSliceGame(context, settings, description);
        }
    }

    // Init action -----------------------------------------------------------------------------------------------------------------------------------------
    private void initStripes()
    {
        // The image count is the minimum value capped by the available images. For example, a
        // minimum of 5 with 3 images uses 3.
        int minValue = settings.getMinValue();
        final List<FileSource> wholeWorldImages = description.getImages();
        if (minValue > wholeWorldImages.size())
        {
            minValue = wholeWorldImages.size();
        }

        // The board starts with getMaxValue stripes.
        int total = settings.getMaxValue();
        this.timeScale = settings.getScale();
        for (int i = 0; i < total; i++)
        {
            final SliceImageView stripe = new SliceImageView(this.context, description, settings);
            stripe.setOrientation(description.getOrientation());

            this.stripes.add(stripe);
            this.addView(stripe);
        }

        // S?lection al?atoire des essences
        if (settings.isEnabled())
        {
            // Shuffles the list returned by getImages in place, so the first minValue entries
            // taken below are a random pick.
            Collections.shuffle(wholeWorldImages);
        }
        for (int i = 0; i < minValue; i++)
        {
            this.images.add(wholeWorldImages.get(i));
        }
    }

    // Check action ----------------------------------------------------------------------------------------------------------------------------------------
    protected void onStripeChecked(final SliceImageView stripe, final boolean checked)
    {
        // The result stays WIN unless the game type is survival.
        SliceGameListener.GameResult result = SliceGameListener.GameResult.WIN;
        this.solved.put(stripe, checked);
        // The round ends only when no stored flag is false, so any one unsolved stripe blocks it.
        if (!this.solved.values().contains(false))
        {
            if (settings.getGameType().isSurvival())
            {
                this.solvedCount++;
                result = SliceGameListener.GameResult.CONTINUE;
                // grow runs before the listener is told. Its chooseTarget fires onRevealImage for
                // the new target before onGameEnded reports CONTINUE.
                grow();
            }
            if (listener != null)
            {
                listener.onGameEnded(result);
            }
        }
    }

    // Color auxiliary methods -----------------------------------------------------------------------------------------------------------------------------

    public void clearTint()
    {
        for (final SliceImageView stripe : this.stripes)
        {
            // A null filter removes any tint applied by setTint.
            stripe.setColorFilter(null);
        }
    }

    public void setTint(final int tintColor)
    {
        for (final SliceImageView stripe : this.stripes)
        {
            // SRC_ATOP paints the colour only over the stripe's non-transparent pixels.
            stripe.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
    // Tap handling ----------------------------------------------------------------------------------------------------------------------------------------

    public void handleTap(final Constants.Point2 tapPosition)
    {
        final boolean isHorizontal = this.description.getOrientation().isHorizontal();
        // The layout axis picks the stripe, and the crossing axis picks the direction.
        final double eventCoordinate = isHorizontal ? tapPosition.x : tapPosition.y;
        final double crossingCoordinate = isHorizontal ? tapPosition.y : tapPosition.x;

        // Stripe sizes add up in list order. With sizes 100, 100 and 100 a tap at 150 hits the
        // second stripe, and a tap past 300 hits none.
        int upperCoordinate = 0;
        for (final SliceImageView stripe : this.stripes)
        {
            upperCoordinate += stripe.getActualSize();

            if (eventCoordinate <= upperCoordinate)
            {
                // A tap before the stripe's middle point on the crossing axis moves it back; a tap
                // at or after that point moves it forward.
                final boolean goBackward = stripe.getMiddlePoint() > crossingCoordinate;
                applyPosition(stripe, goBackward ? previousPosition(stripe) : nextPosition(stripe));
                break;
            }
        }
    }

    // Target behavior -------------------------------------------------------------------------------------------------------------------------------------
    public void chooseTarget()
    {
        targetIndex = pickRandomTarget();
        if (listener != null)
        {
            listener.onRevealImage(targetIndex);
        }
    }

    public void grow()
    {
        // Example: with 3 images, 4 stripes, width setting 6, height setting 8 and k 0.5, width
        // becomes 4.5 and height 6. That adds two stripes and one image, since 4.5 truncates to 4.
        float k = getGameRatio();
        float width = images.size() + k * (settings.getWidth() - images.size());
        float height = stripes.size() + k * (settings.getHeight() - stripes.size());
        float scale = timeScale + k * (settings.getRatio() - timeScale);
        for (int i = stripes.size(); i < (int) height; i++)
        {
            SliceImageView stripe = new SliceImageView(this.context, description, settings);
            stripe.setOrientation(description.getOrientation());
            stripes.add(stripe);
            addView(stripe);
        }
        for (int i = images.size(); i < (int) width; i++)
        {
            // Images are added only while the description has more left; after that the loop adds
            // nothing.
            if (images.size() < description.getImages().size())
            {
                images.add(description.getImages().get(images.size()));
            }
        }
        timeScale = scale;
        // The new target differs from the last one whenever there are at least two images.
        chooseTarget();
    }

    // Layouting -------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Stripes are laid out again only when the view's bounds changed.
        if (changed)
        {
            layoutStripes();
        }
    }

    public abstract void layoutStripes();

    // Reset behavior --------------------------------------------------------------------------------------------------------------------------------------
    public void reset()
    {
        // call back listener
        if (this.listener != null)
        {
            // The listener hears the current target before layout, and before any per-stripe setup
            // a subclass does after calling this.
            this.listener.onGameStarted(targetIndex);
        }

        this.layoutStripes();
    }

    /* grow by seed divisions, from 0 to 1 */
    private float getGameRatio()
    {
        // Example: a seed of 4 after 2 solves gives 0.5; from 4 solves on the ratio stays at 1.
        return Math.min(1.0f, (float) solvedCount / (float) settings.getSeed());
    }

    // StripeListener --------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onAnimationComplete(final SliceImageView stripe)
    {
        // getNextState is the value the stripe animated toward, so the check uses its settled
        // position.
        checkStripe(stripe, stripe.getNextState());
    }

    protected abstract void checkStripe(final SliceImageView stripe, Number state);

    protected abstract void applyPosition(SliceImageView stripe, Number position);

    protected abstract Number nextPosition(SliceImageView stripe);

    protected abstract Number previousPosition(SliceImageView stripe);

    public int getAllocatedTime()
    {
        // Example: 4 images, 6 stripes and a time scale of 1.5 allocate 36.
        return Math.round(images.size() * stripes.size() * timeScale);
    }

    public void setSliceGameListener(final SliceGameListener listener)
    {
        this.listener = listener;
    }

    public List<SliceImageView> getCurrentStripes()
    {
        // Returns the live list, so callers also see stripes that grow adds later.
        return stripes;
    }

    public List<FileSource> getCurrentImages()
    {
        return images;
    }

    public float getCurrentTimeScale()
    {
        return timeScale;
    }
}
