/*
 * Tracks a reading position in a catalog at three levels: a page (Section) in the "Screen"
 * structure, a scene (Page) within that page, and an optional frame (Element) within that scene.
 * Step methods move by frame or scene and spill over to the neighbouring page at either end. Page
 * methods jump a whole page, and navigateTo jumps to named ids. lastScene, lastFrame and direction
 * act as anchors from which the next step is computed. Each move that lands somewhere new notifies
 * registered navigation listeners with a NavigationEvent.
 */
package com.ralvavan.playerscreen.screenview.comicnavigation;

import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.utils.EventListenerList;

import catalog.Catalog;
import catalog.Element;
import catalog.Field;
import catalog.Page;
import catalog.Section;
import catalog.SectionList;

public class AFComicNavigationModel {

	/**
	 * Listeners are stored under the navigation.NavigationListener class key and read back by
	 * fireNavigationChanged.
	 */
	private EventListenerList listeners;
	
	private Catalog comicDocument;
	private SectionList comicStructure;
	private Field book;
	private Section page;
	private Page scene;
	/**
	 * Anchor scene used by stepForward and stepBack. It takes the current scene when the reading
	 * direction reverses and on every page change, and callers can set it through setLastScene.
	 */
	private Page lastScene;
	private Element frame;
	private Element lastFrame;
	
	public enum ReadingDirection {Forward, Back}
	private ReadingDirection direction;
	private boolean loaded = false;
	private boolean changed = false;
	
	/**
	 * Only setInFrameNavigation turns this on; page moves and scene steps turn it off.
	 */
	private boolean inFrameNavigation = false;
	
	public AFComicNavigationModel(Catalog comicDocument) {
		this.comicDocument = comicDocument;
		this.comicStructure = comicDocument.getHandler("Screen");
		this.listeners = new EventListenerList();
		
		// Loads the first page and scene. No listener can be registered yet, so this first event
		// reaches none.
		this.navigateTo(null, null);
	}

	
	/**
	 * Fallback scene covering the whole page (bounds 0..1, index 0), which keeps scene non-null
	 * after any page change.
	 */
	private Page createDefaultScene(Section inPage) {
		Page scene = new Page();
		scene.setIndex(0);
		scene.setKind(inPage.getName());
		scene.setBounds(new RectF(0, 0, 1, 1));
		return scene;
	}
	
	public void previousPage() {
		boolean changeNavigation = false;
		changed = false;
		
		inFrameNavigation = false;
		frame = null;
		lastFrame = null;
		// Direction is set to Back and frames are cleared even when no earlier page exists. In
		// that case no event fires.
		direction = ReadingDirection.Back;
		// Previous Page
		final Section nextPage = this.comicStructure.previous(page.getName());
		if (nextPage != null) {
			page = nextPage;
			// Lands on the last scene of the earlier page, so backward reading continues from its
			// end.
			scene = page.lastPage();
			// séquence par défaut
			if ( scene == null ) {
				scene = createDefaultScene(page);
			}
			lastScene = scene;
			book = this.comicDocument.getField(page.getName());
			
			changed = true;
			changeNavigation = true;
		} 
		
		if (changeNavigation) {
			this.fireNavigationChanged();
		}
	}
	
	public void stepBack() {
		boolean changeNavigation = false;
		changed = false;
		// Un backward correctif
		if (!inFrameNavigation || lastFrame == null || scene.previousElement(lastFrame.getName()) == null) {
			// Previous Scene
			inFrameNavigation = false;
			frame = null;
			lastFrame = null;
			if (direction == ReadingDirection.Forward) {
				lastScene = scene;
			}
			// With no earlier scene in this page, the step falls back to the last scene of the
			// earlier page. At the first scene of the first page, nothing moves and no event
			// fires.
			Page nextScene = page.previousPage(lastScene.getName());
			if (nextScene != null) {
				scene = nextScene;
				// Change Scene
				changeNavigation = true;
			} else {
				final Section nextPage = this.comicStructure.previous(page.getName());
				if (nextPage != null) {
					page = nextPage;
					scene = page.lastPage();
					// séquence par défaut
					if ( scene == null ) {
						scene = createDefaultScene(page);
					}
					lastScene = scene;
					book = this.comicDocument.getField(page.getName());
					
					changed = true;
					changeNavigation = true;
				}
			}	
		}
		else {
			// Previous Frame
			if (direction == ReadingDirection.Forward) {
				lastFrame = frame;
			}
			// lastFrame can be null here only when a direction reversal has copied a null frame.
			// The step then restarts at the scene's first element.
			if (lastFrame == null) {
				frame = scene.firstElement();
			}		
			else {
				frame = scene.previousElement(lastFrame.getName());
			}
			changeNavigation = true;
		}
		direction = ReadingDirection.Back;
		if (changeNavigation) { 
			this.fireNavigationChanged();
		}
		// Logging dereferences page and scene, so both must be set, which navigateTo guarantees.
		Log.i("ComicNavigationModel", "pageid:"+page.getName());
		Log.i("ComicNavigationModel", "sceneid:"+scene.getName());
	}
	
	public void nextPage() {
		boolean changeNavigation = false;
		changed = false;
		
		inFrameNavigation = false;
		frame = null;
		lastFrame = null;
		direction = ReadingDirection.Forward;
		// Next Page
		final Section nextPage = this.comicStructure.next(page.getName());
		if (nextPage != null) {
			page = nextPage;
			scene = page.firstPage();
			// séquence par défaut
			if ( scene == null ) {
				scene = createDefaultScene(page);
			}
			lastScene = scene;
			
			book = this.comicDocument.getField(page.getName());
			changed = true;
			changeNavigation = true;
		}
		
		if (changeNavigation) {
			this.fireNavigationChanged();
		}
	}
	
