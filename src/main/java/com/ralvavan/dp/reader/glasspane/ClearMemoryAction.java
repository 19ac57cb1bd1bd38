/*
 * Empties the LimitTester's shared block list so that its byte arrays become unreachable, then
 * requests a garbage collection and logs that it did.
 */
package com.ralvavan.dp.reader.glasspane;

import android.util.Log;

class ClearMemoryAction
        implements DebugBar.MenuAction
{
    final LimitTester limitTester;

    @Override
    public void onClick2(DebugBar.MenuItem2 menuItem)
    {
        this.limitTester.blocks.clear();

        System.gc();
        Log.d("DEBUG", "Garbages should have been cleared :).");
    }

    ClearMemoryAction(LimitTester limitTester) {
        this.limitTester = limitTester;
    }
}
