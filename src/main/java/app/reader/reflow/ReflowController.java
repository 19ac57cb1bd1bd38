package app.reader.reflow;

import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.reflow.ReflowWebViewActivity;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.JsonUtils;

import app.layout4.AbstractNavigator;
import app.reader.touch.TouchCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Links touched scenes to reflow articles and opens the reflow reader.
 */
public class ReflowController implements TouchCallback {

    /**
     * Article id mapped to a plain-text title, filled from the reflow file's sections and
     * articles.
     */
    private HashMap<String, String> titles;
    private String enginePath;
    private int engineType;
    private List<DocumentInfo> contents;
    private ReaderView engine;
    private List<DocumentInfo> reflowContents;
    private DocumentInfo reflowContent;
    private LayoutContainer layoutContainer;
    private boolean layoutPending;
    private ReadingMotion currentScene;
    private INavigationManager navigationManager;
    private Constants.Point2 touchPoint;
    private AVEDocument document;
    private String issueFilePath;
    private String documentFolder;
    private String templateFolderPath;
    private HighlightAnimator layoutHelper;
    private String sceneId;
    private String targetId;
    private ReflowUiController uiController;
    private String customShare;

    public ReflowController(ReaderView engine, List<DocumentInfo> contents, AVEDocument document,
                            ReflowUiController uiController, String customShare) {
        this.engine = engine;
        this.contents = contents;
        this.document = document;
        documentFolder = document.getBasePath();
        layoutHelper = new HighlightAnimator();
        this.uiController = uiController;
        // Order matters: the path setters and engineType read reflowContents, and
        // findActiveContent reads contents.
        reflowContents = findReflowContents();
        reflowContent = findActiveContent();
        this.customShare = customShare;
        setIssueFilePath();
        setTemplateFolderPath();
        setEnginePath();
        if (reflowContents.size() > 0) {
            // engineType is taken from the page count of the first reflow content and stays 0 when
            // there is none.
            engineType = reflowContents.get(0).getPageCount();
        }

        if (reflowContents.size() > 0 && reflowContent != null) {
            // navigationManager stays null without reflow contents or a locked content, so
            // getNavigator returns null.
            navigationManager = this.engine.getNavigationManager();
        }

        titles = new HashMap<String, String>();

        loadTitles(issueFilePath);
    }

    private void updateTargetIds() {
        if (navigationManager != null
                && navigationManager.getPendingTransition() != null
                && navigationManager.getPendingTransition().getPage() != null) {
            /* Take the scene of the first zone of the pending transition. */
            List<ReadingZone> zones =
                    navigationManager.getPendingTransition().getPage().getZones();

            if (zones != null && zones.size() > 0) {
                // When there are no zones, sceneId keeps its previous value and targetId is
                // resolved from that.
                sceneId = zones.get(0).getSceneId();
            }

            targetId = resolveTargetId(sceneId);

            if (targetId != null && Debug.LOGENABLED) {
                Log.e("ReflowController", targetId);
            }
        }
    }

    private List<DocumentInfo> findReflowContents() {
        List<DocumentInfo> contents = new ArrayList<DocumentInfo>();

        for (DocumentInfo docInfo : this.contents) {
            String title = docInfo.getTitle();

            if (title != null
                    && Constants.ReaderType.hasName(title, Constants.ReaderType.ReaderTypeReflowHTML)) {
                contents.add(docInfo);
            }
        }

        return contents;
    }

    /* Load the article titles from the reflow file. */
    private void loadTitles(String filepath) {
        // A null path skips loading, so titles stays empty. The file must have "sections", each
        // with "articles", each with "texts", or a NullPointerException follows.
        if (filepath != null) {
            Map<String, Object> reflowMap = JsonUtils.createMapFromJsonFile(filepath);

            ArrayList<HashMap<String, Object>> sections =
                    (ArrayList<HashMap<String, Object>>) reflowMap.get("sections");

            ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String, Object>>();

            for (HashMap<String, Object> section : sections) {
                articles.addAll((Collection<HashMap<String, Object>>) section.get("articles"));
            }

            for (HashMap<String, Object> land : articles) {
                String id = (String) land.get("id");
                HashMap<String, Object> texts = (HashMap<String, Object>) land.get("texts");
                String title = (String) texts.get("title");

                if (title == null) {
                    title = "";
                }

                // Titles may contain HTML; this strips it to plain text, and a missing title
                // becomes "".
                title = Html.fromHtml(title).toString();

                titles.put(id, title);
            }
        }
    }

