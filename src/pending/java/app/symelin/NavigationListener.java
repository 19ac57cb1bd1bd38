/*
 * Extends EventListener with one callback, onComicPageSelected, which takes a NavigationEvent.
 */
package app.symelin;

import com.ralvavan.playerscreen.screenview.comicnavigation.NavigationEvent;

import java.util.EventListener;

public interface NavigationListener extends EventListener {

	public void onComicPageSelected(NavigationEvent event);

}
