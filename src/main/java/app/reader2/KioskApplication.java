/*
 * Application-wide manager that provides the initializer used for store fragments and for
 * push-started issue downloads. Each download task created through the push task info records its
 * issue in a map and installs a completion listener. When that issue's download completes, a
 * download-completed notification is posted and the entry is dropped. create must run before
 * anything casts the CyneZaManager singleton to this class.
 */
package app.reader2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.util.download.DownloadManager;

import app.kiosk4.AppInitializer;
import app.cyneza.CyneZaManager;
import app.store.navigation.IssuePushTaskInfo;
import app.store.navigation.StoreFragmentFactory;
import kiosk2.FragmentBuilderFactory;
import magazine.push.IssuePushNotifier;

public class KioskApplication extends CyneZaManager {

    /**
     * Set by initFactories; null until that has run.
     */
    AppInitializer taskProvider;

    /**
     * The issues whose download task was created, by id, until their download completes.
     */
    private final Map<String, Issue> downloadingIssues = new HashMap<>();

    public static CyneZaManager create(Application app) {
        // instance is the inherited singleton. Only the first call constructs, so if another
        // manager was stored first, it is returned unchanged.
        if (instance == null) {
            instance = new KioskApplication(app);
        }
        return instance;
    }

    protected KioskApplication(Application app) {
        super(app);
    }

    private void openIssueAfterDownload(final Context context, final Issue issue) {
        // Opens an issue only when the finished download has the id of an issue whose task was
        // created. Any other completion is ignored.
        downloadingIssues.put(issue.getId(), issue);
        // Every call replaces the download manager's listener. Each listener reads the same map,
        // so issues recorded by earlier calls are still matched, but the notification uses the
        // context from the latest call.
        DownloadManager.getInstance().setCompletionListener(new DownloadManager.CompletionListener() {
            @Override
            public void onIssueCompleted(String issueId) {
                // remove both looks up and drops the entry, so a second completion for the same id
                // posts nothing.
                Issue completed = downloadingIssues.remove(issueId);
                if (completed != null) {
                    IssuePushNotifier.Companion.notifyDownloadCompleted(context, completed);
                }
            }
        });
    }

    public AppInitializer getTaskProvider() {
        return taskProvider;
    }

    @Override
    protected void initFactories() {
        taskProvider = new AppInitializer() {
            IssuePushTaskInfo pushTaskInfo;
            FragmentBuilderFactory fragmentFactory = new StoreFragmentFactory();

            @Override
            protected IssuePushTaskInfo createTaskInfoPushFactory() {
                // Built on the first request and reused afterwards.
                if (pushTaskInfo == null) {
                    pushTaskInfo = new IssuePushTaskInfo() {
                        @Override
                        public Intent getProgressIntent(IssueKiosk issueKiosk, Context context) {
                            return null;
                        }

                        @Override
                        public TaskInfo createTask(IssueKiosk issue, Context context) {
                            TaskInfo taskInfo = super.createTask(issue, context);
                            taskInfo.setSuccess(null, null, null, null, null, null);
                            // An issue is recorded every time a task is created, so two tasks for
                            // one id leave only the latest Issue under that id.
                            openIssueAfterDownload(context, new Issue(issue));
                            return taskInfo;
                        }

                        @Override
                        public Intent getSuccessIntent(IssueKiosk issueKiosk, Context context) {
                            return null;
                        }
                    };
                }
                return pushTaskInfo;
            }

            @Override
            protected FragmentBuilderFactory createFragmentBuilderFactory() {
                return fragmentFactory;
            }
        };
    }
}
