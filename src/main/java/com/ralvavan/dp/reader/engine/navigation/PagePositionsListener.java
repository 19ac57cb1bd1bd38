/*
 * Callbacks for when a document's page position locations finish loading and, through the nested
 * interface, for when a layout container's index changes.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.List;

public interface PagePositionsListener
{
    public void onPagePositionsLoaded(List<PagePositionLocation> positions, AVEDocument document);

    public interface ContainerIndexListener
    {
        public void onContainerIndexChanged(LayoutContainer container, int index);
    }
}
