/*
 * Contract for the navigation controller. By extending INavigationBarListener it receives
 * navigation-bar events directly. It hands out its current INavigator, opens a section from a list
 * of ReadingMotion entries, and answers tap and transition requests made against a LayoutContainer
 * with screen rectangles and sizes. It also takes lifecycle calls (onPause, onResume, pause,
 * stopNavigation), state queries (isLoading, isRunning, isSuspended, getCurrentIndex), and
 * switches for autoplay, full screen, lock and sound.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutResetListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;

import java.util.List;

import app.reader.touch.PageHitTarget;

public interface INavigationManager extends INavigationBarListener {

	boolean hasNavigator();

	void setActiveNavigator(boolean yes, LayoutResetListener layoutResetListener);

	boolean isLoading();

	ReadingMotion getCurrentPosition();

	PageHitTarget createTransition(final LayoutContainer pageHitLayout, Constants.Rect pageHitTargetFrame, Constants.Rect pageHitTargetNavigationFrame, final Constants.Size drawFrame);

	void openSection(String sectionId, List<ReadingMotion> readingMotions);

	boolean isRunning();

	int getCurrentIndex();

	PageHitTarget getPendingTransition();

	INavigator getNavigator();

	void setViewport(Constants.Rect viewport);

	void stopNavigation();

	void onPause();

	void onResume();

	boolean handleTap(LayoutContainer layout, Constants.Rect screenBounds, Constants.Point2 coonvertedPoint, Constants.Size screenSize);

	void pause();

	void setAutoPlay(boolean b);

	void setFullScreen(boolean b);

	void sendEvent(String name, Object... data);

	void setLocked(boolean b);

	void setSoundEnabled(boolean b);

	boolean isSuspended();

	/** Height that the shown reading-motion bar covers at the bottom of the reader. */
	float getBottomOffset();

	/** The smart zoom went back out to the whole page, which ends its navigation. */
	void setZoomedOut(boolean zoomedOut);

}
