/*
 * Reads and writes whether a user is logged in, and which user ID.
 */
package login;

interface LoginStateStore {

    boolean isLoggedIn();

    void setLoggedIn(boolean loggedIn);

    String getUserId();

    void setUserId(String userID);
}
