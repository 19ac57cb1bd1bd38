/*
 * Reads deep-link values from path segments, where a key segment is followed by its value, as in
 * .../issue/42/page/3. buildReaderLocation uses any LinkParams to turn the locationType value into
 * a ReaderLocation, fills in its location value and reader id, and returns it in a new map under
 * readerLocation. resolveHost turns an issue host into reader or buy, depending on which segments
 * are present.
 */
package app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.HashMap;

public class ReaderLinkParser implements LinkParams
{
    public static HashMap<String, Object> buildReaderLocation(LinkParams parser, Uri uri)
    {
        // Stays null when the link has no location type, so callers must handle a null map rather
        // than an empty one.
        HashMap<String, Object> params = null;
        String locationTypeAsString = parser.extractParam( parser.getLocationTypeKey(),uri );

        if (locationTypeAsString != null) {
            params = new HashMap<String, Object>();
            ReaderLocation location = ReaderLocation.fromString( locationTypeAsString );

            // buildPath may return null for a location type it does not handle. The location then
            // gets no value and no reader id, but it is still put in the map.
            String locationValue = parser.buildPath( location.getLocationType(),uri );
            if (locationValue != null) {

                String readerName = parser.extractParam( parser.getReaderKey(),uri );
                if (readerName != null) {
                    location.setReaderId( readerName );
                }
                location.setLocationValue( locationValue );
            }

            params.put( "readerLocation",location );
        }
        return params;
    }

    @Override
    public boolean putItemIdExtra(Intent intent, Uri uri, String key)
    {
        String id = extractParam( key,uri );
        if ( TextUtils.isEmpty( id )) {
            new RuntimeException( "Query parameter " +key +" not found" ).printStackTrace();
            return false;
        }
        intent.putExtra("EXTRA_ITEM_ID", id );
        return true;
    }

    @Override
    public String extractParam(String key, Uri uri)
    {
        if (key == null || uri == null) {
            return null;
        }
        String uriString = uri.toString();
        int keyIndex = -1;

        String[] urisplitted = uriString.split("/");
        for(int index = 0; index < urisplitted.length ; index++)
        {
            // Only the first occurrence of the key is used.
            if(key.equals(urisplitted[index]))
            {
                keyIndex = index;
                break;
            }
        }

        // The value is the next segment, unless the key is the last segment or the next segment
        // starts with ?, as in .../page/?x=1, which gives null.
        if (keyIndex != -1 && keyIndex + 1 < urisplitted.length && !urisplitted[keyIndex + 1].startsWith( "?" )) {
            String uriParam = urisplitted[keyIndex + 1];
            // we may have parameters in uri path since fragment followed by "?" we remove them if any.
            if (uriParam.contains( "?" )) {
                // For page/3?x=1 the next segment is 3?x=1, which is cut here to 3.
                uriParam = uriParam.split( "\\?" )[0];
            }
            return uriParam;
        } else {
            return null;
        }
    }

    @Override
    public String resolveHost(Uri uri)
    {
        if (uri != null) {
            String host = uri.getHost();
            if (host != null && !TextUtils.isEmpty( host )) {
                host = host.toLowerCase();
                // Only the issue host is remapped. If both segments appear, read wins over buy,
                // and any other host passes through lowercased.
                switch (host) {
                    case "issue":
                        return hasSegment( "read",uri ) ? "reader":hasSegment( "buy",uri ) ? "buy":host;
                }
                return host;
            }
            return null;
        }
        return null;
    }

    /**
     * Builds the location value for the given location type.
     * @param locationType The {@link ReaderLocation} location type.
     * @param uri The deep link uri.
     * @return The location value, or null for an unknown location type.
     */
    @Override
    public String buildPath(int locationType, Uri uri)
    {
        switch (locationType) {
            case 0:
                // Page locations join three values as section/spread/page. A missing part becomes
                // the text null, as in 2/null/5, so this case never returns null.
                return this.extractParam("section", uri) + "/" + this.extractParam("spread", uri) + "/" + this.extractParam("page", uri);
            case 1:
                return this.extractParam("anchor", uri);
            case 2:
                return this.extractParam("scene", uri);
            case 3:
                return this.extractParam("element", uri);
            case 4:
                return this.extractParam("article", uri);
            default:
                return null;
        }
    }

    /**
     * Indicates if the uri has the given segment.
     * @param segment The segment to test.
     * @param uri The deep link uri.
     * @return True if specified segment was found.
     */
    public boolean hasSegment(String segment, Uri uri)
    {
        if (segment == null || uri == null) {
            return false;
        }
        String uriString = uri.toString();
        String[] uriSplitted =  uriString.split("/");
        // Compares whole segments exactly, so read does not match reader or read?x=1.
        for (String aUriSplitted : uriSplitted) {
            if (segment.equals(aUriSplitted)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getTitleKey()
    {
        return "title";
    }

    @Override
    public String getStoreModelKey()
    {
        return "storemodel";
    }

    @Override
    public String getLanguageKey()
    {
        return "storemodelLanguage";
    }

    @Override
    public String getReaderKey()
    {
        return "reader";
    }

    @Override
    public String getCategoryKey()
    {
        return "category";
    }

    @Override
    public String getLocationTypeKey()
    {
        return "locationType";
    }

    @Override
    public String getIssueKey()
    {
        return "issue";
    }
}
