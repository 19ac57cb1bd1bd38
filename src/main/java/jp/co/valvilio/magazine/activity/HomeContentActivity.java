package jp.co.valvilio.magazine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import coachmark.CoachMark;
import coachmark.CoachMarkPopup;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.InternalBrowserActivity.PageType;
import jp.co.valvilio.magazine.fragment.MainNavFragment;
import jp.co.valvilio.magazine.fragment.mypage.MyPageFragment;
import jp.co.valvilio.magazine.mvvm.view.fragment.HomeContentFragment;
import jp.co.valvilio.magazine.mvvm.view.fragment.ShBaseParentFragment;
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper;
import jp.co.valvilio.magazine.ralvavan.helper.ViewerLoadingCallback;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.ConstUtil;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.provider.NewsSettings;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler;

/**
 * The home screen that Navigator opens after the start and the sign-in: it holds one main
 * navigation fragment at a time (home content, search, my page), switched by the tab bar at the
 * bottom, and applies the fragment's toolbar settings. The view holders of the home content reach
 * it for the shared view models and to open my page.
 * Fragment switching follows MainActivity, the older home screen of this package (the one that
 * only the tutorial screen opens, and that is written against older fragment bases).
 */
public class HomeContentActivity extends BaseToolbarActivity {

    private static final String CURRENT_FRAGMENT_KEY = "CurrentFragment";

    private Fragment currentFragment;
    private CoachMark coachMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_content);
        setupToolbar();

        findViewById(R.id.footer_home).setOnClickListener(v -> showFragment(HomeContentFragment.class, null));
        findViewById(R.id.footer_search).setOnClickListener(v -> showFragment(ShBaseParentFragment.class, null));
        findViewById(R.id.footer_my_page).setOnClickListener(v -> showFragment(MyPageFragment.class, null));

        showFragment(savedFragmentClass(savedInstanceState), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handlePendingUri()) {
            AppLogger.instance.info("pending uri is handled");
        }
    }

    /**
     * Opens the screen of the link that the start kept (AppLoadingActivity, SplashActivity), as the
     * older home screen does; a link of a type this screen has no page for stays pending.
     */
    private boolean handlePendingUri() {
        Uri uri = SchemeHandler.getPendingUri();
        SchemeHandler.SchemeMatch parsed = uri != null ? SchemeHandler.matchUri(uri) : null;
        if (parsed == null) {
            return false;
        }
        switch (parsed.getType()) {
            case OPEN_APP:
                break;
            case OPEN_NEWS:
                NewsSettings.getInstance().markShown();
                startActivity(InternalBrowserActivity.createIntent(this, PageType.NEWS));
                break;
            case OPEN_GUIDE:
                startActivity(InternalBrowserActivity.createIntent(this, PageType.GUIDE));
                break;
            case OPEN_ISSUE_DETAIL: {
                String issueId = parsed.getParameters().get(SchemeHandler.ParameterType.ISSUE_ID);
                String titleId = parsed.getParameters().get(SchemeHandler.ParameterType.TITLE_ID);
                if (issueId != null) {
                    Navigator.getInstance().loadAndOpenIssue(this, issueId);
                } else if (titleId != null) {
                    Navigator.getInstance().loadAndOpenIssueWithCheck(this, titleId);
                }
                break;
            }
            case OPEN_SETTING:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case OPEN_CACHE_MANAGEMENT:
                openMyPageOn(ConstUtil.Page.MYPAGE_DOWNLOAD_TAB);
                break;
            case OPEN_VIEWER:
                RalvavanViewerHelper.openReaderDefault(this,
                        parsed.getParameters().get(SchemeHandler.ParameterType.ISSUE_ID),
                        new com.ralvavan.dp.reader.model.locations.AnchorLocation(
                                parsed.getParameters().get(SchemeHandler.ParameterType.ANCHOR_LOCATION)),
                        new ViewerLoadingCallback(this));
                break;
            default:
                return false;
        }
        SchemeHandler.clearPendingUri();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFragment != null) {
            outState.putString(CURRENT_FRAGMENT_KEY, currentFragment.getClass().getName());
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Opens my page on its my search tab (the search home's "View more", the keyword limit's "Saved").
     */
    public void openMyPage() {
        openMyPageOn(ConstUtil.Page.MYPAGE_MY_SEARCH_TAB);
    }

    /**
     * Opens my page on its reading history tab.
     */
    public void openMyPageWithTab() {
        openMyPageOn(ConstUtil.Page.MYPAGE_READING_HISTORY_TAB);
    }

    /** Opens a new my page on the given tab. */
    private void openMyPageOn(ConstUtil.Page tab) {
        Bundle args = new Bundle();
        args.putInt("DeepLinkPages", ConstUtil.INSTANCE.getPageTabMap().get(tab));
        showFragment(MyPageFragment.class, args, true);
    }

    /**
     * Points at the tab bar once, the first time the home screen is free to show it.
     */
    public void showCoachMarkIfNeeded() {
        if (SharedPrefUtil.BOOLEAN_KEY.COACH_MARK_HOME.get() || isFinishing()) {
            return;
        }
        View tabs = findViewById(R.id.home_tab_layout);
        coachMark = new CoachMarkPopup.Builder(this, getWindow().getDecorView().getRootView(),
                getString(R.string.coach_mark_message_home), getString(R.string.coach_mark_home_finished),
                getResources().getDimension(R.dimen.coach_mark_home_circle))
                .withTop(true)
                .withTargetView(tabs)
                .withButtonClickListener(view -> {
                    coachMark.dismiss();
                    SharedPrefUtil.BOOLEAN_KEY.COACH_MARK_HOME.set(true);
                })
                .build();
        coachMark.show();
    }

    private void showFragment(Class<? extends Fragment> target, Bundle args) {
        showFragment(target, args, false);
    }

    /**
     * The same page is not shown again unless forceNew is set; a fragment kept by the fragment
     * manager under the class name is reused.
     */
    private void showFragment(Class<? extends Fragment> target, Bundle args, boolean forceNew) {
        if (!forceNew && currentFragment != null && target.getName().equals(currentFragment.getTag())) {
            return;
        }
        Fragment fragment = forceNew ? null : getSupportFragmentManager().findFragmentByTag(target.getName());
        if (fragment == null) {
            try {
                fragment = target.newInstance();
            } catch (Exception e) {
                AppLogger.instance.error("failed to create new instance of fragment", e);
                return;
            }
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment, target.getName())
                .commit();

        if (fragment instanceof MainNavFragment) {
            MainNavFragment page = (MainNavFragment) fragment;
            findViewById(R.id.toolbar).setVisibility(page.showToolbar() ? View.VISIBLE : View.GONE);
            setToolbarTitle(page.getToolbarTitle(), page.showToolbarLine());
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Fragment> savedFragmentClass(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(CURRENT_FRAGMENT_KEY);
            if (name != null) {
                try {
                    return (Class<? extends Fragment>) Class.forName(name);
                } catch (ClassNotFoundException e) {
                    AppLogger.instance.error("failed to get current fragment from saved instance state", e);
                }
            }
        }
        return HomeContentFragment.class;
    }
}
