/*
 * Declares a Task that takes an Object and yields a list of Bitmaps, passing null to the Task
 * constructor.
 */
package app.pdf;

import android.graphics.Bitmap;

import com.ralvavan.utils.os.Task;

import java.util.List;

class RenderTask extends Task<Object, List<Bitmap>> {

    protected RenderTask() {
        super(null);
    }

}
