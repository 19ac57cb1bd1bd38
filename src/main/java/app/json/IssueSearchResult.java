/*
 * Turns an issue search response in JSON into a tree of objects. The constructor reads the total
 * and the hits from the "issues" object and builds one IssueHit per hit. Each IssueHit in turn
 * builds an optional MetadataMatch from "match_info" and one IssueHitContent per entry of
 * "_contains". The nested types are non-static inner classes, so every hit holds a reference to
 * its result and every content a reference to its hit, and serializing one of them also serializes
 * its enclosing object. Parsing happens in constructors; after that, getters read the tree, and
 * equals, hashCode and toString walk it.
 */
package app.json;

import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.utils.types.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueSearchResult implements Serializable
{
    /**
     * One search hit. Because the class is not static, an enclosing IssueSearchResult instance is
     * needed to create it; the result's constructor supplies one for each element of "hits".
     */
    public class IssueHit implements Serializable
    {
        /**
         * One entry of a hit's "_contains" array. The page count, reader id, zave id and default
         * flag come from the entry itself, and the remaining strings come from its nested "_info"
         * object.
         */
        public class IssueHitContent implements Serializable
        {
            /**
             * @return the kind
             */
            public String getKind()
            {
                return kind;
            }

            /**
             * @return the diagonal
             */
            public String getDiagonal()
            {
                return diagonal;
            }

            /**
             * A missing "num_pages" gives 0 and a missing "is_default" gives false, as org.json's
             * optInt and optBoolean do. When "_info" is absent or is not an object, format, kind,
             * diagonal and the other _info strings keep their default null.
             */
            public IssueHitContent(JSONObject json) throws JSONException
            {
                this.zaveId = StringUtils.optString(json, "zave_id") ;
                this.readerId = StringUtils.optString(json, "reader_id");
                this.pageCount = json.optInt("num_pages");
                this.isDefault = json.optBoolean("is_default");

                JSONObject infoJson = json.optJSONObject("_info");
                if (infoJson != null)
                {
                    this.format = StringUtils.optString(infoJson, "format");
                    this.screenDensity = StringUtils.optString(infoJson, "screenDensity");
                    this.screenSize = StringUtils.optString(infoJson, "screenSize");
                    this.type = StringUtils.optString(infoJson, "type");
                    this.kind = StringUtils.optString(infoJson, "kind");
                    this.resolution = StringUtils.optString(infoJson, "resolution");
                    this.diagonal = StringUtils.optString(infoJson, "diagonal");
                }
            }

            /**
             * Compares all eleven fields, and two null strings count as equal. hashCode folds the
             * same eleven fields, so a new field must be added to both methods for them to stay
             * consistent.
             */
            @Override
            public boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                IssueHitContent that = (IssueHitContent) o;

                if (isDefault != that.isDefault) return false;
                if (pageCount != that.pageCount) return false;
                if (diagonal != null ? !diagonal.equals(that.diagonal) : that.diagonal != null)
                    return false;
                if (format != null ? !format.equals(that.format) : that.format != null)
                    return false;
                if (kind != null ? !kind.equals(that.kind) : that.kind != null)
                    return false;
                if (readerId != null ? !readerId.equals(that.readerId) : that.readerId != null)
                    return false;
                if (resolution != null ? !resolution.equals(that.resolution) : that.resolution != null)
                    return false;
                if (screenDensity != null ? !screenDensity.equals(that.screenDensity) : that.screenDensity != null)
                    return false;
                if (screenSize != null ? !screenSize.equals(that.screenSize) : that.screenSize != null)
                    return false;
                if (type != null ? !type.equals(that.type) : that.type != null)
                    return false;
                if (zaveId != null ? !zaveId.equals(that.zaveId) : that.zaveId != null)
                    return false;

                return true;
            }

            /**
             * Uses the usual 31-multiplier fold: each step multiplies the running value by 31 and
             * adds the next field's hash. A null field adds 0, true adds 1 and false adds 0, and
             * int overflow simply wraps.
             */
            @Override
            public int hashCode()
            {
                int result = zaveId != null ? zaveId.hashCode() : 0;
                result = 31 * result + (readerId != null ? readerId.hashCode() : 0);
                result = 31 * result + (format != null ? format.hashCode() : 0);
                result = 31 * result + (screenDensity != null ? screenDensity.hashCode() : 0);
                result = 31 * result + (screenSize != null ? screenSize.hashCode() : 0);
                result = 31 * result + (type != null ? type.hashCode() : 0);
                result = 31 * result + (kind != null ? kind.hashCode() : 0);
                result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
                result = 31 * result + (diagonal != null ? diagonal.hashCode() : 0);
                result = 31 * result + (isDefault ? 1 : 0);
                result = 31 * result + pageCount;
                return result;
            }

            /**
             * Produces one "name: value" line per field, joined by "\n" with no trailing newline.
             * IssueHit.toString splits this text on "\n" to indent each line under "Content =>".
             */
            @Override
            public String toString()
            {
                String c = "";
                c += "zaveId: " + zaveId;
                c += "\npageCount: " + pageCount;
                c += "\nreaderId: " + readerId;
                c += "\nisDefault: " + isDefault;
                c += "\nformat: " + format;
                c += "\nscreenDensity: " + screenDensity;
                c += "\nscreenSize: " + screenSize;
                c += "\ntype: " + type;
                c += "\nkind: " + kind;
                c += "\nresolution: " + resolution ;
                c += "\ndiagonal: " + diagonal;

                return c;
            }


            public String getZaveId()
            {
                return zaveId;
            }
            public String getReaderId()
            {
                return readerId;
            }


            /**
             * @return the resolution
             */
            public String getResolution()
            {
                return resolution;
            }


            /**
             * @return the screenDensity
             */
            public String getScreenDensity()
            {
                return screenDensity;
            }


            /**
             * @return the screenSize
             */
            public String getScreenSize()
            {
                return screenSize;
            }


            /**
             * @return the type
             */
            public String getType()
            {
                return type;
            }


            /**
             * @return the pageCount
             */
            public int getPageCount()
            {
                return pageCount;
            }


            /**
             * @return the isDefault
             */
            public boolean isDefault()
            {
                return isDefault;
            }

            /**
             * These fields are package-private, so other app.json code can read and set them
             * directly as well as through the getters.
             */
            String zaveId;
            String readerId;
            int pageCount;
            boolean isDefault;
            String format;
            String screenDensity;
            String screenSize;
            String type;
            String kind;
            String resolution;
            String diagonal;
        }

        /**
         * Holds the "match_info" object of a hit: its name, its description and the keywords
         * listed under "_keywords".
         */
        public class MetadataMatch implements Serializable
        {
            /**
             * Each "_keywords" element is stored by its toString in array order, so the number 5
             * becomes "5" and a nested object becomes its JSON text. A missing array leaves
             * keywords empty, not null. The add call works because field initializers, such as the
             * new ArrayList for keywords, run before the constructor body.
             */
            MetadataMatch(JSONObject json) throws JSONException
            {
                this.name =  StringUtils.optString(json, "name");
                this.description = StringUtils.optString(json, "description");

                JSONArray matchedKeyListNodes = json.optJSONArray("_keywords");
                if (matchedKeyListNodes != null)
                {
                    for (int i = 0; i < matchedKeyListNodes.length(); ++i)
                    {
                        keywords.add(matchedKeyListNodes.get(i).toString());
                    }

                }

            }

            /**
             * List equality depends on order, so the same keywords in a different order make two
             * matches unequal.
             */
            @Override
            public boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                MetadataMatch that = (MetadataMatch) o;

                if (description != null ? !description.equals(that.description) : that.description != null)
                    return false;
                if (keywords != null ? !keywords.equals(that.keywords) : that.keywords != null)
                    return false;
                if (name != null ? !name.equals(that.name) : that.name != null)
                    return false;

                return true;
            }

            @Override
            public int hashCode()
            {
                int result = name != null ? name.hashCode() : 0;
                result = 31 * result + (description != null ? description.hashCode() : 0);
                result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
                return result;
            }

            @Override
            public String toString()
            {
                String c = "";
                c += "name: " + name;
                c += "\ndescription: " + description;
                // The keyword list prints in List form on one line, for example "[a, b]".
                c += "\nkeywords: " + keywords;
                return c;
            }

            String name;
            String description;
            List<String> keywords = new ArrayList<String>();
        }

        /**
         * Each field is read on its own and is optional at this level. Cover ids are copied by
         * toString in array order. name, description and publication_date go through
         * StringUtils.optString. The result of optJSONObject("title_name") is passed to
         * JsonMapUtils.jsonToMap even when it is null. A MetadataMatch is built only when
         * "match_info" is an object; otherwise metadataMatch stays null. Each "_contains" element
         * becomes one IssueHitContent, in array order.
         */
        IssueHit(JSONObject json) throws JSONException
        {
            this.id = StringUtils.optString(json, "id");
            JSONArray thumbs = json.optJSONArray("cover_id");
            if (thumbs != null)
            {
                for (int i = 0; i < thumbs.length(); ++i)
                {
                    coverIds.add(thumbs.get(i).toString());
                }
            }

            this.name = StringUtils.optString(json, "name");
            this.description = StringUtils.optString(json, "description");
            this.publicationDate = StringUtils.optString(json, "publication_date");

            this.titleNames = JsonMapUtils.jsonToMap(json.optJSONObject("title_name"));

            JSONObject match_info = json.optJSONObject("match_info");
            if (match_info != null)
            {
                metadataMatch = new MetadataMatch(match_info);
            }

            JSONArray json_contains = json.optJSONArray("_contains");
            if (json_contains != null)
            {
                for(int i = 0 ; i < json_contains.length(); ++i)
                {
                    contents.add(new IssueHitContent(json_contains.optJSONObject(i)));
                }
            }
        }


        /**
         * contents and coverIds are compared as lists, so order matters, and each content is
         * compared with IssueHitContent.equals. The enclosing IssueSearchResult is not compared.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IssueHit issueHit = (IssueHit) o;

            if (contents != null ? !contents.equals(issueHit.contents) : issueHit.contents != null)
                return false;
            if (coverIds != null ? !coverIds.equals(issueHit.coverIds) : issueHit.coverIds != null)
                return false;
            if (description != null ? !description.equals(issueHit.description) : issueHit.description != null)
                return false;
            if (id != null ? !id.equals(issueHit.id) : issueHit.id != null)
                return false;
            if (metadataMatch != null ? !metadataMatch.equals(issueHit.metadataMatch) : issueHit.metadataMatch != null)
                return false;
            if (name != null ? !name.equals(issueHit.name) : issueHit.name != null)
                return false;
            if (publicationDate != null ? !publicationDate.equals(issueHit.publicationDate) : issueHit.publicationDate != null)
                return false;
            if (titleNames != null ? !titleNames.equals(issueHit.titleNames) : issueHit.titleNames != null)
                return false;

            return true;
        }

        // Falls back to the "default" entry when the country has no title name
        public String getTitleName(String country)
        {
            // Because this uses containsKey rather than a null check, a country key that maps to
            // null returns null instead of falling back. When neither the country nor "default" is
            // present, the result is null.
            if(titleNames.containsKey(country))
                return titleNames.get(country);
            else
                return titleNames.get("default");
        }

        /**
         * Folds the same eight fields that equals compares, with the same null-to-0 rule as
         * IssueHitContent.hashCode.
         */
        @Override
        public int hashCode()
        {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (coverIds != null ? coverIds.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (description != null ? description.hashCode() : 0);
            result = 31 * result + (publicationDate != null ? publicationDate.hashCode() : 0);
            result = 31 * result + (titleNames != null ? titleNames.hashCode() : 0);
            result = 31 * result + (metadataMatch != null ? metadataMatch.hashCode() : 0);
            result = 31 * result + (contents != null ? contents.hashCode() : 0);
            return result;
        }

        /**
         * Each child's text is split on newlines, and every line is prefixed with a newline and
         * two tabs, so nested fields appear indented under "Metadata match =>" or "Content =>". A
         * hit without a metadata match prints "NO METADATA MATCH" in its place. titleNames is not
         * printed.
         */
        @Override
        public String toString()
        {
            String c = "Hit => \n";
            c += "id: " + id ;
            c += "\ncoverIdList: " + coverIds;
            c += "\nname: " + name;
            c += "\ndescription: " + description;
            c += "\npublicationDate: " + publicationDate;

            if (metadataMatch != null)
            {
                c += "\n\nMetadata match => ";
                String[] metaMatchToS = this.metadataMatch.toString().split("\n");
                for (String str : metaMatchToS)
                {
                    c += "\n\t\t"+ str;
                }
            }
            else
            {
                c += "\n\t\t"+"NO METADATA MATCH";
            }

            if (contents != null)
            {
                for(IssueHitContent content : contents)
                {
                    c += "\n\nContent => ";
                    String[] containsToS = content.toString().split("\n");
                    for (String str : containsToS)
                    {
                        c += "\n\t\t"+ str;
                    }
                }
            }
            else
            {
                c += "\n\t\t"+"NO CONTENT RESULT";
            }


            return c;
        }

        /**
         * @return the contents
         */
        public List<IssueHitContent> getContents()
        {
            return contents;
        }

        public List<String> getCoverIds()
        {
            return coverIds;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Parses publicationDate on every call and applies no unit conversion. A null or
         * non-numeric value makes Long.parseLong throw NumberFormatException.
         */
        public long getPublicationTimestamp()
        {
            return Long.parseLong(publicationDate);
        }

        /**
         * These fields are package-private. The two lists start empty and are filled by the
         * constructor.
         */
        String id, name, description, publicationDate;
        private List<String> coverIds = new ArrayList<String>();
        private Map<String, String> titleNames;
        private MetadataMatch metadataMatch;
        List<IssueHitContent> contents = new ArrayList<IssueHitContent>();
    }

    /**
     * Prints the total and then appends each hit's text with no separator, for example "total:
     * 2Hit => \nid: ...".
     */
    public String toString()
    {
        String c = "";
        c += "total: " + this.total;

        for (IssueHit issueHit : this.hits)
        {
            c += issueHit.toString();
        }
        return c;
    }
    /**
     * Unlike the optional reads in the nested types, "issues", its "total" and its "hits" array
     * are required. getJSONObject, getInt and getJSONArray throw JSONException when these are
     * missing or of the wrong type, and getJSONObject(i) does the same for a hit that is not an
     * object. Any JSONException, including those thrown by nested constructors, is rethrown as
     * ParseException with the cause kept, so no partly built result is returned.
     */
    public IssueSearchResult (JSONObject json) throws ParseException
    {
        try
        {
            this.total = json.getJSONObject("issues").getInt("total");

            JSONArray hitsJson = json.getJSONObject("issues").getJSONArray("hits");
            for (int i = 0 ; i < hitsJson.length() ; ++i)
            {
                this.hits.add(new IssueHit(hitsJson.getJSONObject(i)));
            }
        }
        catch (JSONException e)
        {
            throw new ParseException("Malformed JSON", e);
        }
    }
    public List<IssueHit> getHits()
    {
        return hits;
    }

    public int getTotal()
    {
        return total;
    }

    /**
     * The total is taken from the response as given and is not checked against hits.size().
     */
    private int total;
    private List<IssueHit> hits = new ArrayList<IssueHit>();
}
