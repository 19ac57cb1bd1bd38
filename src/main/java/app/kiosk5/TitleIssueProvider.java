/*
 * Forwards title and issue lookups from the sync and download services to callbacks. Unlike the
 * other loaders here, every answer, cached or not and even null, is passed straight to the
 * callback without filtering. fetchTitle reports the raw return type instead of the error.
 */
package app.kiosk5;

import android.content.Context;

import app.callback2.ResultCallback;
import app.cyneza.CyneZaManager;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;
import app.service2.IssueRepository;
import app.issue.IssueManager;
import app.callback.IssueDetailCallback;
import datasource.TitleDataSource;

import java.util.List;

public class TitleIssueProvider implements IssueRepository {

	protected IssueManager issueService;
	protected TitleDataSource titleService;

	public TitleIssueProvider(Context mContext) {
		issueService = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
		titleService = CyneZaManager.getInstance().getServiceFactory().getSync();
	}

	@Override
	public void fetchTitle(final String bundleId, final TitleCallback callback) {
		// Each answer the service gives, including repeated ones, is forwarded as it comes.
		titleService.loadTitle(bundleId, 259, new ResultCallback<Title>() {
			@Override
			public void onResult(Title title, int type, ConnectionError error) {
				if (callback != null) {
					callback.onTitle(title, type);
				}
			}
		});
	}

	@Override
	public void fetchIssues(final String bundleId, final IssueDetailCallback callback) {
		// Loads one issue by the given id and reports it through onIssueLoaded.
		issueService.getIssue(bundleId, 259, new ResultCallback<IssueKiosk>() {
			@Override
			public void onResult(IssueKiosk issue, int type, ConnectionError error) {
				if (callback != null) {
					callback.onIssueLoaded(issue, error);
				}
			}
		});
	}

	@Override
	public void fetchIssueDetails(final Issue issue, final IssueDetailCallback callback) {
		// issue must be non-null, since its title bundle id is read before any call; this fetches
		// every issue of that title.
		issueService.getTitleIssues(issue.getTitleBundleId(), 259, new ResultCallback<List<IssueKiosk>>() {
			@Override
			public void onResult(List<IssueKiosk> result, int type, ConnectionError error) {
				if (callback != null) {
					callback.onIssuesLoaded(result, error);
				}
			}
		});
	}
}
