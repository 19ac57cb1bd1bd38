/*
 * Contract for one navigation strategy driven by INavigationManager. attach links it to its
 * manager and setRenderer links it to a ReaderView, while loadContent, prepare and showContainer
 * supply the file, ReadingMotion pages and layouts it moves through. Callers step through it with
 * next, previous, seekTo2 and navigateTo, and read the position with getCurrentLocation,
 * getCurrentPage2 and getVisiblePages. startReading, pause, resume, stop and reset drive playback,
 * and the is and has methods report its state.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutResetListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.List;

public interface INavigator {
	void stop();

    void restart();

    void reset();

    void next();

    void previous();

    boolean isRunning();

    boolean isAtStart();

    boolean isAtEnd();

    void pause();

    boolean isPaused();

	void seekTo2(double location);


    ReadingMotion getCurrentLocation();

	void attach(INavigationManager manager);


	boolean isPlaying();


	void prepare(LayoutContainer layoutContainer);

	void onPause();

	void startReading();

	void onResume();

	void showContainer(LayoutContainer layout, Object... args) ;

	ReadingZone getCurrentPage2();


	void loadContent(String filename, List<ReadingMotion> rmPages);

	void setViewport(Constants.Rect viewport);


	void clearState();

	List<ReadingZone> getVisiblePages();

	void setListener(boolean enable, LayoutResetListener listener);


	void navigateTo(final LayoutContainer layout, Constants.Point2 point, int yTransDis);

	void setRenderer(ReaderView renderer);

	boolean resume();

	boolean isAnimating();

	boolean hasNext();



	boolean hasPendingChanges();

}
