package jp.co.valvilio.magazine.push;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import jp.co.valvilio.magazine.util.scheme.SchemeHandler;

/**
 * A data push that carries only a link: the link is kept as the pending URI, which the home screen
 * opens when it next resumes, and the home screen is told that a push came.
 * Both push services use it; MagazineNotificationService imports it as PushDataHandler.
 */
public class PushLinkHandler {

    public static boolean canHandle(Bundle extras) {
        return canHandle(PushPayloadHandler.toMap(extras));
    }

    public static boolean canHandle(Map<String, String> data) {
        return data != null && data.get(PushPayloadHandler.KEY_LINK) != null;
    }

    public static void handle(Context context, Bundle extras) {
        handle(context, PushPayloadHandler.toMap(extras));
    }

    public static void handle(Context context, Map<String, String> data) {
        SchemeHandler.setPendingUri(Uri.parse(data.get(PushPayloadHandler.KEY_LINK)));
        PushPayloadHandler.notifyReceived(context);
    }
}
