// Stand-in for a class of the PDF SDK whose native layer is missing (no registry serves it):
// the default text appearance (font, size, text matrix) that forms and free-text notes hand to it.
package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

public class DefaultAppearance {
    public int flags;
    public Font font;
    public float fontSize;
    public Matrix textMatrix;
}