    /* Calculate everything. */
    private void prepareLayout(LayoutContainer container, ReadingMotion scene,
                               Constants.Point2 center2) {
        layoutHelper.setContainer(container);
        layoutHelper.setHighlightPoint(center2);
        layoutHelper.highlight(container, scene);
    }


    /**
     * Position the text controller according to the zone rects.
     * @param container        the layoutcontainer of the zone
     * @param center2          the touched point
     * @param list             the zone rects
     */
    private void applyRects(LayoutContainer container, Constants.Point2 center2, List<Constants.Rect> list) {
        uiController.getTextController().positionForContainer(container, list);
        uiController.getTextController().updatePosition();
    }

    /* Construct the engine folder path. */
    private void setEnginePath() {
        if (reflowContents.size() > 0) {
            String category = reflowContents.get(0).getCategory();
            if (category != null) {
                enginePath = documentFolder + "/" + category;
            }
        }
    }


    /* Construct the reflow file path. */
    private void setIssueFilePath() {
        if (reflowContents.size() > 0) {
            String version = reflowContents.get(0).getVersion();
            if (version != null) {
                issueFilePath = documentFolder + "/" + version;
            }
        }
    }

    /* Construct the template folder path. */
    private void setTemplateFolderPath() {
        if (reflowContents.size() > 0) {
            String copyright = reflowContents.get(0).getCopyright();
            if (copyright != null) {
                templateFolderPath = documentFolder + "/" + copyright;
            }
        }
    }

    /**
     * Update information of gesture
     * @param layoutContainer the container that was touched
     * @param scene the browsed scene
     * @param center2 the point where the action was performed
     * @param gestureType the type of actions
     *
     */
    @Override
    public void onTouch(LayoutContainer layoutContainer, ReadingMotion scene, Constants.Point2 center2, ITouchEventWell.GestureType gestureType) {
        /* Reflow contents must exist and the document must be in reflow mode. */
        layoutPending = hasReflowContents() && isReflowLayout();
        /* Coords system. */
        this.layoutContainer = layoutContainer;
        /* Centering target. */
        this.touchPoint = center2;
        /* Bounds in coord system. */
        this.currentScene = scene;

        prepareLayout(layoutContainer, scene, center2);

        List<Constants.Rect> rects = layoutHelper.getRelativeRects();

        // Double taps still update state and the highlight, but do not move the text popup.
        if (gestureType != ITouchEventWell.GestureType.DoubleTap) {

            if (isLayoutPending()) {
                applyRects(this.layoutContainer, touchPoint, rects);
            }
        }
    }

    // Getters.

    /** Get the title of the current reflow article. */
    public String getCurrentTitle() {
        // This assumes currentScene is set and has at least one zone.
        ReadingZone zone = currentScene.getZones().get(0);
        String id = resolveTargetId(zone.getSceneId());

        return getTitles().get(id);
    }

    /**
     * Retrieve the active reflow content.
     *
     * @return the first locked content, or null
     */
    public DocumentInfo findActiveContent() {
        // Returns the first content with isLocked true, so the order of contents decides which one
        // is chosen.
        int size = contents.size();
        DocumentInfo content = null;

        for (int i = 0; i < size && content == null; i++) {
            DocumentInfo docinfo = contents.get(i);

            if (docinfo.isLocked()) {
                content = docinfo;
            }
        }

        return content;
    }

    /**
     * Links are looked up in reflowContent, keyed by the author of the first reflow-typed content.
     * The first non-empty list for a key equal to sceneId gives its first value. This returns null
     * when nothing matches.
     */
    public String resolveTargetId(String sceneId) {
        String targetId = null;

        DocumentInfo debugContent = null;

        for (Iterator<DocumentInfo> iterator = contents.iterator(); iterator.hasNext()
                && debugContent == null;) {
            DocumentInfo docinfo = iterator.next();

            String title = docinfo.getTitle();
            if (title != null
                    && Constants.ReaderType.hasName(title, Constants.ReaderType.ReaderTypeReflowHTML)) {
                debugContent = docinfo;
            }
        }

        // reflowContent may be null here when no content is locked.
        if (debugContent != null && reflowContent != null) {
            Map<ReaderLocation, List<ReaderLocation>> debugLinks =
                    reflowContent.getLocationLinksFor(debugContent.getAuthor());

            if (debugLinks != null) {
                for (Map.Entry<ReaderLocation, List<ReaderLocation>> entry : debugLinks.entrySet()) {
                    if (entry.getKey().getLocationValue().equals(sceneId)) {
                        if (!entry.getValue().isEmpty()) {
                            targetId = entry.getValue().get(0).getLocationValue();
                            break;
                        }
                    }
                }
            }
        }

        return targetId;
    }


