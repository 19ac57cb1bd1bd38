/*
 * Builds the notification TaskInfo for an issue download, filling in the color, icons, and the
 * texts and intents for the progress, success, cancel and failure states. Subclasses supply the
 * progress and success intents, and both are tagged with a push flag and the issue id before use.
 * The image service is fetched from the ServiceLocator on first use and cached on the instance.
 */
package app.store.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import androidx.core.content.ContextCompat;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.ImageServiceInterface;

import app.issue.IssueTaskFactory;
import app.reader.stats.ColorRes;
import app.res.DrawableRes;
import app.res.StringRes;

public abstract class IssuePushTaskInfo extends IssueTaskFactory {

    private ImageServiceInterface imageService;

    private ImageServiceInterface getImageService() {
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }

        return imageService;
    }

    /**
     * Return the downloading Intent.
     */
    public abstract Intent getProgressIntent(IssueKiosk issue, Context context);

    /**
     * Return the download success intent.
     */
    public abstract Intent getSuccessIntent(IssueKiosk issue, Context context);

    @Override
    public TaskInfo createTask(IssueKiosk issue, Context context) {
        TaskInfo taskInfo = new TaskInfo();

        int downloadDrawable = DrawableRes.downloadIcon;
        int doneDrawable = DrawableRes.downloadDoneIcon;

        // ContextCompat resolves the color resource consistently across API levels.
        taskInfo.setColor(ContextCompat.getColor(context, ColorRes.notificationColor));

        getImageService().getUrlProvider()
                .setIds(issue.getCoverIdList())
                .setSize(new Point(512, 512))
                .getImageUrl();

        // Only the first and last image slots are set; the two middle ones are passed as null.
        taskInfo.setImages(downloadDrawable, null, null, doneDrawable);

        Intent progressIntent = getProgressIntent(issue, context);
        if (progressIntent != null) {
            // A null intent from the subclass skips the tagging and reaches setProgressing as
            // null.
            progressIntent.putExtra("PUSH_INTENT_KEY", true).putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        }

        taskInfo.setProgressing(context.getString(StringRes.downloadInProgress),
                issue.getName(),
                progressIntent);

        Intent doneIntent = getSuccessIntent(issue, context);
        if (doneIntent != null) {
            doneIntent.putExtra("PUSH_INTENT_KEY", true).putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        }

        taskInfo.setSuccess(issue.getName(),
                context.getString(StringRes.downloadSuccess),
                doneIntent,
                null,
                issue.getName(),
                context.getString(StringRes.downloadSuccessDetail));

        // The success intent is reused for the cancel and failure states as well, so all three
        // open the same target.
        taskInfo.setCancel(issue.getName(),
                context.getString(StringRes.downloadCancelled),
                doneIntent);

        taskInfo.setException(issue.getName(),
                context.getString(StringRes.downloadFailed),
                doneIntent);

        return taskInfo;
    }
}
