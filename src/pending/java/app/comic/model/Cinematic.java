package app.comic.model;

import android.util.Log;

import com.ralvavan.xml.zave.AFAveArticle;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

/**
 * A cinematic reading order: pages of scenes, with article, transition and group lookups. Scene
 * indexes are either global, counted over all pages in page order, or local to one page.
 */
public class Cinematic
{
	private Vector<AFAveArticle> articles;
	private Vector<CinematicPage> pages;
	private Dictionary<String, Transition> appearTransitions;
	private Dictionary<String, Transition> disappearTransitions;
	private Dictionary<String, Group> groups;
	private String cinematicId;
	private ScreenProfile screenProfile;

	/**
	 * Initializes the cinematic with its id and screen profile, and empty collections for
	 * the articles, the pages, the appear and disappear transitions (keyed by name) and the groups.
	 * 
	 * @param cinematicId id of the cinematic
	 * @param screenProfile screen profile of the cinematic
	 */
	public Cinematic(String cinematicId, ScreenProfile screenProfile)
	{
		this.cinematicId = cinematicId;
		this.screenProfile = screenProfile;
		pages = new Vector<CinematicPage>();
		articles = new Vector<AFAveArticle>();
		appearTransitions = new Hashtable<String, Transition>();
		disappearTransitions = new Hashtable<String, Transition>();
		groups = new Hashtable<String, Group>();
	}

	/**
	 * Adds an appear transition to the appear transition table, keyed by its name.
	 * Transitions without a name are ignored.
	 * 
	 * @param transition the transition to add
	 */
	public void addAppearTransition(Transition transition)
	{
		// The != "" test compares references, not contents, so an empty name built at run time
		// still passes and gets stored under the key "".
		if (transition != null && transition.name != null && transition.name != "")
		{
			// A later transition with the same name replaces the earlier one.
			appearTransitions.put(transition.name, transition);
		}
	}

	public void addDisappearTransition(Transition transition)
	{
		if (transition != null && transition.name != null && transition.name != "")
		{
			disappearTransitions.put(transition.name, transition);
		}
	}

	public void addGroup(Group group)
	{
		if (group != null && group.name != null && group.name != "")
		{
			// A later group with the same name replaces the earlier one; the empty-name test
			// compares references, as for transitions.
			groups.put(group.name, group);
		}
	}

	/**
	 * Finds the Zave article holding a node with the given key.
	 * 
	 * @param articleKey key of the node to look for
	 * @return the matching Zave article, or null if none holds the key
	 */
	public AFAveArticle findArticle(String articleKey)
	{
		AFAveArticle foundArticle = null;

		// The outer loop stops as soon as one inner loop sets foundArticle, so the first article
		// in list order that holds the key wins.
		for (int articleIndex = 0; foundArticle == null && articleIndex < this.articles.size(); articleIndex++)
		{
			for (int nodeIndex = 0; foundArticle == null && nodeIndex < articles.get(articleIndex).nodes.size(); nodeIndex++)
			{
				if (this.articles.get(articleIndex).nodes.get(nodeIndex).getKey().equals(articleKey))
				{
					foundArticle = this.articles.get(articleIndex);
				}
			}
		}

		return foundArticle;
	}

	/**
	 * Total scenes over all pages; 0 when the cinematic has no pages.
	 */
	public int getSceneCount()
	{
		int nb = 0;

		for (int pageIndex = 0; pageIndex < this.pages.size(); pageIndex++)
		{
			nb += this.pages.get(pageIndex).getSceneCount();
		}

		return nb;
	}

	/**
	 * The index is not range checked. For a page past the end, getFirstSceneIndex gives -1, so the
	 * result is scene - 1.
	 */
	public int getGlobalSceneIndex(int page, int scene)
	{
		return this.getFirstSceneIndex(page) + scene;
	}

	/**
	 * find a scene by it's key,   if the scene is not in the cinematic, return null
	 * 
	 * @param key scene key
	 * @return  scene
	 */
	public Scene findScene(String key)
	{

		// The scenes are gathered from all pages on every call, so each lookup costs a full pass
		// over the pages.
		Vector<Scene> scenes = this.getScenes();
		Scene foundScene = null;

		for (int iteration = 0; foundScene == null && iteration < scenes.size(); iteration++)
		{
			// The first scene with a matching id wins.
			if (scenes.get(iteration).getId().equals(key))
			{
				foundScene = scenes.get(iteration);
			}

		}

		return foundScene;

	}

