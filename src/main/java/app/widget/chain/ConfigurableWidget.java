package app.widget.chain;

import com.ralvavan.stitch.presentation.entity.Widget;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

import app.content.LinkTarget;

import java.util.List;

/**
 * Widget carrying a list of values and an enabled flag.
 */
public interface ConfigurableWidget extends StitchWidgetInterface {

    List<String> getValues();

    String getId3();

    boolean isEnabled2();

    /** Where the widget's link opens: inline (_self) or as a separate cell (_blank). */
    LinkTarget getLayout();

    List<String> getTags();
    /** Width and height of the widget's content (a banner keeps its aspect ratio). */
    Widget.Size getContent();

    /** True when the cover scrolls with a parallax focus and shows its overlay and HTML title. */
    boolean isParallaxEnabled();

    /** The HTML title shown over a parallax cover. */
    String getTitleHtml();
}
