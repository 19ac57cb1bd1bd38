package jp.co.valvilio.magazine.provider.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.mvvm.model.response.TrendWordListResponse;
import server.ApiServer;
import ui.attrs.AppConfig;

/**
 * RingApi's hosts on the stand-in server (stubs/server) through the server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class RingApiServerTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.launch();
        System.setProperty(AppConfig.SERVER_SETTING, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
    }

    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void trendWordsComeFromTheServer() throws Exception {
        AtomicReference<TrendWordListResponse> words = new AtomicReference<>();
        AtomicReference<RemException> error = new AtomicReference<>();
        RingApi.getInstance().getTrendKeywords2((data, status, exception) -> {
            error.set(exception);
            words.set(data);
        });
        await(words);
        assertNull(error.get());
        List<String> keywords = new ArrayList<>();
        words.get().getTrendWordList().forEach(w -> keywords.add(w.getKeyword()));
        assertEquals("[coats, yen, miso]", keywords.toString());
    }
}
