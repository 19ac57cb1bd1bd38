package io;

import java.util.logging.Logger;

/**
 * The app's session log: LoginManager tells it when the signed-in user changes, and it notes the
 * change.
 */
public final class SessionLogger {

    private static final SessionLogger instance = new SessionLogger();

    private final Logger logger = Logger.getLogger("session");

    private SessionLogger() {
    }

    public static SessionLogger getInstance() {
        return instance;
    }

    public void onUserChanged() {
        logger.info("signed-in user changed");
    }
}
