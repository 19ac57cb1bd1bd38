/*
 * Orders widgets ascending by their order values, returning the difference of the two values as
 * the comparison result.
 */
package app.sorting;

import com.ralvavan.stitch.presentation.entity.Widget;

import java.io.Serializable;
import java.util.Comparator;

public class PageOrderComparator implements Comparator<Widget>, Serializable {

    private static final long serialVersionUID = -5115902936582084151L;

    @Override
    public int compare(Widget object1, Widget object2) {
        return object1.getOrder() - object2.getOrder();
    }

}
