/*
 * Defines a reader layout element on a BackgroundElement base whose H0, L0, N0 and U0 overrides
 * are empty and whose P0 marks the content Loaded straight away. Touches go to a
 * ReaderLayoutElementEventListener created for this element.
 */
package app.reader.layoutelement;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

import app.layout.BackgroundElement;

public class ReaderLayoutElement extends BackgroundElement
{
    /**
     * This listener is created with the instance and returned on every getEventWellListener call.
     */
    ReaderLayoutElementEventListener eventListener = new ReaderLayoutElementEventListener(this);

    public ReaderLayoutElement(Context c)
    {
        super(c);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription description)
    {
        super.setLayoutElementDescription(description);
        // The color is set after the superclass call, so the background ends transparent whatever
        // that call set.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void H0()
    {

    }

    @Override
    public void L0()
    {

    }

    @Override
    public void N0(Constants.Rect aWrapperRect, Constants.Rect aLayoutElementframe)
    {

    }

    @Override
    public void P0()
    {
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void U0()
    {

    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return eventListener;
    }
}
