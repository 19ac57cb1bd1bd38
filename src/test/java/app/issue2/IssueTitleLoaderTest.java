/*
 * Checks that the presentation renderer's loadTitle, for an issue id the kiosk never stored, calls
 * its listener once with no issue and an IssueNotFoundError. PassedStart.enter and kioskStarted
 * set up the started kiosk that the renderer is reached through, and the @After undoes both in
 * reverse order.
 */
package app.issue2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.cyneza.CyneZaManager;
import jp.co.valvilio.magazine.PassedStart;

/**
 * The presentation's title loader (the page search's header) tells its listener what its issue
 * lookup gave.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueTitleLoaderTest {

    @After
    public void end() {
        PassedStart.kioskLeft();
        PassedStart.leave();
    }

    @Test
    public void anIssueThatIsNotStoredReachesTheListenerAsNotFound() {
        PassedStart.enter();
        PassedStart.kioskStarted();

        final List<ConnectionError> errors = new ArrayList<>();
        // The count is checked right after loadTitle returns, with no looper idle in between, so
        // the listener must be called before the call returns.
        CyneZaManager.getInstance().getPresentationFactory().getRenderer().loadTitle("itl-absent", (issue, title, error) -> {
            assertNull(issue);
            errors.add(error);
        });

        assertEquals(1, errors.size());
        assertEquals(ConnectionError.ConnectionErrorType.IssueNotFoundError, errors.get(0).getType());
    }
}
