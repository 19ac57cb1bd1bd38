/*
 * Shows HTML text inside a WebViewTouch that the element inflates itself. loadElement tears down
 * any earlier WebView, then builds and configures a new one and posts loadContent. loadContent
 * fills the placeholder tokens of the description's HTML template through buildHtml and loads the
 * page. setFactorScale and loadText rebuild the page from the stored text. handleSetText runs a
 * "setText" action through ActionLoadTask, whose result comes back in onLoadFinished and is passed
 * to loadText. The webView field stays null until createWebView runs, so loadText and
 * applySettings need loadElement first.
 */
package app.layout.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.ActionLoadTask;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewConfigurator;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.TextContentDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

import app.reader.stats.LayoutIds;

import actions.GenericAction;

@SuppressLint("NewApi")
public class WebViewElement extends LayoutElement<TextContentDescription> implements LayoutElementLoadListener<Map<String, String>> {

    /**
     * Boolean indicating whether the view has been initialized.
     */
    protected boolean initialized = false;

    /**
     * The chained webView.
     */
    private WebViewTouch webView = null;

    /**
     * The eventWellListener.
     */
    protected WebViewEventListener eventWellListener = new WebViewEventListener(this);

    /**
     * The scale
     */
    private double screenScale = 1;

    /**
     * The text to display in the WebView.
     */
    private String text;

    /**
     * Handler used for thread.
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();

    public WebViewElement(Context context) {
        super(context);
        initView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetState() {
        // Marks the content as Loaded without touching the WebView.
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadElement() {

        // Destroying first keeps repeated loadElement calls from leaving an old WebView attached.
        // On the first load webView is null and nothing is destroyed.
        destroyWebView();
        createWebView();
        applySettings();

        // Loading is posted to the handler so that it runs after loadElement returns, once the
        // WebView has been created, configured and added.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        });


    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unloadElement() {
        //Nothing
    }

    /**
     * Apply the right settings to the webView.
     */
    protected void applySettings() {

        // description must already be set, because it is read here without a null check. Gestures
        // follow its user-interaction flag.
        if(description.isUserInteractionEnabled()== false){
            webView.setGestureEnable(false);
        } else {
            webView.setGestureEnable(true);
        }

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setBackgroundColor(description.getBackgroundColor());
    }

