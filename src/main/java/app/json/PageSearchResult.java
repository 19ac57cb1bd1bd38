/*
 * Parses a page search response. The constructor reads "total" from the "pages" object and builds
 * one PageHit per element of its "hits" array; each PageHit holds thumbnail ids, matched lines and
 * a deeplink. PageHit is a non-static inner class, so each hit is tied to its result. Unlike
 * IssueSearchResult, a missing "pages", "total" or "hits" reaches the caller as a plain
 * JSONException rather than a ParseException. Neither class here is Serializable.
 */
package app.json;

import com.ralvavan.utils.types.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageSearchResult
{
    public class PageHit
    {
        /**
         * Array elements are stored by toString in array order. An absent "thumbnail_id" or
         * "_lines" leaves that list empty, and the deeplink comes from StringUtils.optString.
         */
        public PageHit(JSONObject json) throws JSONException
        {
            JSONArray thumbnailIdsJSON = json.optJSONArray("thumbnail_id");
            if(thumbnailIdsJSON!=null)
            {
                for (int i = 0; i < thumbnailIdsJSON.length(); ++i)
                {
                    thumbnailIds.add(thumbnailIdsJSON.get(i).toString());
                }
            }

            JSONArray linesJson = json.optJSONArray("_lines");
            if (linesJson != null)
            {
                for (int i = 0; i < linesJson.length(); ++i)
                {
                    lines.add(linesJson.get(i).toString());
                }
            }

            this.deeplink = StringUtils.optString(json,"_deeplink");
        }

        /**
         * The thumbnail list prints in List form, such as "[a, b]". Lines are numbered from zero,
         * for example "\n\t\t0=>\t\tfirst line", and the deeplink comes last.
         */
        @Override
        public String toString()
        {
            String c = "";
            if (this.thumbnailIds != null)
            {
                c = "Hit => ";
                c += "\n\nThumbnail ids => ";
                String[] thumbnailId_ToS = this.thumbnailIds.toString().split("\n");
                for (String str : thumbnailId_ToS)
                {
                    c += "\n\t\t" + str;
                }

            }
            else
            {
                c += "Hit => ";
                c += "\n";
                c += "\t\t"+"NO THUMBNAIL";
            }

            if (this.lines != null)
            {
                c += "\n\nLines => ";

                for (int i = 0 ; i < this.lines.size() ; ++i)
                {
                    c += "\n\t\t"+ i + "=>\t\t" + lines.get(i);
                }
            }
            else
            {
                c += "\n\t\t"+"NO LINES RESULT";
            }

            c += "\n_deeplink: "+deeplink;
            return c;
        }

        public String getDeeplink()
        {
            return deeplink;
        }

        public List<String> getLines()
        {
            return lines;
        }

        public List<String> getThumbnailIds()
        {
            return thumbnailIds;
        }

        private List<String> thumbnailIds = new ArrayList<String>();
        private List<String> lines = new ArrayList<String>();

        private String deeplink;

    }

    /**
     * Each hit's text is appended directly after the total, with no separator.
     */
    public String toString()
    {
        String c = "";
        c += "total: " + this.total;

        for (PageHit PageHit : this.pageHits)
        {
            c += PageHit.toString();
        }
        return c;
    }

    /**
     * getJSONObject, getInt and getJSONArray throw JSONException when "pages", "total" or "hits"
     * is missing, and the exception is not caught here.
     */
    public PageSearchResult(JSONObject json) throws JSONException
    {
        this.total = json.getJSONObject("pages").getInt("total");

        JSONArray hitsJson = json.getJSONObject("pages").getJSONArray("hits");

        for (int i = 0; i < hitsJson.length();++i)
        {
            this.pageHits.add(new PageHit(hitsJson.getJSONObject(i)));
        }
    }

    public List<PageHit> getHits()
    {
        return pageHits;
    }

    public int getTotal()
    {
        return total;
    }

    private int total;
    private List<PageHit> pageHits = new ArrayList<PageHit>();
}
