package request;

import app.builder.ActionBuilder;

/**
 * Takes a filled-in builder (content, widget, video or plain action request) and handles it;
 * ContentBuilders is the implementation that the component factory hands out.
 */
public interface StoreModelRequestManager {
    void handleRequest(ActionBuilder request);
}