	/**
	 * Collects the scenes of all the pages, from the first page to the last one.
	 *
	 * @return vector of all the cinematic scenes
	 */
	public Vector<Scene> getScenes()
	{
		Vector<Scene> scenes = new Vector<Scene>();
		for (int i = 0; i < this.pages.size(); i++)
		{
			scenes.addAll(this.pages.get(i).getScenes());
		}
		return scenes;
	}

	/**
	 * Returns the global index (over all the pages) of the first scene of a page.
	 *
	 * @param  page : page index begun at 0.
	 * @return the global scene index, or -1 if the page is out of range
	 */
	public int getFirstSceneIndex(int page)
	{

		// Only pages past the end get -1; a negative page gets 0. Pages before the target with no
		// scenes add nothing to the count.
		if (page >= pages.size()) return -1;
		// returns the global index for the first scene of this page
		int index = 0;

		// Example: with scene counts 3, 0, 2, page 2 starts at global index 3.
		for (int pageIndex2 = 0; pageIndex2 < page; pageIndex2++)
		{
			index += this.pages.get(pageIndex2).getSceneCount();
		}

		return index;
	}

	/**
	 * Gets a cinematic page.
	 * 
	 * If the page holds no scene, the next page is returned instead.
	 *
	 * @param pageIndex Index of the page
	 * 
	 * @return the cinematic page, or null if the index is out of range
	 */
	public CinematicPage getPage(int pageIndex)
	{
		CinematicPage tempPage = null;

		if (pageIndex >= this.getPageCount() || pageIndex < 0)
		{
			// the page is too high
			tempPage = null;
		}
		else
		{

			// Only one page is skipped. If the next page is also empty it is still returned, or
			// null when the empty page is the last one.
			if (this.pages.get(pageIndex).getSceneCount() == 0)
			{
				// the page holds no scene, show the next page (which may also not have
				// any scene)
				pageIndex++;
			}

			if (pageIndex >= this.getPageCount() || pageIndex < 0)
			{
				// the page is too high
				tempPage = null;
			}
			else
			{

				tempPage = this.pages.get(pageIndex);
			}
		}

		return tempPage;
	}

	/**
	 * Retrieves the position of a scene as its index on its page plus the page number.
	 * 
	 * @param scene = the zave scene key.
	 * @return index 0: scene index on the page, index 1: page number
	 */
	public int[] getScenePosition(String scene)
	{
		// Index 0 holds the scene index on its page, index 1 holds the page number.
		int[] tempScene = new int[2];
		int sceneIndex = -1;
		Vector<Scene> sceneList = this.getScenes();
		int sceneListSize = sceneList.size();

		for (int iteration = 0; sceneIndex == -1 && iteration < sceneListSize; iteration++)
		{
			if (sceneList.get(iteration).getId().equals(scene))
			{
				sceneIndex = iteration;
			}
		}

		// in case of no scene found mark as first scene to avoid any exception
		if (sceneIndex == -1)
		{
			Log.e("pageScenePosition", "scene index =-1 for id = " + scene);
			// A missing id is treated as global scene 0, so callers get page 0 and scene 0 instead
			// of an error.
			sceneIndex = 0;
		}

		// The page number is taken from the scene's own page-number text, not from counting
		// scenes.
		tempScene[1] = this.getSceneNumber(sceneIndex);
		// Depends on that text matching the page order. If the page number is -1,
		// getFirstSceneIndex returns 0 and the local index equals the global one.
		tempScene[0] = (sceneIndex - this.getFirstSceneIndex(tempScene[1]));

		return tempScene;

	}

	/**
	 * Finds the index of the page holding a scene, starting from a page and following
	 * pages while the scene index is beyond the current page's scene count.
	 * 
	 * @param pageIndex index of the page displayed by the player
	 * @param sceneIndex index of the scene in the actual page.
	 * @return index of the page holding the scene
	 */
	public int findPageIndex(int pageIndex, int sceneIndex)
	{
		// Both a page out of range and an empty page that is the last one make getPage return
		// null; the given page index is then returned.
		CinematicPage currentPage = this.getPage(pageIndex);
		int newIndex = pageIndex;

		if (currentPage != null && currentPage.getSceneCount() <= sceneIndex)
		{
			// the scene index is too high for this page.
			if (this.getPage(pageIndex + 1) != null)
			{
				// Example: with scene counts 3 and 4, findPageIndex(0, 5) moves on to page 1 with
				// local index 2. The local index is reduced by the page at pageIndex, which after an
				// empty-page skip holds no scene, so the page that was read is checked again next.
				newIndex = findPageIndex(pageIndex + 1, sceneIndex - this.pages.get(pageIndex).getSceneCount());
			}
		}

		return newIndex;

	}

