/*
 * Exposes four getters, each returning one service of a distinct type for callers to share.
 */
package app.service;

import app.category2.CategoryService;
import catalog.FeaturedService;
import app.issue.IssueManager;
import app.titles.TitleRepository;

public interface ServiceLocator2 {
    FeaturedService getCatalogService();
    CategoryService getLibraryService();
    IssueManager getDownloadService();
    TitleRepository getSyncService();
}
