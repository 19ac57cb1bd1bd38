/*
 * Debug provider that adds a "Limit tester" folder under the given parent item, holding a fill
 * action and a clear action. Both actions share this object's blocks list, which keeps the
 * allocated arrays reachable between clicks.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.ArrayList;
import java.util.List;

class LimitTester
        implements DebugBar.DebugProvider
{
    final DebugBar.MenuItem2 parentItem;

    LimitTester(DebugBar.MenuItem2 parent)
    {
        this.parentItem = parent;
        this.blocks = new ArrayList();
    }

    @Override
    public void populate(Context context, String title, AVEDocument doc, ReaderView engine)
    {
        DebugBar.MenuItem2 parent = DebugBar.addItem(this.parentItem, "Limit tester", null);

        DebugBar.addItem(parent, "Fill with garbages", new FillMemoryAction(this));
        DebugBar.addItem(parent, "Clear and GC", new ClearMemoryAction(this));
    }

    /**
     * Owned here, grown by FillMemoryAction from its front-dropping end and emptied by
     * ClearMemoryAction.
     */
    List<byte[]> blocks;
}
