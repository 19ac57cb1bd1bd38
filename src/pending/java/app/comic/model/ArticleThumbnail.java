package app.comic.model;

import android.widget.ImageView;

import com.ralvavan.xml.zave.AFAveArticle;

/**
 * A thumbnail linked to a Zave article key, with the page and scene on which it is displayed.
 */

public class ArticleThumbnail extends Thumbnail
{
	/**
	 * The article field starts null in both constructors and has no setter here.
	 */
	private int pageIndex;
	private int sceneIndex;
	private String articleKey;
	private AFAveArticle article;

	/**
	 * The view is held only as a reference, set through setThumbnailView; it stays null until
	 * then.
	 */
	private ImageView thumbnailView = null;

	/**
	 * creates an empty ArticleThumbnail.
	 */
	public ArticleThumbnail()
	{
		super();
		// An empty key, not null, so getArticleKey never returns null for an empty thumbnail.
		this.articleKey = "";
		this.pageIndex = 0;
		this.sceneIndex = 0;
		this.article = null;
	}

	/**
	 * Construct the ArticleThumbnail including the article key and image file path which is already included in thumbnail.
	 * 
	 * @param thumbnail a thumbnail
	 * @param key key for identifying the article.
	 * @param pageIndex  the page on which the thumbnail is expected to be displayed.
	 * @param sceneIndex  the scene on which the thumbnail is expected to be appearing
	 * 
	 */
	public ArticleThumbnail(Thumbnail thumbnail, String key, int pageIndex, int sceneIndex)
	{
		super(thumbnail);
		this.article = null;
		this.articleKey = key;
		this.pageIndex = pageIndex;
		this.sceneIndex = sceneIndex;
	}


	/**
	 * 
	 * @return the key of the zave article associated to this thumbnail
	 */
	public String getArticleKey()
	{
		return this.articleKey;
	}


	public ImageView getThumbnailView() 
	{	
		return thumbnailView;
	}
	
	public void setThumbnailView(ImageView view)
	{
		this.thumbnailView = view;
	}
	
}
