package app.tiling;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Set of mathematics methods to calculate tiling boundaries.
 */
public class TileMath {

    /**
     * Set tile bounds by setting the given RectF.
     *
     * @param bounds Reference to the RectF to set
     * @param baseSize The tile size
     * @param col The tile column
     * @param row The tile row
     * @param imageWidth The image width
     * @param imageHeight The image height
     */
    public static void setTileBounds(RectF bounds, int baseSize, int col, int row, int imageWidth, int imageHeight) {
        // Bounds are clamped to the last pixel index. Example: baseSize 256, col 3, width 900
        // gives left 768 and right min(899, 1024) = 899.
        int left = col * baseSize;
        int right = Math.min((imageWidth - 1), (col + 1) * baseSize);
        int top = row * baseSize;
        int bottom = Math.min((imageHeight - 1), (row + 1) * baseSize);
        bounds.set(left, top, right, bottom);
    }

    /**
     * Converts the given RectF to a rectangle of rows and columns.
     */
    public static void toTileRect(Rect tileRect, RectF rectF, int baseSize, int cols, int rows) {
        // Rounding, then widening by one tile on each side, adds a margin of up to two tiles. The
        // result is clamped to the grid. Example: left 300 with baseSize 256 gives round(1.17)-1 =
        // 0.
        int left = Math.max(0, Math.round(rectF.left / baseSize) - 1);
        int right = Math.min(cols - 1, Math.round(rectF.right / baseSize) + 1);
        int top = Math.max(0, Math.round(rectF.top / baseSize) - 1);
        int bottom = Math.min(rows - 1, Math.round(rectF.bottom / baseSize) + 1);
        tileRect.set(left, top, right, bottom);
    }

    /**
     * Divide the first integer by the second. Round the result to the next integer
     */
    public static int divideRoundUp(int a, int b) {
        // Ceiling division for non-negative values. Example: 900/256 gives 3 + 1 = 4. A b of 0
        // throws ArithmeticException.
        return a / b + (((a % b) == 0) ? 0 : 1);
    }
}
