/*
 * A Thumbnail that also carries an article id, which is "0" when built without a source shot, and
 * a caption that starts empty.
 */
package app.comic.model;

import com.ralvavan.xml.zave.AFAveArticle;

public class ArticleElement extends Thumbnail{
	private String caption = "";
	private AFAveArticle article = null;
	
	private String articleId;
	public ArticleElement(Thumbnail s, String id) {
		super(s);
		articleId = id;
	}
	public ArticleElement(){
		articleId = "0";
	}
	public String getArticleId() {
		return articleId;
	}
	
	public String getCaption(){
		return caption;
	}
	public void setCaption(String newCaption){
		caption = newCaption;
	}
}
