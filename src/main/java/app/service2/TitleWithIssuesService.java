/*
 * Fetches a title together with its issues and passes them to the listener.
 */
package app.service2;

import app.callback.TitleWithIssuesListener;

public interface TitleWithIssuesService {
    void fetch(String titleId, TitleWithIssuesListener listener);
}
