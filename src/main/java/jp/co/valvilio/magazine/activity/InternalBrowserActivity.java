/*
 * Shows a fixed web page inside the app. The caller picks a PageType and passes it as a
 * serializable extra through createIntent. onCreate reads it, titles the toolbar from its string
 * resource and loads its URL with a UrlHandlingWebViewClient, which is told whether the page may
 * use the app's internal URL scheme. On resume, only the NEWS page is reported as a Repro screen
 * view.
 */
package jp.co.valvilio.magazine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.view.UrlHandlingWebViewClient;

public class InternalBrowserActivity extends BaseToolbarActivity {

    public static final String KEY_INTENT_PAGE_TYPE = "type";

    /**
     * Each constant carries its toolbar title resource, start URL and whether the internal URL
     * scheme is honored. Only NEWS sets that flag.
     */
    public enum PageType {
        GUIDE(R.string.guide, "https://reader.example/utility/guide_android/index.html", false),
        FAQ(R.string.faq, "https://reader.example/utility/faq/index.html", false),
        TERMS_OF_USE(R.string.terms_of_use, "https://reader.example/utility/agreement/index.html", false),
        B2B_TERMS_OF_USE(R.string.terms_of_use, "https://reader.example/biz/terms/", false),
        B2B_WIFI_TERMS_OF_USE_FOR_MENU(R.string.terms_of_use, "https://reader.example/biz/terms/area_index.html", false),
        PRIVACY_POLICY(R.string.privacy_policy, "https://policy.example/app/", false),
        SOFTWARE_LICENSE(R.string.software_licenese, "file:///android_asset/licenses.html", false),
        NEWS(R.string.news, "https://reader.example/news/", true),
        POINT_CAMPAIGN(R.string.point_campaign, "https://reader.example/utility/mobile/410pt/index.html", false),
        B2BWIFI_TERMS_OF_USE(R.string.b2bwifi_page_title_terms_of_use, "https://reader.example/utility/agreement/wifi-index.html", false),
        CANCEL_MEMBERSHIP(R.string.mvvm_ms_cancel_membership, "https://reader.example/mypage", false);

        public int titleID;

        public String url;
        public boolean supportInternalUrlScheme;

        PageType(int titleID, String url, boolean supportInternalUrlScheme) {
            this.titleID = titleID;
            this.url = url;
            this.supportInternalUrlScheme = supportInternalUrlScheme;
        }

        /**
         * Rewrites the url of this shared enum constant, so the change lasts for every later use
         * of the constant in the process. Any constant can be pointed at a news URL this way. For
         * example, setUrl("123") gives the news base URL followed by "123", and null resets it to
         * the news base.
         */
        public PageType setUrl(String url) {
            if (url != null) {
                this.url = "https://reader.example/news/" + url;
            } else {
                this.url = "https://reader.example/news/";
            }
            return this;
        }
    }

    private WebView webView;
    private PageType pageType;

    /**
     * Enums are Serializable, so the constant itself travels in the extra. In the same process
     * this is the same instance, so a URL set through setUrl is kept.
     */
    public static Intent createIntent(Context context, PageType pageType) {
        Intent intent = new Intent(context, InternalBrowserActivity.class);
        intent.putExtra(KEY_INTENT_PAGE_TYPE, pageType);
        return intent;
    }

    private void loadPage() {
        // The client is installed before loadUrl so the first load already goes through its URL
        // handling.
        webView.setWebViewClient(new UrlHandlingWebViewClient(this, pageType.supportInternalUrlScheme));
        webView.loadUrl(pageType.url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_browser);

        webView = (WebView) findViewById(R.id.internal_browser_webview);

        // onCreate uses the page type without a null check, so this extra is required; only
        // onResume guards against null.
        pageType = (PageType) getIntent().getSerializableExtra(KEY_INTENT_PAGE_TYPE);

        setupToolbar();
        // set title
        String category = getString(pageType.titleID);
        setToolbarTitle(category, true);
        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pageType != null) {
            switch (pageType) {
                case NEWS:
                    ReproHelper.trackScreen(ReproHelper.ScreenEvent.MAGAZINE_NEWS);
                    break;
                default:
                    AppLogger.instance.debug("no need to track. " + pageType);
                    break;
            }
        }
    }
}
