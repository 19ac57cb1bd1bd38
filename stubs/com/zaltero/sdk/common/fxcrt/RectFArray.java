// Stand-in for the newer PDF SDK's array of rectangles (a search's match rects); see common/Library.
package com.zaltero.sdk.common.fxcrt;

import java.util.ArrayList;
import java.util.List;

public class RectFArray {

    private final List<RectF> rects = new ArrayList<RectF>();

    public long getSize() {
        return rects.size();
    }

    public RectF getAt(long index) {
        return rects.get((int) index);
    }
}
