package app.engine.listener;

import com.ralvavan.dp.reader.engine.PageReaderView;

public interface EngineEventListener {
    /**
     * The onEvent for events
     *
     * @param pageReaderView : The page reader view where the event occured
     */
    public void onEvent(PageReaderView pageReaderView);
}
