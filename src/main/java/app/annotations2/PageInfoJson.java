package app.annotations2;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds page info as JSON.
 */
public class PageInfoJson {

    /**
     * Builds a JSON string with the current page's global index and name.
     *
     * @param readerView the reader view holding the current page
     * @return the page info as a JSON string
     */
    public static String buildPageInfo(ReaderView readerView) {
        JSONObject pageInfo = new JSONObject();
        try {
            Page currentPage = readerView.getCurrentLayoutContainer().getPageModel();
            // SpreadHelper's page number is zero-based, so adding 1 gives a one-based index, e.g.
            // 4 becomes 5.
            int globalIndex = SpreadHelper.getPageNumberAt(currentPage, readerView.getCurrentLayoutContainer().getCurrentPageIndexInSpread()) + 1;
            pageInfo.put("globalIndex", globalIndex);
            pageInfo.put("pageName", SpreadHelper.getPageLabel(currentPage, currentPage.getIndex()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pageInfo.toString();
    }
}
