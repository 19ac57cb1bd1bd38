package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.response.BaseResponse;
import jp.co.valvilio.magazine.OnServer;
import login.SignedInMember;
import jp.co.valvilio.magazine.model.TocInfo;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.provider.api.RingApi;
import kotlin.Unit;
import retrofit.RetrofitError;

/**
 * The table of contents from the server (GET /tocinfo), which the bookmark list fetches for its
 * bookmarks' issues before it sets their covers to the bookmarked pages' previews (the list's
 * issues come from the kiosk platform, behind the certificate, so the test starts at the fetch).
 */
@RunWith(RobolectricTestRunner.class)
public class TocRepositoryTest extends OnServer {

    @Test
    public void fetchedTocGivesABookmarkedPageItsPreview() throws Exception {
        SignedInMember.signIn("easy-5", "device-5");
        // the toc that the reader registers for an issue (POST /tocinfo): pages 1-3, previews of pages 1 and 2-3
        TocInfo toc = new TocInfo("2001", "t1",
                Arrays.asList(new TocInfo.Page("1", "0/0/0"), new TocInfo.Page("2", "1/0/0"), new TocInfo.Page("3", "1/0/1")),
                Arrays.asList(new TocInfo.Preview("1", "Cover", "1"), new TocInfo.Preview("2", "Rates", "2")));
        AtomicBoolean registered = new AtomicBoolean();
        RingApi.getInstance().registerTocInfo2(toc, new RaeApi.RequestCallback<BaseResponse>() {
            @Override
            public void onSucceeded(BaseResponse response) {
                registered.set(true);
            }

            @Override
            public void onFailed(RetrofitError error) {
                throw new AssertionError(error);
            }

            @Override
            public void onTokenRetrievalFailed(Exception e) {
                throw new AssertionError(e);
            }
        });
        await(registered::get);
        assertNull(TocRepository.INSTANCE.findPreviewNum("2001", 3));

        AtomicBoolean fetched = new AtomicBoolean();
        TocRepository.INSTANCE.fetchTocs(Arrays.asList("2001"), () -> {
            fetched.set(true);
            return Unit.INSTANCE;
        });
        await(fetched::get);

        assertEquals(Integer.valueOf(2), TocRepository.INSTANCE.findPreviewNum("2001", 3));
        assertEquals(Integer.valueOf(1), TocRepository.INSTANCE.findPreviewNum("2001", 1));
    }
}
