package jp.co.valvilio.magazine.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * This is a customized {@link android.widget.ScrollView} which ensures that it does not instruct
 * any of its children (specifically EditTexts) to be focused when the user scrolls through the
 * view with touch input.
 */

public class NonFocusingScrollView extends ScrollView {

	public NonFocusingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This overrides the default implementation so that the descendants never get focus.
	 * @param direction the direction focus should move
	 * @param previouslyFocusedRect the rectangle previously focused
	 * @return true, without giving focus to any descendant
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		// Returning true reports focus as handled, so no child such as an EditText takes focus
		// when scrolling moves it into view.
		return true;
	}
	
}
