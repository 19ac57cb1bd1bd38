/*
 * Loads a title and then its issues, and reports both to one listener. The issues request starts
 * only inside the title callback, so each title answer, cached or fresh, starts its own issues
 * request, and issues are reported with the title that started them.
 */
package app.kiosk5;

import android.content.Context;

import app.callback2.ResultCallback;
import app.cyneza.CyneZaManager;
import app.titles.TitleRepository;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;
import app.service2.TitleWithIssuesService;
import app.issue.IssueManager;
import app.callback.TitleWithIssuesListener;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class TitleWithIssuesLoader implements TitleWithIssuesService {

	private IssueManager issueService;
	private TitleRepository titleService;

	public TitleWithIssuesLoader(Context mContext) {
		issueService = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
		titleService = CyneZaManager.getInstance().getKioskKitFactory().getSyncService();
	}

	@Override
	public void fetch(final String titleId, final TitleWithIssuesListener listener) {
		titleService.loadTitle(titleId, 259, new ResultCallback<Title>() {
			@Override
			public void onResult(final Title title, int type, ConnectionError error) {
				if (listener != null) {
					listener.onTitleLoaded(title, error);
				}
				// Runs even when title loading failed or the listener is null.
				issueService.getTitleIssues(titleId, 259, new ResultCallback<List<IssueKiosk>>() {
					@Override
					public void onResult(List<IssueKiosk> result, int type, ConnectionError error) {
						// Empty cached lists are skipped; anything from the server, even an empty
						// list, is delivered.
						boolean isFromCache = (type & 0x10000) != 0;
						if (CollectionUtils.isNotEmpty(result) || !isFromCache) {
							if (listener != null) {
								listener.onIssuesLoaded(result, title, error);
							}
						}

					}

				});
			}
		});

	}
}