	public void stepForward() {
		boolean changeNavigation = false;
		changed = false;
		// Un forward correctif si il y a encore des frames
		if (!inFrameNavigation || (lastFrame != null && scene.nextElement(lastFrame.getName()) == null)) {
			// Next Scene
			inFrameNavigation = false;
			frame = null;
			lastFrame = null;
			if (direction == ReadingDirection.Back) {
				lastScene = scene;
			}
			Page nextScene = page.nextPage(lastScene.getName());
			if (nextScene != null) {
				scene = nextScene;
				// Change Scene
				changeNavigation = true;
			} else {
				final Section nextPage = this.comicStructure.next(page.getName());
				if (nextPage != null) {
					page = nextPage;
					scene = page.firstPage();
					// séquence par défaut
					if ( scene == null ) {
						scene = createDefaultScene(page);
					}
					lastScene = scene;
					
					book = this.comicDocument.getField(page.getName());
					changed = true;
					changeNavigation = true;
				}
			}	
		}
		
		else {
			// Next Frame
			if (direction == ReadingDirection.Back) {
				lastFrame = frame;
			}
			if (lastFrame == null) {
				frame = scene.firstElement();
			}
			else {
				frame = scene.nextElement(lastFrame.getName());
			}	
			changeNavigation = true;
		}	
		
		direction = ReadingDirection.Forward;
		if (changeNavigation) { 
			this.fireNavigationChanged();
		}

		Log.i("ComicNavigationModel", "pageid:"+page.getName());
		Log.i("ComicNavigationModel", "sceneid:"+scene.getName());
	}
	
	// Events
	public void fireNavigationChanged() {
		// Each listener gets a fresh event holding the page name, scene name and direction; the
		// frame is not included.
		navigation.NavigationListener[] list = listeners.getListeners(navigation.NavigationListener.class);
		for (navigation.NavigationListener listener : list) {
			listener.onNavigationChanged(new NavigationEvent(this, page.getName(), scene.getName(), direction));
		}
	}
	
	public void addListener(navigation.NavigationListener listener) {
		listeners.add(navigation.NavigationListener.class, listener);
	}
	
	public void navigateTo(String pageID, String sceneID) {
		if (comicDocument != null) {
			// With both ids null, navigation resets to the first page and scene, with direction
			// Back.
			if (pageID != null || sceneID != null) {
								
				// Sauvegarde des donnees.
				Section savedPageElement = page;
				Page savedSceneElement = scene;
				// Verification de l'existance du book ID
				boolean IDexist = false;		
				// A lookup that leaves page null makes page.findPage throw. The exception is
				// caught, and the code falls back to the first page. A scene id that is not found
				// falls back to the page's first scene.
				try {
					book = comicDocument.getField(pageID);
					
					// Verification de l'existance de la page ID
					page = comicStructure.find(pageID);
					
					scene = page.findPage(sceneID);
					if ( scene == null ) {
						scene = page.firstPage();
					}
					
					IDexist = true;
				} catch (NullPointerException e) {
					Log.i("PlayerView", e.toString());
				}
				// Si le PageID n'existe pas 
				// on prend la premiere by default
				if (IDexist == false) {
					page = comicStructure.first();
	
					book = comicDocument.getField(page.getName());
					
					scene = page.firstPage();
				}
				
				if ( scene == null ) {
					scene = createDefaultScene(page);
				}
				lastScene = scene;
				// on verifie la direction de la navigation
				if (savedPageElement.getIndex() < page.getIndex())
					direction = ReadingDirection.Forward;
				else if(savedPageElement.getIndex() > page.getIndex()) { 
					direction = ReadingDirection.Back;
				} else {
					if (savedSceneElement.getIndex() < scene.getIndex()) {
						direction = ReadingDirection.Forward;
					} else if (savedSceneElement.getIndex() > scene.getIndex()) {
						direction = ReadingDirection.Back;
					}
				}
			} else {
				
				page = comicStructure.first();
			
				book = comicDocument.getField(page.getName());
	
				scene = page.firstPage();
				if ( scene == null ) {
					scene = createDefaultScene(page);
				}
				lastScene = scene;
				
				direction = ReadingDirection.Back;
			}
			
			// Every navigateTo clears frames, marks the model changed and loaded, and fires an
			// event, but leaves inFrameNavigation as it was.
			frame = null;
			lastFrame = null;
			
			changed = true;
			loaded = true;
			this.fireNavigationChanged();
		} 
	}
	
	public Section getPage() {
		return page;
	}
	
	public Field getBook() {
		return book;
	}

	public Page getScene() {
		return scene;
	}

	public Element getFrame() {
		return frame;
	}
	
	public ReadingDirection getDirection() {
		return direction;
	}
	
	public Page getLastScene() {
		return lastScene;
	}

	public Element getLastFrame() {
		return lastFrame;
	}
	
	/**
	 * This is true after navigateTo or after a move to another page. Moves within the same page
	 * reset it to false.
	 */
	public boolean isChanged() {
		return changed;
	}

	public boolean isInFrameNavigation() {
		return inFrameNavigation;
	}
	
	public void setLastScene(Page lastScene) {
		this.lastScene = lastScene;
	}
	
	public void setLastFrame(Element lastFrame) {
		this.lastFrame = lastFrame;
	}

	public void setInFrameNavigation(boolean inFrameNavigation) {
		this.inFrameNavigation = inFrameNavigation;
	}
	
}
