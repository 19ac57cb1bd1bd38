/*
 * Base activity for session startup: it builds the kiosk initializer, wires the download service
 * to the reader and to question dialogs, and runs the follow-up work once startup ends. The same
 * follow-up runs whether startup is reported as failed or a connection error arrives. That
 * follow-up sets the static flag returned by both isInitialized and shouldSkipLayout. Subclasses
 * supply how the reader opens and what happens once initialized.
 */
package app.reader2;

import android.app.Activity;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

import app.issue.IssueState;
import app.issue.presenter.IssuePresenter;
import app.kiosk4.AppInitializer;
import app.kiosk4.CyneZaActivity;
import app.kiosk5.KioskInitializer;
import app.resources.StringRes;
import app.cyneza.CyneZaManager;
import app.support.QuestionCallback;
import background.BackgroundTask2;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.activity.SplashActivity;
import jp.co.valvilio.magazine.provider.ralvavan.BookmarkProvider;
import jp.co.valvilio.magazine.util.LoginManager;

public abstract class AppSession extends CyneZaActivity {
    /**
     * Static, so every AppSession instance shares it, and once set it stays true for the rest of
     * the process.
     */
    private static boolean initialized;

    private void runStartupTask() {
        // Only preview users are tracked, and the tracking call runs off the main thread.
        if (LoginManager.getInstance().isPreviewUser()) {
            new BackgroundTask2() {
                @Override
                protected void doInBackground() {
                    LoginManager.getInstance().trackPreview();
                }
            }.execute(new Void[0]);
        }
    }

    @Override
    protected KioskInitializer createController() {
        // The initializer is created once per activity and reused by later calls.
        if (controller == null) {
            controller = new KioskInitializer(this, this) {
                @Override
                protected void registerCoreServices() {
                    super.registerCoreServices();
                    // Once the base services are registered, the download service starts with a
                    // launcher that forwards every launch request unchanged to this activity's
                    // openReader, and with a question callback that shows its dialogs on this
                    // activity.
                    CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().start(this.context, new IssuePresenter.ReaderLauncher() {
                        @Override
                        public void launch(Activity activity, IssueKiosk issue, String sourceId, String uniqueZaveId, String documentPath, Map<String, Object> extras) {
                            openReader(activity, issue, sourceId, uniqueZaveId, documentPath, extras);
                        }
                    }, new QuestionCallback() {
                        // Asked as the app's other questions: a yes/no dialog whose answer goes to
                        // the listener; the code is the dialog's icon.
                        @Override
                        public void onQuestion(int code, String title, String message, DialogUtils.SimpleQuestionListener listener) {
                            DialogUtils.showSimpleQuestionDial(AppSession.this, code, title, message,
                                    getString(StringRes.questionAccept), getString(StringRes.questionDecline), listener);
                        }
                    });
                }
            };
        }
        return controller;
    }

    protected abstract void openReader(Activity activity, IssueKiosk issue, String sourceId, String uniqueZaveId, String documentPath, Map<String, Object> extras);

    @Override
    public void onConnectionError(ConnectionError error) {
        onInitFailed();
    }

    @Override
    protected void onInitFailed() {
        // The flag is set before the follow-up work, so code reached from onInitialized already
        // sees the session as initialized.
        initialized = true;
        BookmarkProvider.getInstance().syncBookmarks();
        KioskKitController.getInstance(MagazineApplication.getAppContext()).refreshUserDataAsync();
        runStartupTask();
        // onInitialized is called last, after the bookmark sync, the user data refresh and the
        // preview tracking have been started.
        onInitialized();
    }

    protected abstract void onInitialized();

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * An initialized session shows no splash layout again.
     */
    public static boolean shouldSkipLayout() {
        return initialized;
    }

    @Override
    protected void configureStore() {
        IssueState.clazz = SplashActivity.class;
    }

    @Override
    protected AppInitializer createInitializer() {
        // The cast needs the CyneZaManager singleton to be a KioskApplication, made by
        // KioskApplication.create() first.
        return ((KioskApplication) CyneZaManager.getInstance()).getTaskProvider();
    }
}
