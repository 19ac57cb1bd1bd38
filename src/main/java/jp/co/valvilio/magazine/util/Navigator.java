package jp.co.valvilio.magazine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.activity.AllMagazineActivity;
import jp.co.valvilio.magazine.activity.EntryActivity;
import jp.co.valvilio.magazine.activity.FreeAccessRegsActivity;
import jp.co.valvilio.magazine.activity.HomeContentActivity;
import jp.co.valvilio.magazine.activity.InternalBrowserActivity;
import jp.co.valvilio.magazine.activity.IssueDetailActivity;
import jp.co.valvilio.magazine.activity.LoginActivity;
import jp.co.valvilio.magazine.activity.SplashActivity;
import jp.co.valvilio.magazine.debug.DebugOptionsActivity;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.CategoryInfo;
import jp.co.valvilio.magazine.model.HomeContentModel;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.PlaningSlotModel;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.service.ModelViewService;

/**
 * Offers navigation methods for multiple routes in the app
 * <p/>
 * You can navigate to a list of issues based on the {@link CategoryInfo} or {@link PlaningSlotModel} given.
 */
public class Navigator {
    /**
     * Created lazily on first call; the method is not synchronized.
     */
    private static Navigator instance;

    /**
     * @return instance of Navigator
     */
    public static Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    public void openAllMagazines(Context context, CategoryInfo categoryInfo, PlaningSlotModel planingSlotModel) {
        Intent intent = new Intent(context, AllMagazineActivity.class);
        // The category is always sent under "index", even when it is null. The slot model is added
        // only when given, so the receiver must treat "planing_slot_model" as optional.
        intent.putExtra("index", categoryInfo);
        if (planingSlotModel != null) {
            intent.putExtra("planing_slot_model", planingSlotModel);
        }
        context.startActivity(intent);
    }

    public void openAllMagazinesFromHome(Context context, HomeContentModel homeContentModel) {
        Intent intent = new Intent(context, AllMagazineActivity.class);
        // The planning slot position serves both as the category's third argument and as the slot
        // position.
        final CategoryInfo categoryInfo = new CategoryInfo(homeContentModel.getHomeContentId(), homeContentModel.getHomeContentTitle(), homeContentModel.getPsPlanningSlotPosition());
        final PlaningSlotModel planingSlotModel = new PlaningSlotModel(categoryInfo, homeContentModel.getPsIsPlaningSlot(), homeContentModel.getPsIsUnderLatest(), homeContentModel.getPsPlanningSlotPosition(), homeContentModel.getPsPlaningSlotId());
        intent.putExtra("index", categoryInfo);
        // The slot model is always built, but it is attached only when the home content is flagged
        // as a planning slot.
        if (homeContentModel.getPsIsPlaningSlot()) {
            intent.putExtra("planing_slot_model", planingSlotModel);
        }
        intent.putExtra("home_content", homeContentModel);
        context.startActivity(intent);
    }

    public void openMsTargetMagazines(Context context, HomeContentModel homeContentModel) {
        Intent intent = new Intent(context, AllMagazineActivity.class);
        final CategoryInfo categoryInfo = new CategoryInfo(homeContentModel.getHomeContentId(), homeContentModel.getHomeContentTitle(), homeContentModel.getPsPlanningSlotPosition());
        final PlaningSlotModel planingSlotModel = new PlaningSlotModel(categoryInfo, homeContentModel.getPsIsPlaningSlot(), homeContentModel.getPsIsUnderLatest(), homeContentModel.getPsPlanningSlotPosition(), homeContentModel.getPsPlaningSlotId());
        intent.putExtra("index", categoryInfo);
        if (homeContentModel.getPsIsPlaningSlot()) {
            intent.putExtra("planing_slot_model", planingSlotModel);
        }
        intent.putExtra("home_content", homeContentModel);
        // Identical to openAllMagazinesFromHome except for this extra flag, which the receiving
        // activity reads to tell the two routes apart.
        intent.putExtra("ms_target_magazine", true);
        context.startActivity(intent);
    }

