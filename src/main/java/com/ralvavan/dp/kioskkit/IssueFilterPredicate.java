/*
 * Keeps an issue only when the controller's isIssueAvailable accepts it. It reaches the controller
 * through the task, its callback and the runnable.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.CollectionsUtils;

class IssueFilterPredicate implements CollectionsUtils.Predicate<Issue> {
    final IssueFilterTask task;

    IssueFilterPredicate(IssueFilterTask task) {
        this.task = task;
    }

    @Override
    public boolean apply(Issue model) {
        return this.task.callback.runnable.kioskKitController.isIssueAvailable(model);
    }
}
