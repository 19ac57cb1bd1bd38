/*
 * Routes web view errors and link clicks: the four connection error codes handled here swap in a
 * bundled error page, and when scheme handling is on, matched app links open the reader, an issue
 * detail screen or an external view intent instead of loading in the page. The context given at
 * construction is used for every launch, so viewer links need it to be a FragmentActivity.
 */
package jp.co.valvilio.magazine.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper;
import jp.co.valvilio.magazine.ralvavan.helper.ViewerLoadingCallback;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler;

import com.ralvavan.dp.reader.model.locations.AnchorLocation;

/**
 * This class is the {@link WebViewClient} that handles web page interactions within
 * {@link CustomWebView}.
 */

public class UrlHandlingWebViewClient extends BaseWebViewClient {

    private Context context;
    /**
     * When false, link handling is left entirely to the default WebViewClient behaviour.
     */
    private boolean handleSchemes;

    /**
     * Constructor for this {@link WebViewClient}.
     *
     * @param context the {@link Context} where the desired parameters to initialize the viewer exist
     */
    public UrlHandlingWebViewClient(Context context, boolean handleSchemes) {
        this.context = context;
        this.handleSchemes = handleSchemes;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every error is logged, whatever its code.
        AppLogger.instance.warn(errorCode + " : " + description + " : " + failingUrl);

        // Connection failures fall back to the bundled error page
        switch(errorCode) {
            // Only these four connection codes replace the page; any other code leaves the web
            // view as it is.
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                view.loadUrl("file:///android_asset/network_error.html");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.instance.debug(url);
        if (!handleSchemes) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // A null match means the URL is not an app scheme, so returning false lets the web view
        // load it as usual.
        SchemeHandler.SchemeMatch result = SchemeHandler.matchUri(Uri.parse(url));
        if (result == null) return false;

        switch (result.getType()) {
            // Returning true from a matched case keeps the web view from loading the URL itself.
            case OPEN_VIEWER:
                String issueId = result.getParameters().get(SchemeHandler.ParameterType.ISSUE_ID);
                String anchorLocationStr = result.getParameters().get(SchemeHandler.ParameterType.ANCHOR_LOCATION);
                AnchorLocation anchorLocation = new AnchorLocation(anchorLocationStr);
                // The cast throws ClassCastException if the context is not a FragmentActivity.
                RalvavanViewerHelper.openReaderDefault((FragmentActivity) context, issueId, anchorLocation, new ViewerLoadingCallback((FragmentActivity) context));
                ReproHelper.trackTapOther(ReproHelper.TapOtherEvent.TAP_ISSUE_NEWS);
                return true;
            case OPEN_ISSUE_DETAIL:
                String issueIdForDetails = result.getParameters().get(SchemeHandler.ParameterType.ISSUE_ID);
                String titleIdForDetails = result.getParameters().get(SchemeHandler.ParameterType.TITLE_ID);
                // The issue id wins when both ids are present; with neither, nothing opens but the
                // URL is still consumed.
                if (issueIdForDetails != null) {
                    Navigator.getInstance().loadAndOpenIssue(context, issueIdForDetails);
                } else if (titleIdForDetails != null) {
                    Navigator.getInstance().loadAndOpenIssueWithCheck(context, titleIdForDetails);
                }
                return true;
            case OPEN_PLAY_STORE:
                try {
                    String uriString = result.getParameters().get(SchemeHandler.ParameterType.URI);
                    Uri uri = Uri.parse(uriString);
                    Intent openUri = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(openUri);
                } catch (ActivityNotFoundException e) {
                    AppLogger.instance.error("not found play store app", e);
                }
                return true;
            default:
                // A matched type with no case here is logged and left to the web view to load.
                AppLogger.instance.warn("unexpected url : "+url);
                return false;
        }
    }

}
