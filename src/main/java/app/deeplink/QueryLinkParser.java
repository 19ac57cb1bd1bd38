/*
 * Reads deep-link values from the Uri query string, using fixed key names such as title_id and
 * category_id. A missing value is reported by printing a stack trace instead of throwing, so
 * callers get false or null back.
 */
package app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class QueryLinkParser implements LinkParams
{
    @Override
    public boolean putItemIdExtra(Intent intent, Uri uri, String key)
    {
        String id = uri.getQueryParameter( key );
        if ( !TextUtils.isEmpty( id )) {
            intent.putExtra("EXTRA_ITEM_ID", id );
            return true;

        } else {
            new RuntimeException("Query parameter " +key +" not found").printStackTrace();
            return false;
        }
    }

    @Override
    public String extractParam(String key, Uri uri)
    {
        if (key == null || uri == null) {
            return null;
        }
        String uriParam = uri.getQueryParameter(key);
        if (TextUtils.isEmpty( uriParam )) {
            new RuntimeException( "Query parameter " + key + " not found" ).printStackTrace();
        }
        return uriParam;
    }

    @Override
    public String getTitleKey()
    {
        return "title_id";
    }

    @Override
    public String getStoreModelKey()
    {
        return "id";
    }

    @Override
    public String getLanguageKey()
    {
        return "lang";
    }

    @Override
    public String getReaderKey()
    {
        // This scheme uses no reader key, and extractParam returns null at once for a null key.
        return null;
    }

    @Override
    public String getCategoryKey()
    {
        return "category_id";
    }

    @Override
    public String getLocationTypeKey()
    {
        return "location_type";
    }

    @Override
    public String getIssueKey()
    {
        return "issue_id";
    }

    @Override
    public String resolveHost(Uri uri)
    {
        // A null Uri gives null instead of throwing.
        if(uri != null)
            return uri.getHost();
        return null;
    }

    @Override
    public String buildPath(int locationType, Uri uri)
    {
        // The location type is ignored, and the path always comes from the location query
        // parameter, so ?location=a/b yields a/b.
        return extractParam( "location",uri );
    }
}
