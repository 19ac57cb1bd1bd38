package jp.co.valvilio.magazine.provider.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.api.response.PageListResponse;
import app.api.response.PageSummary;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.mvvm.view.fragment.ShKeywordSearchFragment;
import login.SignedInMember;

/**
 * The keyword search's page search (the call ShKeywordSearchFragment makes), for a signed-in member.
 */
@RunWith(RobolectricTestRunner.class)
public class RingApiSearchTest extends OnServer {

    private List<String> search(String word) throws InterruptedException {
        List<String> found = new ArrayList<>();
        List<String> done = new ArrayList<>();
        RingApi.getInstance().search(word, new ShKeywordSearchFragment.ArticleSearchListener<PageListResponse>() {
            @Override
            public void onFail(String error) {
                done.add("failed: " + error);
            }

            @Override
            public void onSuccess(PageListResponse data) {
                for (PageSummary page : data.getPages()) {
                    found.add(page.getIssueId() + " p" + page.getLocation() + " " + page.getPageTitle());
                }
                done.add("ok");
            }
        });
        await(() -> !done.isEmpty());
        assertEquals("[ok]", done.toString());
        return found;
    }

    @Test
    public void pagesHoldingTheWordAreFoundAndNoneForAnAbsentWord() throws Exception {
        SignedInMember.signIn("easy-4", "device-4");

        assertEquals("[1002 p4 Winter coats, 3001 p9 Autumn baking]", search("Wool").toString());
        assertEquals("[]", search("umbrella").toString());
    }
}
