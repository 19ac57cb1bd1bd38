/*
 * A WebDescription that registers one vertical scrollable zone as soon as it is constructed.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class RootLayoutDescription extends WebDescription {
    private static final long serialVersionUID = -4841195321825797689L;

    public RootLayoutDescription() {
        super();
        // Anonymous subclass whose initializer sets the zone's bounds to 0 and 1, its id to root
        // and no parent.
        addScrollableZone(new ScrollableZone() {
            {
                left = 0f;
                top = 0f;
                right = 1f;
                bottom = 1f;
                direction = ScrollableZone.ScrollDirection.VERTICAL;
                id = "root";
                parentId = null;
            }
        });
    }
}
