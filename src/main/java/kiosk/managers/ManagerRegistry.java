package kiosk.managers;

import app.category2.CategoryService;
import app.issue.IssueManager;
import app.titles.TitleRepository;

/**
 * Central hub for implementation specific logic
 * Use the {@link ManagerRegistrar} if you want to set your implementations for the {@link TitleRepository} and {@link IssueManager} during runtime
 *
 */

public class ManagerRegistry implements ManagerRegistrar {

    /**
     * Each manager starts null and can be set once; a later call keeps the first value.
     */
    private IssueManager issueManager;
    private TitleRepository titleManager;
    private CategoryService categoryManager;

    /**
     * Registers the TitleRepository for this Project
     *
     * @param newTitleManager Implementation of TitleRepository to use
     */
    @Override
    public void setTitleManager(TitleRepository newTitleManager) {

        // safeguard, the manager should only be set once!
        if (titleManager == null) {
            // Passing null here leaves the slot open, so a later call can still set it.
            this.titleManager = newTitleManager;
        } else {
            StringBuilder msg = new StringBuilder();
            msg.append("KioskKit Title Manager ");
            msg.append(titleManager.getClass());
            msg.append(" has already been set. Set this manager only once when application is starting.");
            // The exception is only printed, never thrown, so a second registration fails quietly
            // and the caller goes on.
            new RuntimeException(msg.toString()).printStackTrace();
        }
    }

    /**
     * Registers the IssueManager for this Project
     *
     * @param newIssueManager Implementation of the IssueManger to use
     */
    @Override
    public void setIssueManager(IssueManager newIssueManager) {

        // save guard, the manager should only be set once!
        if (issueManager == null) {
            // Passing null here leaves the slot open for a later call.
            this.issueManager = newIssueManager;
        } else {
            StringBuilder msg = new StringBuilder();
            msg.append("KioskKit Issue Manager ");
            msg.append(issueManager.getClass());
            msg.append(" has already been set. Set this manager only once when application is starting.");
            // Printed, not thrown: the caller is not stopped and the first IssueManager stays in
            // place.
            new RuntimeException(msg.toString()).printStackTrace();
        }
    }

    /**
     * Registers the CategoryService for this Project
     *
     * @param newCategoryManager Implementation of the CategoryService
     */
    @Override
    public void setCategoryManager(CategoryService newCategoryManager) {
        // save guard, the manager should only be set once!
        if (this.categoryManager == null) {
            this.categoryManager = newCategoryManager;
        } else {
            StringBuilder msg = new StringBuilder();
            msg.append("KioskKit Category Manager ");
            msg.append(categoryManager.getClass());
            msg.append(" has already been set. Set this manager only once when application is starting.");
            // Printed, not thrown: the first CategoryService stays registered.
            new RuntimeException(msg.toString()).printStackTrace();
        }
    }

}
