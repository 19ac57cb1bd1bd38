package kiosk.managers;

import app.category2.CategoryService;
import app.issue.IssueManager;
import app.titles.TitleRepository;

/**
 * Interface for external registration of Title, Issue and Category managers
 *
 */
public interface ManagerRegistrar {

    /**
     * Sets a TitleRepository to use for the project
     *
     * @param titleManager Implementation of TitleRepository to use
     */
    void setTitleManager(TitleRepository titleManager);

    /**
     * Sets a IssueManager to use for the project
     *
     * @param issueManager Implementation of IssueManager to use
     */
    void setIssueManager(IssueManager issueManager);

    /**
     * Sets a CategoryService to use for the project
     *
     * @param categoryManager implementation of CategoryService to use
     */
    void setCategoryManager(CategoryService categoryManager);
}
