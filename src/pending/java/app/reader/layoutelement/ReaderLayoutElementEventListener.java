/*
 * Narrows the superclass's gesture handling for ReaderLayoutElement. n reports a gesture as
 * handled only when the superclass handled it, the gesture is a confirmed single tap, and the
 * description (cast to h_2) lists at least one Click action. Each of those actions is passed to
 * c().Z0 in list order, and any other gesture is reported unhandled. f and m always return false.
 */
package app.reader.layoutelement;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.h_2;

import java.util.List;

public class ReaderLayoutElementEventListener extends LayoutElementEventWellListener<ReaderLayoutElement>
{
    @Override
    public boolean n(ITouchEventWell.c_2 gestureType, ITouchEventWell.a_2 direction, Constants.f_2 absoluteOrRelativeCoordinates)
    {
        boolean handled = super.n(gestureType, direction, absoluteOrRelativeCoordinates);
        
        if (handled)
        {
            if (gestureType == ITouchEventWell.c_2.SingleTapUpConfirmed)
            {
                List<AveActionDescription> gesturesActions = ((h_2) c().getLayoutElementDescription()).g(AveActionDescription.a_2.Click);
                for (AveActionDescription aveActionDescription : gesturesActions)
                {
                    c().Z0(aveActionDescription);
                }
                
                // A tap on an element with no Click actions is reported unhandled; for example, an
                // empty list gives false even though the superclass returned true.
                if (gesturesActions.size() > 0)
                {
                    handled = true;                    
                }
                else
                {
                    handled = false;
                }
            }
            else
            {
                handled = false;
            }
        }
        
        return handled;
    }

    public ReaderLayoutElementEventListener(ReaderLayoutElement element)
    {
        super(element);
    }

    @Override
    public boolean f(ITouchEventWell.c_2 gestureType, ITouchEventWell.a_2 direction)
    {
        return false;
    }

    @Override
    public boolean m(ITouchEventWell.c_2 gestureType, ITouchEventWell.a_2 direction)
    {
        return false;
    }

}
