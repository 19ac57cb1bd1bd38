/*
 * Fetches a single issue through the download service and hands it to an issue callback, either
 * the newest ready-for-sale issue of a bundle or one issue by its id. Both methods pass 259 and
 * drop any answer that has the 0x10000 bit set in its type and carries no data.
 */
package app.kiosk5;

import app.account.ProductConstants;
import app.callback2.ResultCallback;
import app.query.IssueFilter;
import app.cyneza.CyneZaManager;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;
import app.service2.IssueService;
import app.issue.IssueManager;

import java.util.List;

public class IssueLoader implements IssueService {

	private IssueManager issueService;

	public IssueLoader() {
		issueService = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
	}

	@Override
	public void fetchKioskIssues(final String bundleId, final IssueCallback callback) {
		IssueFilter.Builder builder = new IssueFilter.Builder(bundleId);
		// A limit of 1 asks for at most one issue, and only the first element is ever passed on.
		final IssueFilter filter = builder
				.setLimit(1)
				.setMode(ProductConstants.IssueAvailability.ReadyForSale)
				.build();
		issueService.getIssuesByFilter(259, filter, new ResultCallback<List<IssueKiosk>>() {
			@Override
			public void onResult(List<IssueKiosk> issues, int type, ConnectionError error) {
				// Delivers when issues exist or the 0x10000 bit of type is clear; an empty or null
				// list is then reported as a null issue together with the error.
				if (callback != null && (issues != null && !issues.isEmpty() || (type & 0x10000) == 0)) {
					callback.onIssue(issues != null && !issues.isEmpty() ? issues.get(0) : null, error);
				}
			}
		});
	}

	@Override
	public void fetchKiosk(final String issueId, final IssueCallback callback) {
		issueService.getIssue(issueId, 259, new ResultCallback<IssueKiosk>() {
			@Override
			public void onResult(IssueKiosk result, int type, ConnectionError error) {
				if (callback != null && (result != null ||
						(type & 0x10000) == 0)) {
					callback.onIssue(result, error);
				}
			}
		});
	}
}
