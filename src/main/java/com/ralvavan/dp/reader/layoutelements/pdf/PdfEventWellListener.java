/*
 * Handles touch gestures for PDF layout elements. It refuses to accept or end gestures.
 * handleGesture reports a gesture only when the base handler handled it, the element is visible,
 * the gesture is a confirmed single tap, a down or a touch up, and the description has Click
 * actions. Only a confirmed single tap runs those actions.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.List;

public class PdfEventWellListener extends LayoutElementEventWellListener<AbstractPdfLayoutElement<?>>
{
	public PdfEventWellListener(AbstractPdfLayoutElement<?> layoutElement)
	{
		super(layoutElement);
	}
	
	@Override
	public boolean acceptsGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction)
	{
		return false;
	}
	
	@Override
	public boolean endGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction)
	{
		return false;
	}
	
	@Override
	public boolean handleGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction, Constants.Point2 originPosition)
	{
		boolean handled = super.handleGesture(gesture, direction, originPosition);

		boolean actionFound = false;
		
		// A hidden element never reports a gesture, whatever the base handler returned.
		handled &= ((getLayoutElement()).getVisibility() == View.VISIBLE);
		
		if(handled)
		{
			if(gesture == ITouchEventWell.GestureType.SingleTapUpConfirmed || gesture == ITouchEventWell.GestureType.OnDown || gesture == ITouchEventWell.GestureType.TouchUp)
			{
				List<AveActionDescription> actionList = ((LEPDFDescription)((AbstractPdfLayoutElement<?>)getLayoutElement()).getLayoutElementDescription()).getAveActionsByType(AveActionDescription.TriggerType.Click);
				
				if(gesture == ITouchEventWell.GestureType.SingleTapUpConfirmed)
				{
					for(AveActionDescription action : actionList)
					{
						(getLayoutElement()).executeAction(action);
					}
					
					// For example, with two Click actions a confirmed single tap runs both in list
					// order and returns true. A down or touch up with the same list returns true
					// but runs neither.
					actionFound = actionList.size() > 0;
				}
				else if (gesture == ITouchEventWell.GestureType.OnDown)
				{
					actionFound = actionList.size() > 0;
				}
				else
				{
					actionFound = actionList.size() > 0;
				}
			}
		}

		return actionFound;
	}
}
