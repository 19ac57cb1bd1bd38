/*
 * Checks, both for an absent certificate file and for a null path, that loadCertificate throws
 * CertificateNotFoundException with a message naming what it looked for.
 */
package app.connection;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvavan.dp.connection.exception.CertificateNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without a readable portal certificate the connection cannot be configured, and the error names
 * the certificate that was looked for.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateUtilsTest {

    /**
     * Returns the exception's message. The fail call ends the test if loading returns normally,
     * and the return after it is never reached, but the method needs a value on every path.
     */
    private static String failureFor(String path) {
        try {
            CertificateUtils.loadCertificate(RuntimeEnvironment.getApplication(), path);
            fail("no certificate, yet a configuration was loaded");
            return null;
        } catch (CertificateNotFoundException e) {
            return e.getMessage();
        }
    }

    @Test
    public void aMissingCertificateIsReportedByItsPathOrTheBundledName() {
        assertTrue(failureFor("/nonexistent/portal.aveapp").contains("/nonexistent/portal.aveapp"));
        // With a null path the message names the bundled certificat.aveapp instead.
        assertTrue(failureFor(null).contains("certificat.aveapp"));
    }
}
