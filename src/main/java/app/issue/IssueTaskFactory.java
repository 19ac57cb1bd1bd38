/*
 * Declares the factory contract that turns an IssueKiosk and a Context into a TaskInfo.
 */
package app.issue;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

public abstract class IssueTaskFactory
{
    public abstract TaskInfo createTask(final IssueKiosk issueKiosk, Context context);
}
