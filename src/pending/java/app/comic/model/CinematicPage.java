package app.comic.model;

import android.graphics.PointF;

import java.util.Vector;

/**
 * A page of scenes. Scene and thumbnail frames are fractions, scaled to page units by width and
 * height.
 */
public class CinematicPage
{
	public String pageId;
	public Vector<Scene> scenes;
	public float width;
	public float height;
	/**
	 * The tint starts at 1, 1, 1 (no colour change). setTint stores the caller's array without
	 * copying it.
	 */
	private float[] tint = new float[] { 1, 1, 1 };

	public CinematicPage(String pageId)
	{
		this.pageId = pageId;
		this.scenes = new Vector<Scene>();
	}

	public void addScene(Scene scene)
	{
		// Null scenes are ignored. Each added scene is stamped with this page's id.
		if (scene == null) return;

		scene.setPageId(this.pageId);
		this.scenes.add(scene);
	}

	public int[] hitTest(float x, float y)
	{
		int[] hotspot = new int[2];
		// Each entry is -1 when nothing is hit. The first scene whose frame contains the point
		// wins.
		hotspot[0] = -1;

		for (int pageIndex = 0; pageIndex < getSceneCount() && hotspot[0] == -1; pageIndex++)
		{
			if (getScene(pageIndex).getFrame().contains(x, y))
			{
				hotspot[0] = pageIndex;
			}
		}

		hotspot[1] = -1;

		if (hotspot[0] != -1)
		{
			hotspot[1] = getScene(hotspot[0]).findThumbnailAt(new PointF(x, y));
		}

		return hotspot;
	}

	public float[] getHotspot(int sceneNumber, int articleNumber)
	{
		// Returns the spot centre x and y, relative to the page centre, and a size.
		float[] spot = new float[3];
		// record the position of the spot
		Scene scene = this.getScene(sceneNumber);

		float left = scene.getFrame().left * this.width;
		float top = scene.getFrame().top * this.height;

		int articleIndex;

		// An article number past the end falls back to thumbnail 0. The scene must exist and hold
		// at least one thumbnail, or this fails.
		if (articleNumber >= scene.getThumbnailCount())
		{
			// protect from the case articleNumber > the number of article in the actual scene
			articleIndex = 0;
		}
		else {
			articleIndex = articleNumber;
		}

		Thumbnail thumbnail = (Thumbnail) scene.getThumbnails().get(articleIndex);

		// add thumbnail offset relative to the scene offset
		left += thumbnail.getFrame().left * scene.getFrame().width() * this.width;
		top += thumbnail.getFrame().top * scene.getFrame().height() * this.height;

		// compute thumbnail dimensions in current scene reference
		float thumbnailWidth = thumbnail.getFrame().width() * scene.getFrame().width() * this.width;
		float thumbnailHeight = thumbnail.getFrame().height() * scene.getFrame().height() * this.height;
		float width;
		// define the size of the spot around the thumbnail
		if (ScreenProfile.scale < (thumbnailHeight / thumbnailWidth))
		{
			width = thumbnailHeight * 0.5f;
		}
		else
		{
			width = thumbnailWidth * 0.32f;
		}

		// compute center: thumbnail center in page coordinates minus the center of the page

		spot[0] = (left + (thumbnailWidth / 2f)) - (float) (this.width / 2f);
		spot[1] = (top + (thumbnailHeight / 2f)) - (float) (this.height / 2f);

		spot[2] = width;
		return spot;
	}

	public Scene getScene(int index)
	{
		Scene scene = null;

		// Out-of-range indexes return null, not an exception.
		if (index < this.scenes.size() && index >= 0)
		{
			scene = this.scenes.get(index);
		}

		return scene;
	}

	public Scene getLastScene()
	{
		// Throws NoSuchElementException when the page has no scenes.
		return this.scenes.lastElement();
	}

	public int getSceneCount()
	{
		if (this.scenes.isEmpty()) return 0;

		return this.scenes.size();
	}

	/**
	 * 
	 * @return a copy of the scene list
	 */
	public Vector<Scene> getScenes()
	{
		return new Vector<Scene>(this.scenes);
	}

	public void setTint(float[] newTint)
	{
		tint = newTint;
	}

	public void setSize(PageSize newSize)
	{
		width = newSize.width;
		height = newSize.height;
	}

	public float[] getTint()
	{
		return tint;
	}

	public String getPageId()
	{
		return pageId;
	}

    public float getAspectRatio() {
        // Gives Infinity or NaN when the height is still 0.
        return width / height;
    }

	@Override
	public String toString()
	{
		return "\n Page id= " + this.pageId + " scenes:\n " + this.scenes.toString();
	}



}
