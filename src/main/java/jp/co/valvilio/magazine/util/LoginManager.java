/*
 * A single instance answers which kind of login the current user has and carries out login and
 * logout, holding no state of its own: every query reads the User stored in UserSessionHolder
 * afresh. B2C, Ms and free-access checks also require an AppServices session or AuthService
 * content access, while the B2B and preview checks rely only on the stored flags. onLogin cleans
 * up after the previous user, stores a new User and then notifies logging and analytics; onLogout
 * clears the flags and local data and then broadcasts logoutAction. Several getters read the
 * stored user without a null check, so they need a user to have been saved first.
 */
package jp.co.valvilio.magazine.util;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.SessionLogger;

import session.UserSessionHolder;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.model.LoginInfo;
import jp.co.valvilio.magazine.model.MemberInfo;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.mvvm.model.repository.MsInfoRepository;
import jp.co.valvilio.magazine.mvvm.model.repository.MsTargetMagazineRepository;
import jp.co.valvilio.magazine.mvvm.model.response.MsInfoResponse;
import jp.co.valvilio.magazine.provider.ralvavan.BookmarkProvider;
import jp.co.valvilio.magazine.provider.ralvavan.ZaveFileProvider;
import jp.co.valvilio.magazine.provider.db.RealmDbProvider;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler;
import login.AppServices;
import auth.AuthService;

/**
 * Keeps track of the logged in user.
 */