    /**
     * Initializes the default settings of this view.
     */
    public void initView() {

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Creates the webview.
     */
    public void createWebView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores any layout params in the layout file, so the next
        // line sets them to fill this element.
        webView = (WebViewTouch) inflater.inflate(LayoutIds.web_view_touch, null);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webView.setLayoutElementEventWellRef(eventWellListener);

        WebViewConfigurator.configure(webView);
        // Zoom is turned off, so the page size depends on the viewport and body size that
        // buildHtml writes.
        webView.getSettings().setSupportZoom(false);
        webView.setInitialScale(1);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView is set visible each time a page finishes loading.
                webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });


        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        addView(webView);
    }



    /**
     * As we change the zoom we have to reload the text.
     * @param factorScale - The new factor scale
     */
    @Override
    public void setFactorScale(double factorScale) {

        super.setFactorScale(factorScale);

        // Reloads only when a description exists and text was already stored. Otherwise the new
        // scale is kept and used by the next buildHtml call.
        if(description != null && TextUtils.isEmpty(text) == false) {

            // this.factorScale has just been updated by the superclass, so the CSS built from the
            // style uses the new value.
            description.getTextStyle().setScale(this.factorScale);
            loadText(text);
        }
    }

    /**
     * Load the text and the style.
     *
     * @param text - The text to display
     */
    public void loadText(final String text) {

        // With no container parent the text is not stored either, so a later setFactorScale will
        // not replay it.
        if (getLayoutContainerParent() == null) {
            return;
        }

        this.text = text;
        String content = buildHtml(text);

        // loadContent removes the WebView when the content text is empty, so it is added back here
        // before loading.
        if(webView.getParent() == null){
            addView(webView);
        }

        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * Runs a "setText" action in a task whose result is delivered to this element.
     */
    public void handleSetText(final GenericAction action) {

        String actionTypeName = action.getTypeName();

        // Any other action type is ignored.
        if (actionTypeName.equals("setText") == true) {

            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    ActionLoadTask actionTask = new ActionLoadTask(action);
                    // This element is the task's listener, so the task's result arrives in
                    // onLoadFinished.
                    actionTask.setListener(WebViewElement.this);
                    actionTask.execute();
                }
            };

            handler.post(runnable);
        }
    }

    public String buildHtml(final String textToAppend){

        //The screen scale is the scale used for the webview; a popup's element has no container and keeps its own.
        screenScale = getLayoutContainerParent() != null ? getLayoutContainerParent().getScreenFitScale() : screenFitScale;

        // The layout size is divided by both scales and truncated. For example, a width of 601
        // with factorScale 2 and screenScale 1.5 gives 601 / 2 = 300.5, then 300.5 / 1.5 ≈ 200.3,
        // which is cast to 200.
        int widthView = (int) (( layoutRect.size.width / factorScale  )/ screenScale);
        int heightView = (int) (( layoutRect.size.height / factorScale )/ screenScale);

        // The tokens are replaced in order, with the body text inserted last, so a token that
        // appears inside the text is left as is. Without a text style, the CSS token becomes an
        // empty string. The margins grow with factorScale: left and bottom are 2 times it, and
        // right is 12 times it.
        return description.getHtmlContentWithStyle()
                .replace("--adfptextstylecss--", description.getTextStyle() != null ? description.getTextStyle().toCssStyle(""):"")
                .replace("--afdpaddviewport--","<meta name=\"viewport\" content=\"width=" + widthView + "\" />")
                .replace("--afdpbodystyle--","width:"+ widthView +"px;height:" + heightView + "px;margin-left:"+ 2*factorScale +"px;margin-top:0px;margin-right:"+ 12*factorScale+"px;margin-bottom:"+ 2*factorScale + "px;")
                .replace("--afdpbodytext--", textToAppend);

    }

    /**
     * Load this WebViewElement (if not already loaded).
     */
    protected void loadContent() {
        // Without a template nothing is loaded, and the WebView stays empty.
        if (description.getHtmlContentWithStyle() == null) {
            return;
        }

        String htmlContent = null;

        // getBrutContent must be non-null here. Its style token becomes the inline style, or is
        // removed when no style is set.
        text = description.getBrutContent();

        String textStyleString;

        if (description.getTextStyle() == null) {
            textStyleString = "";
        } else {
            textStyleString = description.getTextStyle().toInlineStyle("");
        }

        text = text.replace("--adfptextstylehtml--", textStyleString);

        htmlContent = buildHtml(text);

        // Whether to load is decided by getContentText, while the page itself is built from
        // getBrutContent. With empty content text the WebView is removed and the element shows the
        // description's background colour instead.
        if (TextUtils.isEmpty(description.getContentText()) == false) {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        } else {
            removeView(webView);
            setBackgroundColor(description.getBackgroundColor());
        }

    }

    @Override
    protected long getLoadTime() {
        // Reports a load time of zero.
        return 0;
    }

    @Override
    public void onStart() {
        // Nothing to do
    }

    @Override
    public void onStop() {
        // Nothing to do
    }

    /**
     * Destroy the webView.
     */
    protected void destroyWebView() {

        // Any exception raised during teardown is printed and swallowed, so destroyElement never
        // throws.
        try {

            if (null != webView) {
                webView.stopLoading();
                removeView(webView);
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @see LayoutElement#destroyElement()
     */
    @Override
    public void destroyElement() {
        destroyWebView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(GenericAction action, List<Map<String, String>> result) {
        String actionTypeName = action.getTypeName();

        // Only a "setText" action with at least one result map is handled. Only the first map's
        // "text" entry is used, and a missing entry leaves the view unchanged.
        if (actionTypeName.equals("setText") == true && result!=null && result.size()>0) {
            Map<String, String> componentMap = result.get(0);

            if(componentMap != null && componentMap.size()>0){
                if (componentMap.get("text") != null){
                    String text = componentMap.get("text");

                    this.loadText(text);
                }
            }
        }
    }

    @Override
    public void onItemClick2(View view, GenericAction action) {
        handleSetText(action);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Returns null. The eventWellListener field is instead passed to the WebView in
        // createWebView.
        return null;
    }
}
