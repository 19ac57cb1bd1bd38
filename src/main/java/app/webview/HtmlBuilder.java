/*
 * Produces a complete HTML page that shows text inside a table-cell box filling the viewport, with
 * inline CSS taken from a TextStyle. The page also carries a short CSS animation on the box and a
 * script that, when that animation ends, calls the Java object exposed as JsInterface.
 */
package app.webview;

import com.ralvavan.dp.reader.model.TextStyle;

import org.apache.commons.lang.StringUtils;

public class HtmlBuilder {
    public static String buildHtml(String text, int width, int height, TextStyle style) {
        String html = "";
        html += "<html><head>";
        html += buildMeta(width);
        html += buildScript();
        html += buildStyle(style);
        html += "</head><body>";
        html += "<div  id=\"box\" class=\"text-div\" style=\"width: 100%; height: 100%; transform: translateZ(0px);/* display: none; */\">";
        html += "<div style=\"position: initial;display:table;width:100%;height:100%;\">";
        html += "<div style=\"position: initial;display:table-cell;";
        // Each property is written only when its style value is non-empty or, for size, positive;
        // a text size of 14.7 becomes font-size:14px; because the int cast truncates.
        html += StringUtils.isNotEmpty(style.getFontFamily()) ? "font-family:" + style.getFontFamily() + ";" : "";
        html += style.getTextSize() > 0 ? "font-size:" + (int)style.getTextSize() + "px;" : "";
        html += StringUtils.isNotEmpty(style.getFontSource()) ? "text-align:" + style.getFontSource() + ";" : "";
        html += StringUtils.isNotEmpty(style.getFontAlias()) ? "vertical-align:" + style.getFontAlias()+ ";" : "";
        html += StringUtils.isNotEmpty(style.getColor()) ? "color:" + style.getColor()+ ";" : "";
        html += "\">";
        html += text;
        html += "</div>";
        html += "</div>";
        html += "</div>";
        html += "</body></html>";
        return html;
    }

    private static String buildStyle(TextStyle style) {
        String styleHtml = "";
        boolean fontNeeded = StringUtils.isNotEmpty(style.getName()) && StringUtils.isNotEmpty(style.getFontFaceCss());
        // A @font-face rule is added only when both the style name and its font-face CSS are
        // non-empty; it loads fonts/<name>.ttf from the app assets.
        styleHtml += fontNeeded ? "<style>@font-face {font-family:"+ style.getName() +";src: url(\"file:///android_asset/fonts/"+ style.getName() +".ttf\")}" : "<style>";
        styleHtml += "p, html, body{margin: 0;padding: 0;}";
        // The 0.01s animation has empty keyframes and changes nothing visible; its purpose is to
        // fire an animationend event shortly after the box is rendered.
        styleHtml += "#box{-webkit-animation: myfirst 0.01s;-webkit-animation-fill-mode:forwards;animation: myfirst 0.01s;animation-fill-mode:forwards;}@-webkit-keyframes myfirst {0%   {}100% {}}@keyframes myfirst {0%   {}100% {}}";
        styleHtml += "</style>";
        return styleHtml;
    }

    private static String buildMeta(int width) {
        String meta = "";
        meta += "<meta charset=\"UTF-8\"/>";
        // The viewport width is the pixel width passed in, with zooming disabled, so the page lays
        // out at exactly that width.
        meta += "<meta name=\"viewport\" content=\"width="+ width +", user-scalable=no\">";
        return meta;
    }

    private static String buildScript() {
        String scriptHtml = "";
        // setTimeout with 0 defers the bridge call to a later task, after the animation event
        // handler has returned.
        scriptHtml += "<script type=\"text/javascript\">" +
                "function AnimationListener(){setTimeout(function(){window.JsInterface.onMutation()}, 0);}" +
                "window.onload = function(){" +
                "var target = document.querySelector('body');" +
                "var anim = document.getElementById(\"box\");" +
                "anim.addEventListener(\"animationend\", AnimationListener, false);" +
                "anim.addEventListener(\"webkitAnimationEnd\", AnimationListener, false);" +
                "}" +
                "</script>";
        return scriptHtml;
    }
}