    /**
     * Either branch finishes the calling activity after starting the next screen. The body id is
     * forwarded only on the free-access route, under the key "BSSID".
     */
    public void openLoginOrHome(Activity activity, String bodyId, boolean isLoggedIn) {

        if (isLoggedIn) {
            activity.startActivity(createHomeIntent(activity));
            activity.finish();
        } else {
            Intent intent = createFreeAccessIntent(activity);
            intent.putExtra("BSSID", bodyId);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public void openAllMagazinesForSlot(Context context, PlaningSlotModel planingSlotModel) {
        Intent intent = new Intent(context, AllMagazineActivity.class);
        // The category comes from the slot model itself, and the model is attached only when it
        // reports being a planning slot.
        intent.putExtra("index", planingSlotModel.getCategoryInfo());
        if (planingSlotModel.isPlaningSlot()) {
            intent.putExtra("planing_slot_model", planingSlotModel);
        }
        context.startActivity(intent);
    }

    public Intent createEntryIntent(Context context) {
        Intent intent = new Intent(context, EntryActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the whole existing back stack, so the new
        // screen becomes the only one and Back leaves the app. The same flags are used by the
        // other create*Intent methods and by openActivityClearTop.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public Intent createFreeAccessIntent(Context context) {
        Intent intent = new Intent(context, FreeAccessRegsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public Intent createHomeIntent(Context context) {
        Intent intent = new Intent(context, HomeContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public Intent createSplashIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public Intent createLoginIntent(Context context, String presetLoginId) {
        return new LoginActivity.IntentBuilder(context).setUserId(presetLoginId).build();
    }


    /**
     * Starts without flags, so a non-activity context would need NEW_TASK, which this method does
     * not add.
     */
    public void openActivity(Context context, Class activityToOpen) {
        Intent intent = new Intent(context, activityToOpen);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param activityToOpen
     * @param pageType       type of the page
     */
    public void openBrowser(Context context, Class activityToOpen, InternalBrowserActivity.PageType pageType) {
        Intent intent = new Intent(context, activityToOpen);
        intent.putExtra("type", pageType);
        context.startActivity(intent);
    }

    /**
     * Opens the given activity in a new, cleared task
     */
    public void openActivityClearTop(Context context, Class activityToOpen) {
        Intent intent = new Intent(context, activityToOpen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * starts the model view service
     */
    public void startModelViewService() {
        // Uses the application context, so the service start is not tied to any activity's
        // lifetime.
        Intent intent = new Intent(MagazineApplication.getAppContext(), ModelViewService.class);
        MagazineApplication.getAppContext().startService(intent);
    }

    /**
     * opens the Debug Options screen
     *
     * @param context the context of the current Activity where we open the debug screen from
     */
    public void openDebugOptions(Context context) {
        Intent intent = new Intent(context, DebugOptionsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Redirects user to entry page if content can't be accessed or to Home page otherwise
     *
     * @param activity the activity from which the user is navigating
     */
    public void redirectAfterLogin(Activity activity) {

        // Both branches finish the caller so the login screen is not left in the back stack.
        if (!LoginManager.getInstance().canAccessContent()) {
            activity.startActivity(createEntryIntent(activity));
            activity.finish();
        } else {
            activity.startActivity(createHomeIntent(activity));
            activity.finish();
        }
    }

    /**
     * Redirects user to entry page if not logged in as B2B or to Home page if logged in as B2B
     *
     * @param activity the activity from which the user is navigating
     */
    public void redirectToHome(Activity activity) {
        if (!LoginManager.getInstance().isB2bLoggedIn()) {
            activity.startActivity(createEntryIntent(activity));
            activity.finish();
        } else {
            activity.startActivity(createHomeIntent(activity));
            activity.finish();
        }
    }

    /**
     * Opens the given issue
     */
    public void openIssueDetail(final Issue issue, final Activity activity) {
        // A null issue is silently ignored.
        if (issue != null) {
            activity.startActivity(IssueDetailActivity.Companion.createIntent(activity, issue));
        }
    }

    public void showIssue(Issue issue, FragmentActivity fragment) {
        final boolean isMsAvailable = LoginManager.getInstance().isMsAvailable();
        final boolean isOpenViewerByLongTap = SettingManager.isOpenViewerByLongTapInHome();
        // The detail screen is shown when either setting is true. Only when both are false is the
        // issue opened directly.
        if (isMsAvailable || isOpenViewerByLongTap) {
            openIssueDetail(issue, fragment);
        } else {
            openIssueInFragment(issue, fragment);
        }
    }

    private Navigator() {
        //no instance
    }

    /**
     * Loads an issue and opens issue detail
     *
     * @param context the activity from which we load the issue
     * @param issueId the issue id
     */
    public void loadAndOpenIssue(final Context context, String issueId) {
        // The callback may run after the activity is gone. The context is cast to FragmentActivity
        // only on the error path, so a plain Context fails there with ClassCastException.
        IssueProvider.getInstance().getIssueById(issueId, new LoadListener<Issue>() {
            @Override
            public void onLoaded(Issue issue, LoadStatus status, RemException exception) {
                // An intermediate empty result is not the answer yet: ISSUE_NULL is shown only on
                // the last call. A found issue opens at once, as the loader passes an issue once.
                if (issue == null) {
                    if (!status.hasMoreCalls()) {
                        RemException e = new RemException(RemException.Type.ISSUE_NULL);
                        UiUtil.getInstance().showRemExceptionOnly((FragmentActivity) context, e);
                    }
                } else {
                    context.startActivity(IssueDetailActivity.Companion.createIntent(context, issue));
                }
            }
        });
    }


    /**
     * Loads an issue and opens issue detail once no more calls are pending. Shows an error when the issue is null
     *
     * @param context the activity from which we load the issue
     * @param issueId the issue id
     */
    public void loadAndOpenIssueWithCheck(final Context context, String issueId) {
        IssueProvider.getInstance().getIssueById(issueId, new LoadListener<Issue>() {
            @Override
            public void onLoaded(Issue issue, LoadStatus status, RemException exception) {
                // The listener can be called more than once. Intermediate results that report more
                // pending calls are ignored, and only the final call opens the issue or shows
                // ISSUE_NULL.
                if (!status.hasMoreCalls()) {
                    if(issue == null){
                        RemException e = new RemException(RemException.Type.ISSUE_NULL);
                        UiUtil.getInstance().showRemExceptionOnly((FragmentActivity) context, e);
                    } else {
                        context.startActivity(IssueDetailActivity.Companion.createIntent(context, issue));
                    }
                }
            }

        });
    }

    /**
     * Opens the given issue with the given activity
     */
    public void openIssueInFragment(Issue issue, final FragmentActivity fragment) {
        // No null check is made here, unlike openIssueDetail, so a null issue throws
        // NullPointerException.
        issue.open(fragment);
    }
}
