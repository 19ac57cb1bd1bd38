/*
 * Each field holds the R.id value of the same name, so activities read view ids from here rather
 * than from R; the class carries only these constants.
 */
package ui.attrs;

import jp.co.valvilio.magazine.R;

/**
 * The ids of the views that the activities look up, under the names their code uses.
 */
public final class ViewIds {
    public static final int acceptButton = R.id.acceptButton;
    public static final int accountIdText = R.id.accountIdText;
    public static final int accountInfoLayout = R.id.accountInfoLayout;
    public static final int b2bLoginButton = R.id.b2bLoginButton;
    public static final int b2bWifiButton = R.id.b2bWifiButton;
    public static final int carouselImage = R.id.carouselImage;
    public static final int coordinatorLayout = R.id.coordinatorLayout;
    public static final int declineButton = R.id.declineButton;
    public static final int deviceIdText = R.id.deviceIdText;
    public static final int emailEdit = R.id.emailEdit;
    public static final int loginButton = R.id.loginButton;
    public static final int passwordEdit = R.id.passwordEdit;
    /**
     * passwordField and passwordInput, like userIdField and userIdInput below, are separate ids,
     * each bound to its own R.id entry, so one cannot stand in for the other.
     */
    public static final int passwordField = R.id.passwordField;
    public static final int passwordInput = R.id.passwordInput;
    public static final int softwareLicenseText = R.id.softwareLicenseText;
    public static final int ssoLoginButton = R.id.ssoLoginButton;
    public static final int startButton = R.id.startButton;
    public static final int submitButton = R.id.submitButton;
    public static final int toggleButton = R.id.toggleButton;
    public static final int userIdField = R.id.userIdField;
    public static final int userIdInput = R.id.userIdInput;
    public static final int userIdText = R.id.userIdText;
    public static final int versionText = R.id.versionText;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ViewIds() {
    }
}
