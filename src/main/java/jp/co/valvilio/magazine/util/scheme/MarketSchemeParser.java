/*
 * Turns any URI whose scheme is exactly "market", whatever its host or path, into a Play Store
 * match whose bundle holds only the full URI string; any other scheme gives null.
 */
package jp.co.valvilio.magazine.util.scheme;

import android.net.Uri;

import jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterBundle;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler.SchemeMatch;

import static jp.co.valvilio.magazine.util.scheme.SchemeHandler.SchemeType.OPEN_PLAY_STORE;

public class MarketSchemeParser {

    public static SchemeHandler.SchemeMatch parse(Uri uri) {

        if (!uri.getScheme().equals("market")) {
            return null;
        }

        ParameterBundle params = UriParamExtractor.buildUriParams(uri);
        return new SchemeMatch(OPEN_PLAY_STORE, params);
    }
}
