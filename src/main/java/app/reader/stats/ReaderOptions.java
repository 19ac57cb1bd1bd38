package app.reader.stats;

import android.os.Bundle;

import com.ralvavan.dp.reader.model.Credentials;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.layoutelements.quizz.LrsSettings;

/**
 * This class manage the options for the reader
 *
 */
public class ReaderOptions {

    /**
     * Lazily created shared instance; creation is not synchronized.
     */
    private static ReaderOptions instance = null;

    private AnnotationsSettings annotationModel;
    private LrsSettings quizzModel = new LrsSettings();
    private Credentials userData;
    private IssueData issueData;


    /**
     * These field values are the defaults in effect before readFromBundle runs.
     */
    private boolean logEnabled = false;
    private String logFile = null;
    private boolean subLayoutScrollBarEnabled = false;
    private boolean subLayoutScrollBarAlwaysVisible = false;
    private boolean richTextScrollBarAlwaysVisible = false;
    private boolean userScalable = true;
    private boolean oldZoomMax = false;
    private boolean displayLoadingErrors = true;
    private boolean reflowEnabled = true;
    private boolean displayGlassPan = true;
    private String gui = null;
    private int help = -1;
    private int loading = -1;
    private boolean fitInBestLayout = true;

    private boolean fullscreenReaderLocked = false;
    private boolean deactivateReaderTransition = false;

    private boolean pdfAnnotationEnabled = true;

    public ReaderOptions() {
        super();
    }

    /**
     * Get the shared instance of the reader options
     *
     * @return The shared instance
     */
    public static ReaderOptions getInstance() {
        if (ReaderOptions.instance == null) {
            ReaderOptions.instance = new ReaderOptions();
        }
        return ReaderOptions.instance;
    }

    /**
     * Read options from the given bundle
     *
     * @param bundle The bundle that contains options
     */
    public void readFromBundle(Bundle bundle) {
        this.logEnabled = bundle.getBoolean("ExtraOptionLogEnable", false);
        this.logFile = bundle.getString("ExtraOptionLogFile");
        this.subLayoutScrollBarEnabled = bundle.getBoolean("ExtraOptionSubLayoutScrollBarEnable",
                false);
        this.subLayoutScrollBarAlwaysVisible = bundle.getBoolean("ExtraOptionSubLayoutScrollBarAlwaysVisible",
                false);
        this.richTextScrollBarAlwaysVisible = bundle.getBoolean("ExtraOptionRichTextScrollBarAlwaysVisible",
                false);
        this.userScalable = bundle.getBoolean("ExtraOptionUserScalable", true);
        this.oldZoomMax = bundle.getBoolean("ExtraOptionOldZoomMax", false);
        this.displayLoadingErrors = bundle.getBoolean("ExtraOptionDisplayloadingErrors", true);
        // The bundle fallback is false although the field starts as true, so reading any bundle
        // without this key turns reflow off.
        this.setReflowEnabled(bundle.getBoolean("ExtraOptionReflowOuestFrance", false));
        this.gui = bundle.getString("ExtraOptionGui");

        // Minus one is the default when the bundle has no help entry, and likewise for loading.
        this.help = bundle.getInt("ExtraOptionHelp", -1);
        this.loading = bundle.getInt("ExtraOptionLoading", -1);
        this.displayGlassPan = bundle.getBoolean("ExtraOptionDisplayGlassPan", true);

        this.fitInBestLayout = bundle.getBoolean("ExtraOptionFitInBestLayout", true);

        this.fullscreenReaderLocked = bundle.getBoolean("ExtraOptionFullscreenReaderLocked", false);

        this.deactivateReaderTransition = bundle.getBoolean("ExtraOptionDeactivateReaderTransition", false);

        //-- ANNOTATIONS
        this.quizzModel = (LrsSettings) bundle.getSerializable("ExtraQuizzConnectionModel");
        // These entries are cast directly, so a value of another type throws ClassCastException; a
        // missing entry leaves the field null.
        this.annotationModel = (AnnotationsSettings) bundle.getSerializable("ExtraAnnotationConnectionModel");
        this.userData = (Credentials) bundle.getSerializable("ExtraUserData");
        this.issueData = (IssueData)bundle.getSerializable("ExtraIssueData");

        // PDF Annotation
        this.pdfAnnotationEnabled = bundle.getBoolean("PdfAnnotationEnable",false);

        // The quiz model is never left null after a bundle is read; the annotation, user and issue
        // data may still be null.
        if (this.quizzModel == null) {
            this.quizzModel = new LrsSettings();
        }
    }

    public boolean isDisplayGlassPan() {
        return displayGlassPan;
    }

    /**
     * Tell if loading errors should be displayed to user or not.
     *
     * @return true to display loading errors, false else
     */
    public boolean isDisplayLoadingErrors() {
        return displayLoadingErrors;
    }


    /**
     * Null until a bundle supplies it.
     */
    public AnnotationsSettings getAnnotationModel() {
        return this.annotationModel;
    }

    public String getGui() {
        return gui;
    }

    public int getHelp() {
        return help;
    }

    public IssueData getIssueData() {
        return issueData;
    }

    public void setIssueData(IssueData issueData) {
        this.issueData = issueData;
    }

    public int getLoading() {
        return loading;
    }

    public LrsSettings getQuizzModel() {
        return this.quizzModel;
    }

    public Credentials getUserData() {
        return userData;
    }

    /**
     * Tell if the reader must be userScalable or not.
     *
     * @return true to user scalable, false else
     */
    public boolean isUserScalable() {
        return this.userScalable;
    }

    public boolean isPdfAnnotationEnabled() {
        return pdfAnnotationEnabled;
    }


    public boolean isFitInBestLayout() {
        return fitInBestLayout;
    }

    public boolean isFullscreenReaderLocked() {
        return fullscreenReaderLocked;
    }

    public boolean isOldZoomMax() {
        return this.oldZoomMax;
    }

    /**
     * Retrieve if sub-layout scroll bar should be always visible.
     *
     * @return true if sub-layout scroll bars should always be visible, false else
     */
    public boolean isSubLayoutScrollBarAlwaysVisible() {
        return this.subLayoutScrollBarAlwaysVisible;
    }

    /**
     * Retrieve if sub-layout scroll bar is enable or not.
     *
     * @return true if sub-layout scroll bars should be enable, false else
     */
    public boolean isSubLayoutScrollBarEnabled() {
        return this.subLayoutScrollBarEnabled;
    }

    /**
     * Tell if the reader transition should be deactivated or not.
     *
     * @return true to deactivate, false else
     */
    public boolean isDeactivateReaderTransition() {
        return deactivateReaderTransition;
    }

    public void setReflowEnabled(boolean reflowEnabled) {
        this.reflowEnabled = reflowEnabled;
    }

}