public class LoginManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static LoginManager instance;

    /**
     * Built from the package name when the class loads, so the application context must exist
     * before this class is first used; onLogout sends this action through LocalBroadcastManager.
     */
    public static final String logoutAction = MagazineApplication.getAppContext().getPackageName() + ".ACTION_READER_LOGOUT";

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    public boolean isB2cLoggedIn() {
        final User user = UserSessionHolder.getInstance().getUser();
        // A stored B2C flag alone is not enough: the AppServices session must also be logged in.
        return user != null && user.isB2CLoggedIn() && AppServices.getInstance().isLoggedIn();
    }

    public boolean isB2bNormalLoggedIn() {
        final User user = UserSessionHolder.getInstance().getUser();
        return user != null && user.isB2BNormalLoggedIn();
    }

    public boolean isB2bWifiLoggedIn() {
        final User user = UserSessionHolder.getInstance().getUser();
        return user != null && user.isB2BWifiLoggedIn();
    }

    public boolean isB2bLoggedIn() {
        final User user = UserSessionHolder.getInstance().getUser();
        // True for either B2B variant, normal or Wi-Fi.
        return user != null && (user.isB2BNormalLoggedIn() || user.isB2BWifiLoggedIn());
    }

    public boolean isPreviewUser() {
        final User user = UserSessionHolder.getInstance().getUser();
        return user != null && user.getPreviewUser();
    }

    public boolean isFreeAccessAvailable() {
        final User user = UserSessionHolder.getInstance().getUser();
        return user != null && user.isFreeAccessLoggedIn() && AppServices.getInstance().isLoggedIn();
    }

    public boolean canAccessContent() {
        final User user = UserSessionHolder.getInstance().getUser();

        // Preview and both B2B flags grant access on their own, while B2C, Ms and free access also
        // need AuthService content access; the Ms case reads the flag directly, without the
        // AppServices session check used by isMsAvailable.
        return user != null && (
                // preview user
                user.getPreviewUser() ||

                        // b2c or Ms member with content access
                        ((user.isB2CLoggedIn() || user.isMsLoggedIn()) && AuthService.getInstance().hasContentAccess()) ||

                        // b2b normal member
                        user.isB2BNormalLoggedIn() ||

                        // b2b Wi-Fi member
                        user.isB2BWifiLoggedIn() ||

                        // free access member
                        (user.isFreeAccessLoggedIn() && AuthService.getInstance().hasContentAccess()));
    }

    /**
     * The order matters: trackPreview and logoutMs read the previously stored user, so they must
     * run before saveUser replaces it.
     */
    public void onLogin(LoginInfo info, String password) {

        // If current user is logging in from previewed magazine, preview magazine must be removed.
        trackPreview();
        // If current user is logged in to an Ms account, log out of it
        logoutMs();

        // sync bookmark when user logged in
        BookmarkProvider.getInstance().syncBookmarks();
        CrashlyticsWrapper.instance.setUserIdentifier(info.getUserId());
        ReproHelper.setUserId(info.getUserId());
        // clear the pending action
        ActionHandler.clearPendingAction();
        SchemeHandler.clearPendingUri();
        // only clear user data if the new user is a different one
        if (!isCurrentUser(info.getUserId())) {
            UserSessionHolder.getInstance().clear();
            RealmDbProvider.clearUserData();
            SettingManager.resetToDefaults();
            SharedPrefUtil.BOOLEAN_KEY.SUBSCRIPTION_DIALOG_SHOWN.clear();

        }

        // Each Ms field is read from getMsInfoAuthModel(), so the login info must carry that model
        // or this constructor call throws.
        final User user = new User(info.getUserId(), info.getLastName(), info.getFirstName(), password, info.getB2cUser(),
                info.getLoginName(), info.getB2bNormalUser(), info.getB2bWifiUser(),
                info.getFreeAccessUser(), info.getB2bToken(), false,
                info.getMsInfoAuthModel().getMsUser(),
                info.getMsInfoAuthModel().getMsTrackingUserType(),
                info.getMsInfoAuthModel().getMsPlanId(),
                info.getMsInfoAuthModel().getMsPlanName(),
                info.getMsInfoAuthModel().getMsRemainingTicket(),
                false
        );
        // Saving the user first means SessionLogger and the analytics calls below see the new
        // user.
        UserSessionHolder.getInstance().saveUser(user);

        SessionLogger.getInstance().onUserChanged();
        ReproHelper.trackLoginScreen();
        MagazineAnalytics analytics = MagazineAnalytics.INSTANCE;
        analytics.trackUserTypeClick();
        analytics.trackUserTypeView();
        LoginAnalytics.INSTANCE.logLoginEvent();
    }

    public void onLogout() {
        final User user = UserSessionHolder.getInstance().getUser();

        // The user object is kept and only its login flags and search data are reset, so identity
        // fields such as the easyId remain stored for the next onLogin comparison.
        if (user != null) {
            user.setB2CLoggedIn(false);
            user.setB2BNormalLoggedIn(false);
            user.setB2BWifiLoggedIn(false);
            user.setPreviewUser(false);
            user.setFreeAccessLoggedIn(false);
            user.clearSearchData();
            user.setMsLoggedIn(false);
            user.setTerminated(false);
            UserSessionHolder.getInstance().saveUser(user);
        }

        // Realm data and the logout download cleanup run even when no user is stored; the
        // broadcast comes last, so receivers see the state already cleared.
        RealmDbProvider.clearUserData();
        ZaveFileProvider.getInstance().deleteDownload("logout");
        LocalBroadcastManager.getInstance(MagazineApplication.getAppContext()).sendBroadcast(new Intent(logoutAction));
    }

    public void clearFreeAccessLogin() {
        final User user = UserSessionHolder.getInstance().getUser();

        if (user != null) {
            user.setFreeAccessLoggedIn(false);
            UserSessionHolder.getInstance().saveUser(user);
        }
    }

    public boolean isMsAvailable() {
        final User user = UserSessionHolder.getInstance().getUser();
        return user != null && user.isMsLoggedIn() && AppServices.getInstance().isLoggedIn();
    }

    public void updateMsInfo(MsInfoResponse msInfo) {
        final User user = UserSessionHolder.getInstance().getUser();
        // Fields are set on the user object returned by the holder; unlike clearFreeAccessLogin,
        // no saveUser call follows here.
        if (user != null && msInfo != null) {

            user.setMsTrackingUserType(msInfo.getTrackingUserType());
            user.setMsPlanId(msInfo.getPlanId());
            user.setMsPlanName(msInfo.getPlanName());
            if (msInfo.getTicket() != null) {
                // The remaining ticket count is stored as text, for example 3 becomes "3"; no
                // ticket gives "".
                user.setMsRemainingTicket(String.valueOf(msInfo.getTicket().getRemaining()));
            } else {
                user.setMsRemainingTicket("");
            }
        }
    }

    public String getEasyId() {
        final User user = UserSessionHolder.getInstance().getUser();
        return user != null ? user.getEasyId() : "";
    }

    public String getLoginCategory() {
        // The first match wins: a user flagged as both B2C and B2B reports "B2C".
        if (isB2cLoggedIn()) {
            return "B2C";
        } else if (isB2bLoggedIn()) {
            return "B2B";
        } else if (isMsAvailable()) {
            return "litePlan";
        } else if (isPreviewUser()) {
            return "Preview";
        } else {
            return "nonLogin";
        }
    }

    public String getUserId2() {
        String userId;
        User user = UserSessionHolder.getInstance().getUser();
        if (user != null) {
            // With a B2C or Ms session the id comes from the AppServices session; otherwise the
            // stored login name is used.
            userId = isLoggedIn() ? AppServices.getInstance().getSession().getUserId() : user.getLoginName();
        } else {
            userId = "";
        }
        return userId;
    }

    public String getPlanType() {
        String planType;
        final User user = UserSessionHolder.getInstance().getUser();
        // A terminated user counts as non-login before any login flag is checked.
        if (user == null || user.isTerminated()) {
            planType = "non_login"; // Non-login
        } else if (user.isB2CLoggedIn()) {
            planType = "normal"; // Normal if status NORMAL or null
            MemberInfo.Status status = AuthService.getInstance().getMemberStatus();
            // Trial status is recognised by the enum constant's name, so only TRIAL and TRIAL_ONLY
            // give "trial".
            if (status != null && (status.name().equals("TRIAL") || status.name().equals("TRIAL_ONLY"))) {
                planType = "trial";
            }
        } else if (user.isB2BNormalLoggedIn() || user.isB2BWifiLoggedIn()) {
            // A B2B user with the Wi-Fi flag is reported as "area", otherwise as "device".
            planType = user.isB2BWifiLoggedIn() ? "area" : "device";
        } else if (user.isMsLoggedIn()) {
            // The Ms plan id is reported as the plan type; a null id becomes "non_login" at the
            // return.
            planType = user.msPlanId();
        } else {
            planType = "non_login"; // Non-login
        }
        return planType != null ? planType : "non_login";
    }

    public boolean isLoggedIn() {
        // Only B2C and an Ms session count here; B2B, preview and free access do not.
        return isB2cLoggedIn() || isMsAvailable();
    }

    public boolean isLockedForTicket(String magazineId) {
        // Preview users are always locked; Ms users are locked unless the repository reports the
        // ticket unlocked for that magazine; every other user is unlocked.
        return (LoginManager.getInstance().isPreviewUser()
                || (isMsAvailable() && !MsInfoRepository.Companion.getInstance().isTicketUnlocked(magazineId)));
    }

    public String getMsPlanId2() {
        // This getter and the other "2" getters call the stored user directly and require one to
        // have been saved.
        return UserSessionHolder.getInstance().getUser().msPlanId();
    }

    public String getMsPlanName2() {
        return UserSessionHolder.getInstance().getUser().msPlanName();
    }

    public String getMsRemainingTicket2() {
        return UserSessionHolder.getInstance().getUser().msRemainingTicket();
    }

    public boolean isMsTargetMagazine(String magazineId){
        return magazineId != null && isMsAvailable() && MsTargetMagazineRepository.Companion.getInstance().isMsTargetMagazineIssue(magazineId);
    }

    public boolean isPaidUser() {
        return isB2cLoggedIn() || isMsAvailable() || isB2bLoggedIn();
    }

    public boolean isTicketUnlocked2(String magazineId) {
        return MsInfoRepository.Companion.getInstance().isTicketUnlocked(magazineId);
    }

    private boolean isCurrentUser(String id) {
        final User user = UserSessionHolder.getInstance().getUser();
        // The incoming id must not be null, because equals is called on it.
        return user != null && id.equals(user.getEasyId());
    }

    public String getMsTrackingUserType2() {
        return UserSessionHolder.getInstance().getUser().msTrackingUserType();
    }

    public void clearUser() {
        // The stored user is replaced with empty strings and flags rather than edited, and unlike
        // onLogout no data is cleared and no broadcast is sent.
        final User user = new User("", "", "", "", false,
                "", false, false, false, "", true, false, "", "", "", "", false);
        UserSessionHolder.getInstance().saveUser(user);
        LoginAnalytics.INSTANCE.logLoginEvent();
    }

    /**
     * Deletes the preview download if the current user is a preview user.
     */
    public void trackPreview() {
        final User user = UserSessionHolder.getInstance().getUser();
        if (user != null && user.getPreviewUser()) {
            // Only the download tagged "preview" is removed.
            ZaveFileProvider.getInstance().deleteDownload("preview");
        }
    }

    /**
     * Logs out of the Ms account if the current user is logged in to one
     */
    private void logoutMs() {
        final User user = UserSessionHolder.getInstance().getUser();
        if (user != null && user.isMsLoggedIn()) {
            // The holder performs the Ms logout; this method only checks the flag first.
            UserSessionHolder.getInstance().logoutMs();
        }
    }

}
