package resource.ids;

import jp.co.valvilio.magazine.R;

/**
 * Colour resource ids of the loading overlay's message and spinner.
 */
public final class Colors {
    public static final int loadingMessage = R.color.loading_message;
    public static final int loadingMessageAlt = R.color.loading_message_alt;
}
