/*
 * Runs the superclass S0 step, then casts the description field b to r_2 and passes its g0() value
 * to a1.
 */
package app.reader.layoutelement;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.d_2;
import com.ralvavan.dp.reader.model.layoutelements.r_2;

public class ReaderLayoutElementWithDescription extends d_2
{
    public ReaderLayoutElementWithDescription(Context c)
    {
        super(c);
    }

    @Override   
    public void S0() {
        super.S0();
        
        r_2 pageAppearsDescription = (r_2)b;
        a1(pageAppearsDescription.g0());
    }
}