	/**
	 * Returns the page number on which the scene is placed.
	 * 
	 * @param sceneIndex  global index of the scene.
	 * @return  the page number, or -1 if it cannot be read
	 */
	public int getSceneNumber(int sceneIndex)
	{
		// Returns -1 when the scene's page text is empty, null or does not start with an integer.
		int page = 0;

		// Negative indexes are clamped to page 0.
		if (sceneIndex <= 0)
		{
			page = 0;
		}
		else if (sceneIndex > this.getSceneCount())
		{
			// Indexes above the total count are clamped to the last page. An index equal to the
			// count fails the size check below and gives -1 instead.
			page = (pages.size() - 1);
		}
		else
		{
			Vector<Scene> sceneList = this.getScenes();

			if (sceneIndex >= sceneList.size())
			{
				page = -1;
			}
			else
			{
				String strNumber = sceneList.get(sceneIndex).getPageNumber();
				// The "" test compares references; a null string is caught by the second check.
				if (strNumber == "" || strNumber == null)
				{
					page = -1;
				}
				else
				{
					// Reads only the leading integer, so "12abc" gives 12.
					Scanner scan = new Scanner(strNumber);

					if (scan.hasNextInt())
					{
						page = scan.nextInt();
					}
					else
					{
						page = -1;
					}
				}
			}
		}
		return page;
	}


	/**
	 * return the string representing the cinematic model.
	 * 
	 * @return cinematic model descripton
	 */
	public String toString()
	{
		String s = "cinematic with " + this.pages.size() + " pages \n";
		s += this.pages + "\n";
		s += "  appearTransitions \n ";
		s += this.appearTransitions + " \n disappearTransitions \n ";
		s += this.disappearTransitions + " \n   groups \n";
		s += this.groups;
		return s;
	}

	/**
	 * return the scene at the given page and scene index
	 * 
	 * @param page page index
	 * @param scene scene index on the page
	 * @return the scene
	 */
	public Scene getScene(int page, int scene)
	{
		Scene tempScene = null;
		CinematicPage imagePage = this.getPage(page);
		// Uses getPage, so an empty page is replaced by the next one.
		if (imagePage != null && imagePage.getSceneCount() > scene)
		{
			tempScene = imagePage.getScene(scene);
		}
		else if (imagePage != null && imagePage.getSceneCount() <= scene)
		{
			// the scene is too high for this page ;
			CinematicPage nextImagePage = this.getPage(page + 1);
			if (nextImagePage != null)
			{
				// the scene can be found in the next page
				tempScene = this.getScene(page + 1, scene - this.pages.get(page).getSceneCount());
			}
		}
		return tempScene;
	}

	/**
	 * add a Zave article to the cinematic
	 * 
	 * @param newArticle the article to add
	 */
	public void addArticle(AFAveArticle newArticle)
	{
		this.articles.add(newArticle);
	}

	
	public void addPage(CinematicPage newPage)
	{
		this.pages.add(newPage);
	}

	/**
	 * return appear transition .
	 *
	 * if name is null or empty, return no transition
	 *
	 * @param name appear transition name
	 * @return appear transition
	 */
	public Transition getAppearTransition(String name)
	{
		// The "" test compares references, so an empty name built at run time goes on to the table
		// lookup.
		if (name == "" || name == null)
			return null;
		else
			return appearTransitions.get(name);
	}


	/**
	 * return disappear transition .
	 *
	 * if name is null or empty, return no transition
	 *
	 * @param name disappear transition name
	 * @return disappear transition
	 */
	public Transition getDisappearTransition(String name)
	{
		if (name == "" || name == null)
			return null;
		else
			return disappearTransitions.get(name);
	}

	/**
	 * get a reference to the Zave articles of the Cinematic.
	 * 
	 * @return the zave articles
	 */
	public Vector<AFAveArticle> getArticles()
	{
		// Returns the live list, so callers' changes affect findArticle.
		return this.articles;
	}

	/**
	 * return the number of pages in the cinematic.
	 * 
	 * @return number of page
	 */
	public int getPageCount()
	{
		return this.pages.size();
	}

	/**
	 * get last added zave article
	 * 
	 * @return last added Zave article
	 */
	public AFAveArticle getLastArticle()
	{
		// Throws NoSuchElementException when no article has been added.
		return this.articles.lastElement();
	}

	public Group getGroup(String group)
	{
		if (group == null || group == "")
			return null;
		else
			return groups.get(group);
	}
}