    /**
     * Retrieve the id linked to the given id by the first reflow content.
     *
     * @param id the id to look up
     * @return the linked id, or null
     */
    public String findMatchingId(String id) {
        String targetId = null;

        // This throws when there are no reflow contents or reflowContent is null.
        Map<ReaderLocation, List<ReaderLocation>> debugLinks =
                findReflowContents().get(0).getLocationLinksFor(reflowContent.getAuthor());

        if (debugLinks != null) {
            for (Map.Entry<ReaderLocation, List<ReaderLocation>> entry : debugLinks.entrySet()) {
                if (entry.getKey().getLocationValue().equals(id)) {
                    if (!entry.getValue().isEmpty()) {
                        targetId = entry.getValue().get(0).getLocationValue();

                        break;
                    }
                }
            }
        }

        return targetId;
    }

    /**
     * Can trigger a navigation to an article inside a reflow.
     *
     * @return true if the navigator is running and the current scene has a target
     */
    public boolean canNavigate() {
        boolean can = false;

        updateTargetIds();

        String targetId = null;
        // Only AbstractNavigator instances are used; any other navigator leaves the variable null.
        INavigator navigator = (getNavigator())
                instanceof AbstractNavigator ? getNavigator() : null;
        String sceneId = null;

        if (getNavigator() != null && navigator != null
                && navigator.getCurrentLocation().getZones().get(0).getSceneId() != null) {
            sceneId = navigator.getCurrentLocation().getZones().get(0).getSceneId();
            targetId = resolveTargetId(sceneId);
        }

        // A navigator that is not an AbstractNavigator leaves navigator null, so this returns false.
        if (navigator != null && navigator.isRunning() && targetId != null) {
            can = true;
        }

        return can;
    }

    /**
     * Start the reflow activity for the current article.
     */
    public void openReflowActivity() {
        // This refreshes sceneId and targetId from the pending transition before they are put into
        // the intent.
        updateTargetIds();

        Intent intent = new Intent(engine.getContext(), ReflowWebViewActivity.class);
        intent.putExtra("ExtraTargetId", targetId);
        intent.putExtra("ExtraSceneId", sceneId);
        intent.putExtra("ExtraIssueFilePath", issueFilePath);
        intent.putExtra("ExtraIssueFolderPath", documentFolder);
        intent.putExtra("ExtraTemplateFolderPath", templateFolderPath);
        intent.putExtra("EnginePath", enginePath);
        intent.putExtra("EngineType", engineType);
        intent.putExtra("ExtraCustomShare", customShare);

        ((ReaderActivity) engine.getContext()).startActivityForResult(intent,
                7000);
    }

    public INavigator getNavigator() {
        return navigationManager != null ? navigationManager.getNavigator() : null;
    }

    public HighlightAnimator getLayoutHelper() {
        return layoutHelper;
    }

    public HashMap<String, String> getTitles() {
        return titles;
    }

    public boolean hasReflowContents() {
        return reflowContents.size() > 0;
    }

    public boolean isLayoutPending() {
        return layoutPending;
    }

    /**
     * Check to see if the current document is set to be read in reflow mode.
     *
     * @return true if the document uses reflow mode
     */
    public boolean isReflowLayout() {
        boolean layout = false;

        // Reflow mode means the reading mode equals ReflowSettings.defaultVersion.
        if (document.getReflowSettings().getReadingMode() == ReflowSettings.defaultVersion) {
            layout = true;
        }

        return layout;
    }

    /* Set the current scene. */
    public void setCurrentScene(ReadingMotion currentScene) {
        this.currentScene = currentScene;
    }
}
