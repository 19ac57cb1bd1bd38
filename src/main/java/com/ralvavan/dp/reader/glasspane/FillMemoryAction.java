/*
 * Menu action that fills the heap with byte arrays kept in the LimitTester's shared list, so
 * memory pressure persists until ClearMemoryAction empties that list.
 */
package com.ralvavan.dp.reader.glasspane;

import android.util.Log;

class FillMemoryAction
        implements DebugBar.MenuAction
{
    final LimitTester limitTester;

    // Allocates 512 KiB blocks until memory runs out, then releases 3% of them.
    @Override
    public void onClick2(DebugBar.MenuItem2 menuItem)
    {
        try
        {
            while (true) {this.limitTester.blocks.add(new byte[524288]);
            }
        }
        catch (OutOfMemoryError oome)
        {
            Log.d("DEBUG", "Memory is filled with garbages (can't allocate another 512KiB blocks), freeing 3%.");


            // The division result is truncated before the multiply. For example, 250 blocks gives
            // 2.5, cut to 2, times 3 frees 6 blocks. Under 100 blocks nothing is freed.
            long todrop = (long)(this.limitTester.blocks.size() / 100.0F) * 3L;
            for (int i = 0; i < todrop; i++) {
                this.limitTester.blocks.remove(0);
            }
        }
    }

    FillMemoryAction(LimitTester limitTester) {
        this.limitTester = limitTester;
    }
}
