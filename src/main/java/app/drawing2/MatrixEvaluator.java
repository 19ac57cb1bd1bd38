/*
 * Animates between two matrices by blending each of their nine values linearly.
 */
package app.drawing2;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {

    boolean initialized = false;
    Matrix tempMatrix = new Matrix();
    float startValues[] = new float[9];
    float endValues[] = new float[9];
    float interpolatedValues[] = new float[9];

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {

        if(!initialized)
        {
            startValue.getValues(startValues);
            endValue.getValues(endValues);
        }
        for(int i = 0; i < 9; ++i)
        {
            // Element-wise blend, e.g. fraction 0.25 with start 0 and end 8 yields 2.
            interpolatedValues[i] = (1.f - fraction) * startValues[i] + fraction * endValues[i];
        }

        tempMatrix.setValues(interpolatedValues);
        // The same matrix instance is returned on every call, so a caller must copy it to keep a
        // value.
        return tempMatrix;
    }
}
