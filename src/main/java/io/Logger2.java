package io;

import java.util.logging.Logger;

/**
 * The app's session log: LoginManager tells it when the signed-in user changes, and it notes the
 * change.
 */
public final class Logger2 {

    private static final Logger2 instance = new Logger2();

    private final Logger logger = Logger.getLogger("session");

    private Logger2() {
    }

    public static Logger2 getInstance() {
        return instance;
    }

    public void onUserChanged() {
        logger.info("signed-in user changed");
    }
}
