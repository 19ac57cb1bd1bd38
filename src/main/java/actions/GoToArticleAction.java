package actions;

import android.util.Log;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for go to article actions. The target is given either by an article id and a page index,
 * by a scene id or by a single page id.
 * <p>
 * Be careful : you need to call the good getter : getArticleId, getPageIndex, getSinglePageId
 */
public class GoToArticleAction extends AveActionDescription {

    private static final long serialVersionUID = 6621L;

    private String articleId = null;

    private int pageIndex = -1;

    /**
     * If the action goes to a "single page", the single page's id is stored in this member. If not,
     * it should be set to null.
     */
    private String singlePageId;

    /**
     * -1 means no scene; any other value hides articleId and pageIndex from their getters.
     */
    private int sceneId = -1;

    /**
     * Class Constructor
     */
    public GoToArticleAction() {
        super(TYPE_GO_TO_ARTICLE);
    }

    /**
     * Getter for the article targeted by the go to article action.<br>
     * WARNING : Returns null if the single page id or the scene id have been defined
     * 
     * @return the ID of the article targeted by this action
     */
    public String getArticleId() {
        // singlePageId takes precedence over sceneId, and both override articleId. The method then
        // logs and returns null.
        if (singlePageId != null) {
            Log.e("AveActionGoToArticle",
                    "illegal state error : singlePageId is define, you should use it instead of article id.");
            return null;
        }
        if (sceneId != -1) {
            Log.e("AveActionGoToArticle",
                    "illegal state error : sceneId is define, you should use it instead of page index.");
            return null;
        }
        return articleId;
    }

    /**
     * Getter for the pageIndex if it has been defined by the action.
     *
     * @return a page index or -1 if absent
     */
    public int getPageIndex() {
        // Same precedence as getArticleId; returns -1 instead of null.
        if (singlePageId != null) {
            Log.e("AveActionGoToArticle",
                    "illegal state error : singlePageId is define, you should use it instead of page index.");
            return -1;
        }
        if (sceneId != -1) {
            Log.e("AveActionGoToArticle",
                    "illegal state error : sceneId is define, you should use it instead of page index.");
            return -1;
        }
        return pageIndex;
    }

    /**
     * Returns the id of the single page targeted by the action. Or null if absent
     * 
     * @return the id of the single page targeted by the action
     */
    public String getSinglePageId() {
        // Not guarded: returned even when article or scene fields are set too.
        return singlePageId;
    }

    /**
     * Setter for the ID of the Article targeted by this action
     * 
     * @param articleId
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * Setter for the pageIndex to be stored in this action
     * 
     * @param pageIndex a page index or -1 to reset
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Setter for the scene id.
     *
     * @param sceneId
     */
    public void setSceneId(int sceneId) {
        // Pass -1 to unset; any other value makes the article getters return nothing.
        this.sceneId = sceneId;
    }

    /**
     * Setter for singlePageId
     *
     * @param singlePageId
     */
    public void setSinglePageId(String singlePageId) {
        this.singlePageId = singlePageId;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so they show even when the getters would hide them.
        return "(AveActionGoToArticle articleId=" + articleId + ", pageIndex=" + pageIndex + ")";
    }
}
