/*
 * Chooses the layout element parser for an XML tag name and creates it by reflection. A static
 * table filled once at class load maps tag names to parser classes; createParser looks a name up
 * and calls that class's public constructor taking the document. A known tag whose parser cannot
 * be built yields null, while an unknown tag yields an UnknowLEParser, so callers can tell the two
 * apart.
 */
package app.layout3;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEActionConsentratorParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEActionFrameParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEAnimatedImageParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEColorPickerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEDragNDropParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEDrawParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEElementQuizzParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEFrameParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEHideAndSeekParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEImageCollectionParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEImageComparatorParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEImageParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEKaraokeParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEMapParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEMazePhysicsParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEMotionComposerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEMultipleDragDropParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEPDFAudioParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEPDFParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEPageActionsParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEPhysicsLightParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEQuizzParser;
import com.ralvavan.dp.reader.parser.layoutelements.LESliceParser;
import com.ralvavan.dp.reader.parser.layoutelements.LESoundParser;
import com.ralvavan.dp.reader.parser.layoutelements.LECyviRixParser;
import com.ralvavan.dp.reader.parser.layoutelements.LESubLayoutParser;
import com.ralvavan.dp.reader.parser.layoutelements.LETextParser;
import com.ralvavan.dp.reader.parser.layoutelements.LETextResizableParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEToggleButtonParser;
import com.ralvavan.dp.reader.parser.layoutelements.LETriggerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEVideoParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEWebViewParser;
import com.ralvavan.dp.reader.parser.layoutelements.UnknowLEParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEDefinitionParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEMenuParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEScrollParser;

import java.util.HashMap;
import java.util.Map;

public class LayoutParserFactory {
    /**
     * Keys are tag names, compared case-sensitively; each class must have a public constructor
     * taking only an AVEDocument, because getConstructor finds only public constructors.
     */
    private static Map<String, Class<?>> parserClasses = new HashMap<String, Class<?>>();
    
    static {
        parserClasses.put("frame", LEFrameParser.class);
        parserClasses.put("image", LEImageParser.class);
        parserClasses.put("imageCollection", LEImageCollectionParser.class);
        parserClasses.put("pdf", LEPDFParser.class);
        parserClasses.put("actions", LEActionFrameParser.class);
        parserClasses.put("richText", LETextParser.class);
        // Two tag names share one parser class, so both produce the same kind of parser.
        parserClasses.put("label", LETextParser.class);
        parserClasses.put("webView", LEWebViewParser.class);
        parserClasses.put("textResizable", LETextResizableParser.class);
        parserClasses.put("video", LEVideoParser.class);
        parserClasses.put("audio", LESoundParser.class);
        parserClasses.put("animatedImage", LEAnimatedImageParser.class);
        parserClasses.put("subLayout", LESubLayoutParser.class);
        parserClasses.put("motionComposer", LEMotionComposerParser.class);
        parserClasses.put("physicsLight", LEPhysicsLightParser.class);
        parserClasses.put("simpleMaze2", LEDragNDropParser.class);
        parserClasses.put("mazePhysics", LEMazePhysicsParser.class);
        parserClasses.put("actionConcentrator", LEActionConsentratorParser.class);
        parserClasses.put("multiTrigger", LETriggerParser.class);
        parserClasses.put("draw", LEDrawParser.class);
        parserClasses.put("colorPicker", LEColorPickerParser.class);
        parserClasses.put("pageActions", LEPageActionsParser.class);
        parserClasses.put("marker", LEMarkerParser.class);
        parserClasses.put("toggleButton", LEToggleButtonParser.class);
        parserClasses.put("map", LEMapParser.class);
        parserClasses.put("imageComparator", LEImageComparatorParser.class);
        parserClasses.put("karaoke", LEKaraokeParser.class);
        parserClasses.put("pdfAudio", LEPDFAudioParser.class);
        parserClasses.put("elementQuizz", LEElementQuizzParser.class);
        parserClasses.put("quizz", LEQuizzParser.class);
        parserClasses.put("slice", LESliceParser.class);
        parserClasses.put("hideAndSeek", LEHideAndSeekParser.class);
        parserClasses.put("cyviRix", LECyviRixParser.class);
        parserClasses.put("multipleDragDrop", LEMultipleDragDropParser.class);
        parserClasses.put("menubayard", LEMenuParser.class);
        parserClasses.put("scroll", LEScrollParser.class);
        parserClasses.put("definition", LEDefinitionParser.class);
    }

    @SuppressWarnings("unchecked")
    public static LayoutElementParser<? extends LayoutElementDescription> createParser(AVEDocument doc, String elementId) {
        // An unregistered name, or a null one since HashMap.get accepts null, gives a null class
        // and falls through to the fallback parser.
        Class<LayoutElementParser<? extends LayoutElementDescription>> parserClass = (Class<LayoutElementParser<? extends LayoutElementDescription>>) parserClasses.get(elementId);
        if (parserClass != null) {
            try {
                // Each call returns a new parser instance, so parsers are never shared between
                // elements.
                return parserClass.getConstructor(AVEDocument.class).newInstance(doc);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("LEParserFactory", "Can't create element for node : " + elementId);
                return null;
            }
        }
        // Unknown tags still get a parser, so parsing of the rest of the layout can go on.
        UnknowLEParser parser = new UnknowLEParser(doc);
        Log.w("LEParserFactory", "Can't recognise LE tag " + elementId + " defaulting to UnknowLEParser.");
        return parser;
    }
}
