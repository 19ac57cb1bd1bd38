package app.kiosk.cache;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

public interface IssueCacheListener {

	/**
	 * Asks the application whether an issue may stay among the eviction candidates.
	 * @param issue the candidate issue.
	 * @return boolean true to let the issue be evicted, false to keep it.
	 */
	boolean shouldKeep(Issue issue);

	/**
	 * Retrieve all the current issues from application.
     * When not empty, this collection is used instead of the computed one.
     * @return List<Issue> allowed issues.
     * */
	List<Issue> getCachedIssues();

	/**
	 * Ask the application to evict issues itself.
	 */
	void evictIssues();

	/**
	 * Tells whether the application handles eviction itself through {@link #evictIssues()}.
	 * @return true if the application evicts issues itself.
	 */
	boolean isMemoryFull();

	/**
	 * Issues have been evicted.
	 * @param issues the list of issue which are evicted.
	 */
	void onIssuesEvicted(List<Issue> issues);
	
}
