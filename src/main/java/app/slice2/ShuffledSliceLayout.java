/*
 * Slice puzzle that splits the view into stripes of random widths and lets each stripe step
 * through the images in its own shuffled order. reset builds a shuffled order per stripe and gives
 * each stripe a random starting image. layoutStripes lazily draws a partition whose weights sum to
 * 1 and stays near even, then places the stripes edge to edge. previousPosition and nextPosition
 * walk a stripe's order cyclically. A stripe counts as checked when its position equals
 * targetIndex.
 */
package app.slice2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.widget.ImageView;

import app.slice.SliceImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ShuffledSliceLayout extends SliceGameView {

	/**
	 * Fractions of the layout dimension, one per stripe, summing to 1. Null means a fresh
	 * partition is drawn on the next layoutStripes.
	 */
	private float[] partitionWeights;

	/**
	 * Narrows the min and max seeds in place. Ties go to the later index because the comparisons
	 * are <= and >=.
	 */
	private void findMinMax(float[] weights, float[] minMax, int[] indexes) {
		for (int i = 0; i < weights.length; i++) {
			if (weights[i] <= minMax[0]) {
				minMax[0] = weights[i];
				indexes[0] = i;
			}
			if (weights[i] >= minMax[1]) {
				minMax[1] = weights[i];
				indexes[1] = i;
			}
		}
	}

	/**
	 * Draws uniform random values, normalizes them to sum to 1, then repeatedly moves weight from
	 * the largest to the smallest entry. For example, {0.1, 0.3, 0.6} has a ratio of 6, so half
	 * the gap (0.25) moves over to give {0.35, 0.3, 0.35}; the ratio is then about 1.17 and the
	 * loop stops. Size 0 returns an empty array, and size 1 returns {1.0}.
	 */
	private float[] randomPartition(int size) {

		Random generator = new Random();
		float[] weights = new float[size];

		float sum = 0;
		for (int i = 0; i < size; i++) {
			float next = generator.nextFloat();
			sum += next;
			weights[i] = next;
		}

		for (int i = 0; i < size; i++) {
			weights[i] /= sum;
		}

		int[] indexes = new int[] { -1, -1 };
		float[] minMax = new float[] { 1.0f, 0.0f };

		findMinMax(weights, minMax, indexes);

		// rebalance until the largest weight is less than twice the smallest one
		while (minMax[1] / minMax[0] >= 2) {
			// minMax is not reseeded before findMinMax. This still works because shiftBoundary
			// leaves real weights in both slots.
			shiftBoundary(weights, minMax, indexes);
			findMinMax(weights, minMax, indexes);
		}

		return weights;
	}

	/**
	 * Adds delta to the minimum and subtracts it from the maximum, so the total stays 1.
	 */
	private void shiftBoundary(float[] weights, float[] minMax, int[] indexes) {
		float delta = (minMax[1] - minMax[0]) / 2;
		weights[indexes[0]] += delta;
		minMax[0] = weights[indexes[0]];
		weights[indexes[1]] -= delta;
		minMax[1] = weights[indexes[1]];
	}

	@Override
	protected void applyPosition(SliceImageView view, Number position) {
		// The position is recorded before animating so that nextPosition and previousPosition work
		// from the new value.
		this.positions.put(view, position);
		view.animateTo(position, this);
	}

	@Override
	protected Number previousPosition(SliceImageView view) {
		ArrayList<Number> order = orders.get(view);
		// If the current position is missing from the order, indexOf gives -1. The index is then
		// -2, which wraps to the last entry.
		int index = order.indexOf(positions.get(view)) - 1;
		if (index >= 0) {
			return order.get(index);
		} else {
			return order.get(order.size() - 1);
		}
	}

	@Override
	protected Number nextPosition(SliceImageView view) {
		ArrayList<Number> order = orders.get(view);
		// Past the end, this wraps to the first entry. A missing position gives index 0, which is
		// also the first entry.
		int index = order.indexOf(positions.get(view)) + 1;
		if (index < order.size()) {
			return order.get(index);
		} else {
			return order.get(0);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void layoutStripes() {
		// Offsets are fractions, so they are scaled by the width for horizontal slices and by the
		// height otherwise. For example, weights {0.3, 0.35, 0.35} at 1000 px give translations of
		// 0, 300 and 650.
		int dimension = description.getOrientation().isHorizontal() ? getWidth() : getHeight();
		int count = stripes.size();

		if (partitionWeights == null) {
			partitionWeights = randomPartition(count);
		}

		SliceImageView view = null;
		float sum = 0.0f;
		float offset = 0.0f;
		for (int i = 0; i < count; i++) {
			sum = partitionWeights[i];
			view = stripes.get(i);
			view.setOffset(offset);
			view.setFinalSize(sum);
			offset += sum;

			view.setScaleType(ImageView.ScaleType.FIT_XY);
			int offsetInPixel = (int)(dimension * view.getOffset());

			if (description.getOrientation().isHorizontal()) {
				view.setTranslationX(offsetInPixel);
			} else {
				view.setTranslationY(offsetInPixel);
			}
		}

		// After the loop, sum holds the last stripe's weight. That stripe's final size becomes its
		// weight plus 0.1.
		if (view != null) {
			view.setFinalSize(sum + 0.1f);
		}
	}

	@Override
	protected void checkStripe(SliceImageView view, Number position) {
		boolean checked = position.intValue() == targetIndex;
		onStripeChecked(view, checked);
	}

	@Override
	public void grow() {
		super.grow();
		// Forces layoutStripes to draw a new partition sized to the stripe count at that time.
		partitionWeights = null;
	}

	@Override
	public void reset() {
		super.reset();
		Random generator = new Random();
		for (SliceImageView view : stripes) {
			// Every stripe gets every image index 0..n-1 in its own shuffled order, so the
			// starting position chosen below always appears in it.
			ArrayList<Number> order = new ArrayList<Number>();
			for (int i = 0; i < images.size(); i++) {
				order.add(i);
			}

			Collections.shuffle(order);
			orders.put(view, order);

			// When there is more than one image, each stripe starts on a random image other than
			// the target, so no stripe begins already solved.
			int randomization = -1;
			do {
				// images must not be empty, because Random.nextInt rejects a bound of zero.
				randomization = generator.nextInt(images.size());
			} while (randomization == targetIndex && images.size() > 1);
			positions.put(view, randomization);
			solved.put(view, false);

			view.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));
			view.setImageIndex(randomization);
		}
	}

	public ShuffledSliceLayout(Context context, LESliceDescription.SliceGameSettings settings, LESliceDescription description) {
		super(context, settings, description);
	}
}
