/*
 * Matches https links on one fixed host against three exact paths: the issue path yields a viewer
 * match carrying issue parameters, the app and news paths yield matches with empty bundles, and
 * anything else returns null.
 */
package jp.co.valvilio.magazine.util.scheme;

import android.net.Uri;

public class HttpsSchemeParser {

    public static SchemeHandler.SchemeMatch parse(Uri uri) {
        if (uri.getScheme().equals("https") && uri.getHost().equals("deeplink.example")) {
            if (uri.getPath().equals("/scheme/openviewer/v1/issue")) {
                SchemeHandler.ParameterBundle bundle = UriParamExtractor.buildIssueParams(uri);
                return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_VIEWER, bundle);

            } else if (uri.getPath().equals("/scheme/openapp/v1")) {
                return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_APP, new SchemeHandler.ParameterBundle());

            } else if (uri.getPath().equals("/scheme/opennews/v1")) {
                return new SchemeHandler.SchemeMatch(SchemeHandler.SchemeType.OPEN_NEWS, new SchemeHandler.ParameterBundle());
            }
        }
        // Null lets SchemeHandler.matchUri fall through to the other parsers.
        return null;
    }
}
