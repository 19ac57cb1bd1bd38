/*
 * Holds one reader document item plus an optional selection callback, and makes two holders equal
 * when their items share both id and title. The hash uses the id alone, which stays consistent
 * with equality because equal holders always have equal ids. Both equals and hashCode read the
 * stored item, so it must be set before a holder is compared or put in a hash-based collection.
 */
package jp.co.valvilio.magazine.ralvavan;

import com.ralvavan.dp.reader.sdk.ReaderDocumentService.DocumentItem;

import java.util.Arrays;

/**
 * Object that stores the current issue
 */
public class IssueHolder {

    /**
     * Callback through which a holder can report that its issue was picked, passing the holder
     * itself.
     */
    interface IssueCallback {
        void onIssueSelected(IssueHolder issueHolder);
    }

    /**
     * Stored issue
     */
    private DocumentItem kioskIssue;

    private IssueCallback callback;

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);

        // Identity equality short-circuits; otherwise only another holder can match, and then both
        // id and title of the two items must be equal.
        if (!result && o instanceof IssueHolder) {
            result = getKioskIssue().getId().equals(
                    ((IssueHolder) o).getKioskIssue().getId());
            result = result
                    && getKioskIssue().getTitle()
                    .equals(((IssueHolder) o).getKioskIssue().getTitle());
        }

        return result;
    }

    public IssueCallback getCallback() {
        return callback;
    }

    public DocumentItem getKioskIssue() {
        return kioskIssue;
    }

    public void setCallback(IssueCallback callback) {
        this.callback = callback;
    }

    public void setKioskIssue(DocumentItem kioskIssue) {
        this.kioskIssue = kioskIssue;
    }

    @Override
    public int hashCode() {
        // Hashing only the id keeps equal holders in the same bucket, even though equality also
        // checks the title.
        return Arrays.hashCode(new Object[]{getKioskIssue().getId()});
    }

}
