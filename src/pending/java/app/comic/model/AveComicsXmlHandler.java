/*
 * Builds a Comic model from a comic XML document as a SAX handler, reading either long attribute
 * names or short ones once the root comic element is the short "c" form. startElement dispatches
 * on element name and its short alias, using boolean section flags (pages, cinematics, scene
 * transitions, localizations, devices) and "current" pointers (device, page, zone, transition,
 * group) so each new object attaches to the parent most recently opened; endElement clears those
 * flags and pointers again. characters gathers the text of text elements and pushes it into the
 * open ArticleElement zone. Comic pages must come before cinematic pages, which copy tint and size
 * from the comic page with the same id, and a device must be open before its pages, scenes and
 * transitions; getComic returns the result once parsing ends.
 */
package app.comic.model;

import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.xml.zave.AFAveArticle;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AveComicsXmlHandler extends DefaultHandler {

	/**
	 * Device type names that map straight to the portrait screen profile when a device element
	 * opens.
	 */
	private final static List<String> PORTRAIT_DEVICES = Arrays.asList(
			"iPhone-V", "J2ME", "Android-V", "iPad-V");

	/**
	 * Device type names that map straight to the landscape screen profile.
	 */
	private final static List<String> LANDSCAPE_DEVICES = Arrays.asList(
			"iPhone-H", "Android-H", "iPad-H", "iPhone4", "iPhone4-H");

	/**
	 * Last article made by a type 711 reader; a later reader of another type relabels it with its
	 * start_scene.
	 */
	private AFAveArticle currentArticle;

	/**
	 * Group made by the open sceneTransition element; break handling reads its targets, and it is
	 * cleared when that element closes.
	 */
	private Group currentSceneTransition;
	/**
	 * Targets string of the last sceneTransition, such as "s1;s2"; it is not cleared on close, and
	 * dissolve splits it into the scenes that fade out and in.
	 */
	private String currentTargets;

	/**
	 * Transition opened by the last transition element; effect, continue and break elements write
	 * into it until it closes.
	 */
	private Transition currentTransition;

	/**
	 * Counts characters() calls; it and lastCharacterCount are reset whenever a call falls outside
	 * a text element and when a text element ends.
	 */
	int characterCount = 0;
	int lastCharacterCount = 0;

	/**
	 * Accumulated text most recently handed to the open zone.
	 */
	String text = "";

	/**
	 * Concatenation of every character chunk received since the current text element opened.
	 */
	String textBuffer = "";

	/**
	 * Section flags, set by startElement and cleared by endElement, that decide which branch an
	 * element such as page or transition falls into.
	 */
	private boolean inPages = false;
	private boolean inCinematics = false;
	private boolean inScenes = false;
	private boolean inSceneTransitions = false;
	private boolean inZone = false;
	private boolean inText = false;
	private boolean inLocalizations = false;
	private boolean inDevices = false;
	/**
	 * True while the last scene element had type "video"; such scenes are never added to the page,
	 * and endElement then skips the type 710 labelling.
	 */
	private boolean skippedVideoScene = false;
	
	@SuppressWarnings("unused")
	private String pendingValue = null;

	/**
	 * Created by the first root or comic element; getComic returns null before either is seen.
	 */
	private Comic comic = null;

	/**
	 * Cinematic made by the open device element; cinematic pages, groups, transitions and articles
	 * are all added to it.
	 */
	private Cinematic currentDevice = null;

	/**
	 * Cinematic page that scenes and shots attach to; cleared when a page closes inside the
	 * cinematics and pages sections.
	 */
	private CinematicPage currentPage = null;

	/**
	 * Thumbnail of the open shot, replaced by its ArticleElement wrapper when a zoneText opens
	 * inside it.
	 */
	private Thumbnail currentZone = null;

	/**
	 * One article per scene that has a zoneText, keyed by scene id; a 711 reader removes the
	 * scenes it covers, and the rest go to the device when types_reader closes.
	 */
	private Dictionary<String, AFAveArticle> articlesByScene = new Hashtable<String, AFAveArticle>();

	@SuppressWarnings("unused")
	private AFAveArticle pendingArticle = null;

	/**
	 * Chosen by the root comic element's name and never set back to false, so every later element
	 * in this handler is read with short attribute names.
	 */
	private boolean shortAttributes = false;

	/**
	 * Text of one element can arrive in several calls, so each chunk inside a text element is
	 * appended to textBuffer and the whole text so far is set on the zone; chunks "Hel" then "lo"
	 * set "Hel" and then "Hello".
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		
		/*
		 * characters() is called sometimes several times to parse a single text.
		 * We must gather all characters until the end tag and put that all together before parsing the text
		 */
		characterCount++;
		
		// Copy of just this chunk, used by the branch that restarts the buffer.
		String tempString = new String(ch, start, length);

		if (inText) {

			// lastCharacterCount is only ever set to 0 and characterCount is at least 1 here, so
			// this appending branch is the one taken.
			if (lastCharacterCount != characterCount) {
				
				text = new String(ch, start, length);
				
				// Appends the chunk so the zone ends up with the full text and not just the last
				// piece.
				textBuffer = textBuffer.concat(text);
				text = textBuffer;
				lastCharacterCount = 0;
				characterCount = 0;
				
			} else { //reset
				
				text = tempString;
				textBuffer = tempString;				
			}

			// Only an ArticleElement zone, made by zoneText, takes text; text inside a plain shot
			// only fills the buffer.
			if (currentZone instanceof ArticleElement)
				((ArticleElement) currentZone).setText(text);
		} else { //reset
			
			// Outside a text element the counters are reset so a later text element starts
			// counting from zero.
			lastCharacterCount = 0;
			characterCount = 0;
		}
	}

	/**
	 * Closing an element clears the flag or pointer its start set; the else-if order matters
	 * because short names such as "s", "ss" and "st" are checked against earlier aliases first.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps")){
			inPages = false;
		} else if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs")){
			inCinematics = false;
		} else if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss")){
			inScenes = false;
		} else if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s")){
			// A scene of type 710 gives its id as the label of the device's last article, but only
			// when that article still has an empty label. A skipped video scene is left out.
			Scene s = skippedVideoScene ? null : currentPage.getLastScene();
			if (	s != null && s.getType() == 710 &&
					!currentDevice.getArticles().isEmpty() && 
					currentDevice.getLastArticle().getLabel().equals(""))
				currentDevice.getLastArticle().setLabel(s.getId());
		} else if (localName.equals("types_reader")) {

			// We put all articleSOLO created for every scene that have a text zone that doesn't bellong to any TextReader.
			Enumeration<String> e = articlesByScene.keys();
			while(e.hasMoreElements()){
				String key = e.nextElement();
				// Scenes not covered by any 711 reader keep their single-scene article, which is
				// added to the device here.
				currentDevice.addArticle(articlesByScene.get(key));
			}
			// A fresh table means the next types_reader section starts with no leftover scene
			// articles.
			articlesByScene = new Hashtable<String, AFAveArticle>();
		} else if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l")){
			inLocalizations = false;
		} else if (localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh")) {
			// With the zone cleared and inZone false, later wait, move, zoom and zoneText elements
			// no longer touch this shot.
			currentZone = null;
			inZone = false;
		} else if (localName.equalsIgnoreCase("text")) {
			// Clearing the buffers here keeps the next text element from starting with this one's
			// text.
			inText = false;
			lastCharacterCount = 0;
			characterCount = 0;
			text = "";
			textBuffer = "";
		} else if (localName.equalsIgnoreCase("sceneTransitions") || localName.equalsIgnoreCase("sts")){
			inSceneTransitions = false;
		} else if (localName.equalsIgnoreCase("sceneTransition") || localName.equalsIgnoreCase("st")){
			currentSceneTransition = null;
		} else if (localName.equalsIgnoreCase("transition") || localName.equalsIgnoreCase("t")){
			// Once the transition is null, continue and break elements are no longer read as scene
			// flow.
			currentTransition = null;
	   } else if (localName.equals("devices")) {
			inDevices = false;
		} else if (inDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d"))) {
			// Only cleared inside devices, so a "d" element elsewhere does not drop the open
			// device.
			currentDevice = null;
		} else if (inCinematics && inPages && (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p"))) {
			currentPage = null;
		} else if (localName.equalsIgnoreCase("aveComicsXML")){
			// Root close copies the collected metadata into the comic info in one step.
			comic.setInfo(comic.getMetadata());
		}
	}

	public Comic getComic() {
		return comic;
	}

	/**
	 * Runs two chains: the first only sets section flags and comic metadata, the second builds
	 * pages, groups, transitions, devices, scenes, shots and articles from the open context.
	 */
	@SuppressWarnings("null")
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		if (localName.equalsIgnoreCase("aveComicsXML")){
			String version = attributes.getValue("version");
			// Only the first root element creates the comic; its version, when present, is also
			// stored under "AVE_version".
			if(comic == null) {
					if(version == null) {
						comic = new Comic("");
					} else {
						comic = new Comic(version);
						comic.putInfo(version, "AVE_version");
					}
			}
		} else if (localName.equalsIgnoreCase("comic") || localName.equalsIgnoreCase("c")) {
			
			// A short comic element switches every later attribute lookup to the short names.
			if(localName.equalsIgnoreCase("c"))
				shortAttributes = true;
			
			// The comic element also creates the comic when no root element came first.
			if(comic == null)
				comic = new Comic("");
			comic.setComicId(attributes.getValue("id"));

			if (!shortAttributes) {
				comic.setTitle(attributes.getValue("title"));
				comic.putInfo(attributes.getValue("id"), "Comic_ID");
				comic.putInfo(attributes.getValue("editor"), "Publisher");
				comic.putInfo(attributes.getValue("title"), "Title");
				comic.putInfo(attributes.getValue("cover"), "Cover");
				comic.putInfo(attributes.getValue("advicedOrientation"),
						"Orientation");
			} else {
				comic.setTitle(attributes.getValue("tt"));
				comic.putInfo(attributes.getValue("id"), "Comic_ID");
				comic.putInfo(attributes.getValue("ed"), "Publisher");
				comic.putInfo(attributes.getValue("tt"), "Title");
				comic.putInfo(attributes.getValue("co"), "Cover");
				comic.putInfo(attributes.getValue("ao"), "Orientation");
			}	
		} else if ((localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps")) && !inLocalizations) {
			inPages = true;
		} else if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs")) {
			inCinematics = true;
		} else if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss")) {
			inScenes = true;
		} else if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l")) {
			inLocalizations = true;
		} else if (localName.equalsIgnoreCase("sceneTransitions") || localName.equalsIgnoreCase("sTs")) {
			inSceneTransitions = true;
		}
		
		// Outside cinematics, a page describes the comic page itself with its pixel size and file.
		if (inPages && !inCinematics && !inLocalizations && (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p"))) {
			// Kept as the width when the long-form width attribute is missing, since
			// Float.parseFloat(null) throws NullPointerException and the catch only logs the
			// element's attributes.
			float pageWidth = 480f;

			if (!shortAttributes) {
				try {
					pageWidth = Float.parseFloat(attributes.getValue("width"));
				} catch (NullPointerException ex) {
					Log.e("parsig page width", "with=\"" + attributes.getValue("width") + "\"" );
					Log.e("parsig page width", "pageId=\"" + attributes.getValue("pageId") + "\"" );
					Log.e("parsig page width", "numbre d'atts=" + attributes.getLength()  );
					Log.e("parsig page width", "<" + localName + " "  );
					for(int i =0; i < attributes.getLength(); i++){
						Log.e("parsig page width", attributes.getQName(i) + " = " + attributes.getValue(i) );
						Log.e("parsig page width", "uri = " + attributes.getURI(i)  );
					}
				}
			} else {
				pageWidth = Float.parseFloat(attributes.getValue("w"));
			}
			
			float pageHeight = !shortAttributes ? 
						Float.parseFloat(attributes.getValue("height")) 
					:
						Float.parseFloat(attributes.getValue("h"));
			PageSize size = new PageSize(pageWidth, pageHeight);
			
			// Short form reads id, n and fn where long form reads pageId, name and fileName.
			ComicPage page = shortAttributes ? 
					new ComicPage(attributes.getValue("id"), attributes.getValue("n"), attributes.getValue("fn"), size)
				:
					new ComicPage(attributes.getValue("pageId"), attributes.getValue("name"), attributes.getValue("fileName"), size);
			
			// Background colour is read by its long name in both forms.
			if (attributes.getValue("backgroundColor") != null)
				page.setTint(attributes.getValue("backgroundColor"));
			
			comic.addPage(page);
		} else if (inPages && inCinematics && (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p"))) {
			CinematicPage cinematicPage = 
					shortAttributes ? new CinematicPage(	attributes.getValue("id"))
								:
									new CinematicPage(	attributes.getValue("pageId"));
			
			ComicPage comicPage = this.comic.getPage(cinematicPage.pageId);
			cinematicPage.setTint(comicPage.getTint());
			cinematicPage.setSize(comicPage.getSize());
			
			currentDevice.addPage(cinematicPage);
			currentPage = cinematicPage;
		} else if (inSceneTransitions && inCinematics && (localName.equalsIgnoreCase("sceneTransition") || localName.equalsIgnoreCase("sT"))) {
			String targets = !shortAttributes ? attributes.getValue("targets") : attributes.getValue("ts");
			
			Group group = new Group(targets);
			// Order is set only when present and not negative, so order="-1" leaves the group's
			// own default.
			boolean hasOrder = !shortAttributes ? 
								(attributes.getValue("order") != null && Integer.parseInt(attributes.getValue("order")) >= 0) 
							: 
								(attributes.getValue("o") != null &&
									Integer.parseInt(attributes.getValue("o")) >= 0);
			
			if (hasOrder)
				group.setOrder(!shortAttributes ? Integer.parseInt(attributes.getValue("order")) : Integer.parseInt(attributes.getValue("o")));
				
			currentDevice.addGroup(group);
			currentSceneTransition = group;
			// Remembered for a later dissolve, which needs the "from;to" targets of this group.
			currentTargets = group.name;
		} else if (inSceneTransitions && inCinematics && (localName.equalsIgnoreCase("transition") || localName.equalsIgnoreCase("t"))) {
			// In short form "t" holds the transition type and "ta" its target.
			String type = !shortAttributes ? attributes.getValue("type") : attributes.getValue("t");
			String target = !shortAttributes ? attributes.getValue("target") : attributes.getValue("ta");

			Transition transition =
					new Transition(target);
			// direction 0 = appear, 1 = disappear
			if (	type.equals("appear") || type.equals("a")) {
				transition.direction = 0;
				currentDevice.addAppearTransition(transition);
			} else {
				transition.direction = 1;
				currentDevice.addDisappearTransition(transition);
			}
			currentTransition = transition;
		} else if (inSceneTransitions && inCinematics && localName.equalsIgnoreCase("dissolve")) {
			currentDevice.getGroup(currentTargets);
			// test if we have 2 targets
			String sceneFrom = "";
			String sceneTo = "";
			// Without a ";" both transitions keep an empty target.
			if (currentTargets.contains(";")) {
				sceneFrom = currentTargets.substring(0, currentTargets
						.indexOf(";"));
				sceneTo = currentTargets.substring(currentTargets
						.indexOf(";") + 1);
			}
			Transition tD = new Transition(sceneFrom);
			Transition tA = new Transition(sceneTo);
			tD.setEffect("fade_out");
			tD.direction = 1;

			tA.setEffect("fade_in");
			tA.direction = 0;

			// Time and easing count only when present and positive; in short form the time
			// attribute is "t".
			Boolean hasTime = !shortAttributes ?
					(attributes.getValue("time") != null && Float.parseFloat(attributes.getValue("time")) > 0) 
			: (attributes.getValue("t") != null && Float.parseFloat(attributes.getValue("t")) > 0);

			Boolean hasEasing = !shortAttributes ?
					(attributes.getValue("easing") != null && Integer.parseInt(attributes.getValue("easing")) > 0) 
			: (attributes.getValue("e") != null && Integer.parseInt(attributes.getValue("e")) > 0);

			if (hasTime) {
				float iTime = !shortAttributes ? Float.parseFloat(attributes.getValue("time")) 
				: Float.parseFloat(attributes.getValue("t"));
				tD.duration = tA.duration = iTime;
			}
			if (hasEasing) {
				int iEasing  = !shortAttributes ? Integer.parseInt(attributes.getValue("easing"))
				: Integer.parseInt(attributes.getValue("e"));
				tD.easing = tA.easing = iEasing;
			}

			currentDevice.addDisappearTransition(tD);
			currentDevice.addAppearTransition(tA);
		} else if (currentTransition != null && currentTransition.direction == 1) {
			// inside a disappear transition only the scene flow is read
			if (localName.equalsIgnoreCase("continue")) {
				currentDevice.findScene(currentTransition.target).flow = "continue";
			} else if (localName.equalsIgnoreCase("continue_same_line")) {
				currentDevice.findScene(currentTransition.target).flow = "continue_same_line";
			} else if (localName.equalsIgnoreCase("break")) {
				Scene s = currentDevice.findScene(currentTransition.target);
				s.flow  = "break";
				// Targets "s3;s7" give the break scene the label "s7"; a single target leaves the
				// label as it was.
				if(currentSceneTransition.getTargets().contains(";")){
					//if it's not just a break on itself
					s.label = currentSceneTransition.getTargets().
								substring( 
									currentSceneTransition.getTargets().indexOf(";") +1 );
				}
			}
		}  else if (inSceneTransitions && inCinematics && (localName.equalsIgnoreCase("appear") || localName.equalsIgnoreCase("ta")) ||
				localName.equalsIgnoreCase("disappear") || localName.equalsIgnoreCase("td") || localName.equalsIgnoreCase("dissapear") ||
				localName.equalsIgnoreCase("fade_in") || localName.equalsIgnoreCase("tfi") ||
				localName.equalsIgnoreCase("fade_out")|| localName.equalsIgnoreCase("tfo") ||
				localName.equalsIgnoreCase("move_from_right") || localName.equalsIgnoreCase("tmfr") ||
				localName.equalsIgnoreCase("move_from_left") || localName.equalsIgnoreCase("tmfl") ||
				localName.equalsIgnoreCase("move_from_top") || localName.equalsIgnoreCase("tmft") ||
				localName.equalsIgnoreCase("move_from_bottom") || localName.equalsIgnoreCase("tfmb") ||
				localName.equalsIgnoreCase("move_to_right") || localName.equalsIgnoreCase("tmtr") ||
				localName.equalsIgnoreCase("move_to_left") || localName.equalsIgnoreCase("tmtl") ||
				localName.equalsIgnoreCase("move_to_top") || localName.equalsIgnoreCase("tmtt") ||
				localName.equalsIgnoreCase("move_to_bottom") || localName.equalsIgnoreCase("tmtb")) {

			if (localName.equalsIgnoreCase("disappear") || localName.equalsIgnoreCase("dissapear") || localName.equalsIgnoreCase("td")) {
				currentTransition.setEffect("disappear");
			} else if (localName.equalsIgnoreCase("appear") || localName.equalsIgnoreCase("ta")) {
				currentTransition.setEffect("appear");
			
			} else if (localName.equalsIgnoreCase("continue")) {
				currentTransition.setEffect("continue");
			} else if (localName.equalsIgnoreCase("break")) {
				currentTransition.setEffect("break");
			
			} else if (localName.equalsIgnoreCase("fade_in") || localName.equalsIgnoreCase("tfi")) {
				currentTransition.setEffect("fade_in");
			} else if (localName.equalsIgnoreCase("fade_out") || localName.equalsIgnoreCase("tfo")) {
				currentTransition.setEffect("fade_out");
			} else if (localName.equalsIgnoreCase("move_from_right") || localName.equalsIgnoreCase("tmfr")) {
				currentTransition.setEffect("move_from_right");
			} else if (localName.equalsIgnoreCase("move_from_left") || localName.equalsIgnoreCase("tmfl")) {
				currentTransition.setEffect("move_from_left");
			} else if (localName.equalsIgnoreCase("move_from_top") || localName.equalsIgnoreCase("tmft")) {
				currentTransition.setEffect("move_from_top");
			} else if (localName.equalsIgnoreCase("move_from_bottom") || localName.equalsIgnoreCase("tfmb")) {
				currentTransition.setEffect("move_from_bottom");
			} else if (localName.equalsIgnoreCase("move_to_right") || localName.equalsIgnoreCase("tmtr")) {
				currentTransition.setEffect("move_to_right");
			} else if (localName.equalsIgnoreCase("move_to_left") || localName.equalsIgnoreCase("tmtl")) {
				currentTransition.setEffect("move_to_left");
			} else if (localName.equalsIgnoreCase("move_to_top") || localName.equalsIgnoreCase("tmtt")) {
				currentTransition.setEffect("move_to_top");
			} else if (localName.equalsIgnoreCase("move_to_bottom") || localName.equalsIgnoreCase("tmtb")) {
				currentTransition.setEffect("move_to_bottom");
			}

			// Time and easing change the open transition only when present and positive.
			Boolean hasTime = !shortAttributes ?
					(attributes.getValue("time") != null && Float.parseFloat(attributes.getValue("time")) > 0) 
			: (attributes.getValue("t") != null && Float.parseFloat(attributes.getValue("t")) > 0);

			Boolean hasEasing = !shortAttributes ?
					(attributes.getValue("easing") != null && Integer.parseInt(attributes.getValue("easing")) > 0) 
			: (attributes.getValue("e") != null && Integer.parseInt(attributes.getValue("e")) > 0);

			if (hasTime) {
				float iTime = !shortAttributes ? Float.parseFloat(attributes.getValue("time")) 
				: Float.parseFloat(attributes.getValue("t"));
				currentTransition.duration = iTime;
			}
			if (hasEasing) {
				int iEasing  = !shortAttributes ? Integer.parseInt(attributes.getValue("easing"))
				: Integer.parseInt(attributes.getValue("e"));
				currentTransition.easing = iEasing;
			}
		} else if (localName.equals("devices")) {
			 inDevices = true;
		} else if (inDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d"))) {
			// Device type, read from "type" or short "t", that picks the screen profile.
			String id = !shortAttributes ?  attributes.getValue("type") : attributes.getValue("t");

			ScreenProfile s ;
			
			// Listed names are checked first, then a "-H" suffix means landscape and "-V"
			// portrait; "Tablet-V" gives portrait, and a name with neither suffix gives landscape.
			if (PORTRAIT_DEVICES.contains(id))
				s = ScreenProfile.getPortrait();
			else if (LANDSCAPE_DEVICES.contains(id))
				s = ScreenProfile.getLandscape();
			else if (id.endsWith("-H")) { // default to landscape for unknow devices:
				s = ScreenProfile.getLandscape();
				Log.e("Unsupported device", "Treating unknow device: "+id+" as landscape...");
			}
			else if (id.endsWith("-V")) { // default to portrait for unknow devices:
				s = ScreenProfile.getPortrait();
				Log.e("Unsupported device", "Treating unknow device: "+id+" as portrait...");
			} else { //default to landscape...
				s = ScreenProfile.getLandscape();
				Log.e("Unsupported device", "Treating unknow device: "+id+" as landscape...");
			}

			// The cinematic is stored under the profile's label, and later cinematic elements
			// attach to it through currentDevice.
			Cinematic d = new Cinematic(comic.comicId, s);
			comic.addCinematic(d,s.getLabel());
			currentDevice = d;
		} else if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s")) {

			// Video scenes are recognised by the long "type" attribute in both forms and are not
			// built.
			if(attributes.getValue("type") != null && attributes.getValue("type").equals("video") ){
				skippedVideoScene = true;
			} else {
				skippedVideoScene = false;

				Scene scene = new Scene(attributes.getValue("id"));

				// Scene size is the relative size times the page size; short form truncates the
				// width, so w=0.3333 on a 1000 wide page gives 333, while height stays fractional.
				scene.setWidth(!shortAttributes ? 
						Float.parseFloat(attributes.getValue("width")) * currentPage.width :
							(int)(Float.parseFloat(attributes.getValue("w")) * currentPage.width));

				scene.setHeight(!shortAttributes ? 
						Float.parseFloat(attributes.getValue("height")) * currentPage.height :
							Float.parseFloat(attributes.getValue("h")) * currentPage.height);

				String widthFile = attributes.getValue("widthFile");
				String heightFile = attributes.getValue("heightFile");
				// Any fractional part is dropped, so widthFile "640.0" gives 640.
				if (widthFile != null) {
					if (widthFile.contains("."))
						scene.setWidthFile(Integer.parseInt(widthFile.substring(0, widthFile.indexOf("."))));
					else
						scene.setWidthFile(Integer.parseInt(widthFile));
				}
				if (heightFile != null) {
					if (heightFile.contains("."))
						scene.setHeightFile(Integer.parseInt(heightFile.substring(0, heightFile.indexOf("."))));
					else
						scene.setHeightFile(Integer.parseInt(heightFile));
				}

				// Bounds stay in the relative units of the attributes: x=0.1 with width 0.5 gives
				// a right edge of 0.6.
				float x = Float.parseFloat(attributes.getValue("x"));
				float y = Float.parseFloat(attributes.getValue("y"));
				float xx = x + (!shortAttributes ? Float.parseFloat(attributes.getValue("width")) :Float.parseFloat(attributes.getValue("w")));
				float yy = y + (!shortAttributes ? Float.parseFloat(attributes.getValue("height")) :Float.parseFloat(attributes.getValue("h")));
				scene.setBounds(new RectF(x, y, xx, yy));

				if(!shortAttributes)
					scene.setFileName(attributes.getValue("fileName"));
				else 
					scene.setFileName(attributes.getValue("fn"));

				// An explicit colour is used only when backgroundColorActive is present and not
				// "false"; otherwise the scene takes the page tint.
				if (attributes.getValue("backgroundColorActive") != null && !attributes.getValue("backgroundColorActive").equals("false")) {
					if (attributes.getValue("backgroundColor") != null)
						scene.setBackgroundColor("#" + attributes.getValue("backgroundColor"));
				} else
					scene.setBackgroundTint(currentPage.getTint());

				if (currentPage == null) {
					Log.d("parser", "currentcinematicPAge =null!!");
				}

				currentPage.addScene(scene);
			} 
		} else if (localName.equalsIgnoreCase("shot")|| localName.equalsIgnoreCase("sh")) {
			// A shot becomes a zone on the page's last scene, with bounds built the same way as a
			// scene's.
			Thumbnail zone = new Thumbnail();
			float x = Float.parseFloat(attributes.getValue("x"));
			float y = Float.parseFloat(attributes.getValue("y"));
			float xx = x
			+ ( !shortAttributes ? Float.parseFloat(attributes.getValue("width")) : Float.parseFloat(attributes.getValue("w")) );
			float yy = y
			+ ( !shortAttributes ? Float.parseFloat(attributes.getValue("height")) : Float.parseFloat(attributes.getValue("h")) );

			zone.setBounds(new RectF(x, y, xx, yy));

			// Alignment counts only when present and positive; otherwise 105 is used.
			Boolean hasAlign = !shortAttributes ? 
					(attributes.getValue("align") != null && Integer.parseInt(attributes.getValue("align")) > 0)
					: (attributes.getValue("a") != null && Integer.parseInt(attributes.getValue("a")) > 0);


			if (hasAlign){
				zone.setAlign(!shortAttributes ? Integer.parseInt(attributes.getValue("align")) : Integer.parseInt(attributes.getValue("a")));
			}
			else{
				// default alignment
				zone.setAlign(105);
			}

			currentPage.getLastScene().addZone(zone);
			currentZone = zone;
			inZone = true;
		} else if (localName.equalsIgnoreCase("zoneText")) {
			if (inZone) {
				ArticleElement zArticle = new ArticleElement(currentZone, attributes.getValue("backgroundColor"));
				currentZone = zArticle;

				Scene lScene = this.currentPage.getLastScene();
				lScene.setThumbnail(zArticle);
				lScene.hasZone = true;
				AFAveArticle dArticle = new AFAveArticle(lScene);//Create an article for every scene with text
				dArticle.setLabel(lScene.label);
				articlesByScene.put(lScene.getId(), dArticle);
			}
		} else if (localName.equalsIgnoreCase("text")) {
			inText = true;
		} else if (localName.equalsIgnoreCase("wait") || localName.equalsIgnoreCase("tw")) {
			Boolean hasTime = !shortAttributes ?
					(attributes.getValue("time") != null && Float.parseFloat(attributes.getValue("time")) > 0)
					: (attributes.getValue("t") != null && Float.parseFloat(attributes.getValue("t")) > 0);

			// Wait only sets a time on a zone inside an open shot and only for a positive value.
			if (inZone && hasTime) {
				float iTime = !shortAttributes ? 
						Float.parseFloat(attributes.getValue("time"))
						: Float.parseFloat(attributes.getValue("t"));

				currentZone.waitTime = iTime;
			}
		} else if (localName.equalsIgnoreCase("parallel") || localName.equalsIgnoreCase("tp")) {
			if (inZone) {
				// 230: parallel state, later turned into a zoom (234) or move (235) state
				currentZone.state = 230;
			}
		} else if (localName.equalsIgnoreCase("move") || localName.equalsIgnoreCase("tm")) {
			boolean hasTime = !shortAttributes ?
					(attributes.getValue("time") != null && Float.parseFloat(attributes.getValue("time")) > 0)
					: (attributes.getValue("t") != null && Float.parseFloat(attributes.getValue("t")) > 0);

			boolean hasEasing = !shortAttributes ?
					(attributes.getValue("easing") != null && Integer.parseInt(attributes.getValue("easing")) > 0)
					: (attributes.getValue("e") != null && Integer.parseInt(attributes.getValue("e")) > 0);
				
			if (inZone){
				// A zone moves from 230 to 235 only if parallel came first; otherwise its state is
				// left as it was.
				if (currentZone.state == 230){
					currentZone.state = 235;
				}
				
				if (hasTime) {
					float iTime = !shortAttributes ? 
							Float.parseFloat(attributes.getValue("time"))
							: Float.parseFloat(attributes.getValue("t"));

					// Move time and easing are stored only when positive, as with zoom below.
					currentZone.moveTime = iTime;
				}
				if (hasEasing) {
					int iEasing = !shortAttributes ? 
							Integer.parseInt(attributes.getValue("easing"))
							: Integer.parseInt(attributes.getValue("e"));

					currentZone.moveEasing = iEasing;
				}
			}
		} else if (localName.equalsIgnoreCase("zoom") || localName.equalsIgnoreCase("tz")) {
			boolean hasTime = !shortAttributes ?
					(attributes.getValue("time") != null && Float.parseFloat(attributes.getValue("time")) > 0)
					: (attributes.getValue("t") != null && Float.parseFloat(attributes.getValue("t")) > 0);

			boolean hasEasing = !shortAttributes ?
					(attributes.getValue("easing") != null && Integer.parseInt(attributes.getValue("easing")) > 0)
					: (attributes.getValue("e") != null && Integer.parseInt(attributes.getValue("e")) > 0);

			if (inZone){
				// As with move, only a parallel zone switches state, here to 234.
				if (currentZone.state == 230){
					currentZone.state = 234;

				}
				if (hasTime) {
					float iTime = !shortAttributes ? 
							Float.parseFloat(attributes.getValue("time"))
							: Float.parseFloat(attributes.getValue("t"));

					currentZone.zoomTime = iTime;
				}
				if (hasEasing) {
					int iEasing  = !shortAttributes ? 
							Integer.parseInt(attributes.getValue("easing"))
							: Integer.parseInt(attributes.getValue("e"));

					currentZone.zoomEasing = iEasing;
				}
			}
		}
		else if (localName.equalsIgnoreCase("types_reader")) {
			// handled in endElement
		}
		else if (localName.equalsIgnoreCase("reader") || localName.equalsIgnoreCase("content")) {
			// Both reader and content elements must carry a numeric type attribute.
			int t = Integer.parseInt(attributes.getValue("type"));
			// type 711 groups the scenes from start_scene to end_scene into articles
			if(t == 711){
				Vector<Scene> v = new Vector<Scene>();
				// positions holds the scene index in [0] and the page index in [1] of start_scene
				// in the current device.
				int[] positions = currentDevice.getScenePosition(
						attributes.getValue("start_scene"));
				Scene sc = null;
				CinematicPage p; 

				boolean stop = false;
				// Walks scenes in page order from start_scene until end_scene or the last scene of
				// the last page, marking each 711 and dropping its one-scene article.
				while( (sc == null || !sc.getId().equals(attributes.getValue("end_scene"))) &&
						!stop) {

					p = currentDevice.getPage(positions[1]);
					sc = p.scenes.get(positions[0]);
					sc.setType(
							Integer.parseInt(
									attributes.getValue("type") ));
					if(articlesByScene.get(sc.getId())!=null)
						articlesByScene.remove(sc.getId());
					v.add(sc);
					// A break scene or end_scene closes an article; scenes s1, s2 (break), s3 with
					// end s3 give articles [s1, s2] and [s3].
					if(Integer.parseInt(attributes.getValue("type")) == 711 &&
							(sc.flow.equals("break") || 
									sc.getId().equals(attributes.getValue("end_scene")))
							){//we have our reader

						if(Integer.parseInt(attributes.getValue("type")) == 711){

							// The scenes are copied because v is cleared right after for the next
							// article.
							AFAveArticle tR = new AFAveArticle(new Vector<Scene>(v));
							tR.setLabel(sc.label);
							currentArticle = tR;
							currentDevice.addArticle(tR);
						}

						v.clear();
					}

					// Moves to the next scene, then to the first scene of the next page, and stops
					// after the last page.
					if(positions[0]<p.getSceneCount()-1)
						positions[0]++;
					else if(positions[1]< currentDevice.getPageCount() - 1) {
						positions[0] = 0;
						positions[1]++;
					} else {
						stop = true;
					}
				}

			} else { 
				// A reader of another type relabels the last 711 article with its start_scene.
				if(currentArticle != null)
					currentArticle.setLabel(attributes.getValue("start_scene"));
			}
		}

	}
}
