/*
 * Tracks reading in the viewer as a single enum instance whose @Subscribe methods receive
 * lifecycle and page-change events from an Otto bus. A resume or page change stamps readStart. The
 * next page change or pause passes the stored page numbers and that start time to sendReadLog,
 * which reports the read in the background if more than a second has passed. Page changes also
 * send a page view and notify the page-count listener, and a count of 1 set through setCountEvent
 * also triggers the last-page listener. setIssue and the three listeners must be called before
 * events arrive, because the handlers use them without null checks.
 */
package jp.co.valvilio.magazine.ralvavan;

import android.os.Handler;
import android.os.Looper;

import app.event.LifecycleEvent;
import app.event.PageChangedEvent;

import background.BackgroundTask2;

import service.TrackingService;
import session.UserSessionHolder;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import jp.co.valvilio.magazine.fragment.dialog.AppDialogOnViewerFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.ReproHelper;

import org.json.JSONException;

import com.squareup.otto.Subscribe;

public enum ReaderEvents implements AppDialogOnViewerFragment.GoToFirstPageListener {
    INSTANCE;
    
    /**
     * 読了スタートからイベントを送るまでの最小時間。
     */
    private final static int MINIMUM_DURATION_MILLISECOND = 1000;
    
    Issue issue;

    private LastPageDialogListener lastPageDialogListener;

    private BackToFirstPageListener backToFirstPageListener;
    private PageCountListener pageCountListener;
    private int countEvent = 0;
    
    private Timestamp readStart;
    private String[] currentPage;
    
    public interface LastPageDialogListener {
        void onLastPage();
    }

    public interface BackToFirstPageListener {
        void onBackToFirstPage();
    }

    public interface PageCountListener {
        void onPageCount(int page, int count);
    }

    /**
     * Splits the page's semicolon-separated numbers and adds one to each, so "0;1" becomes ["1",
     * "2"]; a part that is not an integer makes parseInt throw NumberFormatException.
     */
    private String[] toPageNumbers(PageChangedEvent event) {
        String[] pageNumbers = event.getPage().getPageNumbers().split(";");
        for (int i = 0; i < pageNumbers.length; i++) {
            pageNumbers[i] = String.valueOf(Integer.parseInt(pageNumbers[i]) + 1);
        }
        return pageNumbers;
    }
    
    
    /**
     * Checks run in order and the first match wins, so a user who is both b2b-logged-in and has
     * free access gets "1". The media-station branch returns whatever LoginManager supplies, and
     * "0" is the fallback.
     */
    private String getPageType() {
        String pageType;
        if (LoginManager.getInstance().isB2bNormalLoggedIn()) {
            // b2b契約
            pageType = "1";
        } else if (LoginManager.getInstance().isFreeAccessAvailable()) {
            pageType = "3";
        } else if (LoginManager.getInstance().isB2bWifiLoggedIn()) {
            // WiFi連携
            pageType = "4";
        } else if (LoginManager.getInstance().isMsAvailable()) {
            // メディアステーション
            pageType = LoginManager.getInstance().getMsTrackingUserType2();
        } else {
            pageType = "0";
        }
        return pageType;
    }
    
    /**
     * Sends one page view for the whole spread, then calls the page-count listener once per page
     * number with the current countEvent; while countEvent is 1 the last-page listener is also
     * called once per page number.
     */
    private void reportPages(String[] currentPage) throws JSONException {
        sendPageView();
        for(String eachPage : currentPage) {
            pageCountListener.onPageCount(Integer.parseInt(eachPage), countEvent);
            if (countEvent == 1) {
                lastPageDialogListener.onLastPage();
            }
        }
    }

    private void sendReadLog() {
        if (LoginManager.getInstance().isPreviewUser()) {
            return;
        }
        
        // MS利用可能かつMS対象雑誌でない場合、送らない
        if (LoginManager.getInstance().isMsAvailable() && !LoginManager.getInstance().isMsTargetMagazine(issue.getId())) {
            return;
        }

        // Both are null before the first page change and after resetReadStart, and readStart is
        // also null after a pause, so no read is reported without a page and a start time.
        if (readStart == null || currentPage == null) {
            return;
        }

        final User user = UserSessionHolder.getInstance().getUser();
        if (user == null) {
            AppLogger.INSTANCE.warn("couldn't get user");
            return;
        }

        final Timestamp timestamp = new Timestamp(new Date().getTime());
        // Only reads lasting more than 1000 ms are sent: a start at t with now at t+1500 passes,
        // while exactly t+1000 does not.
        if ((timestamp.getTime() - readStart.getTime()) > MINIMUM_DURATION_MILLISECOND) {
            // Copies the fields into finals so the posted task reports the values as they are now,
            // even if a later page change or pause replaces the fields before it runs.
            final String[] currentPage = ReaderEvents.this.currentPage;
            final Timestamp readStart = ReaderEvents.this.readStart;
            final String userId = user.getEasyId();
            final String pageType = getPageType();
            // The duration is logged in whole seconds by integer division, so 1500 ms shows as 1.
            AppLogger.INSTANCE.log("PageID: " + Arrays.toString(currentPage) + ",duration(sec) : "
                    + ((timestamp.getTime() - readStart.getTime()) / 1000));

            // The report is posted to the main thread's looper, which then starts BackgroundTask2
            // so the tracking call runs in its doInBackground.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new BackgroundTask2() {
                        @Override
                        protected void doInBackground() {
                            // issue is read when the task runs, not when the read ended, so the
                            // issue set at run time is the one reported.
                            TrackingService.getInstance().reportRead(ReaderEvents.this.issue.getTitle().getId(),
                                    ReaderEvents.this.issue.getId(), currentPage, readStart, timestamp, userId, pageType);
                        }
                    }.execute();
                }
            });
        }
    }

    /**
     * Reports only the last page number of the spread, for example "3" for ["2", "3"], and skips
     * preview users.
     */
    private void sendPageView() throws JSONException {
        if (!LoginManager.getInstance().isPreviewUser()) {
            MagazineAnalytics.INSTANCE.trackViewerPageAsync(issue,
                    DisplayTextUtil.lastElement(currentPage));
        }
    }
    
    /**
     * ライフサイクルイベント受信
     * 
     * @param event LifecycleEvent
     */
    @Subscribe
    public void onLifeCycleEvent(LifecycleEvent event) {
        switch (event.getState()) {
        case RESUME:
            // Clears the count so a last-page flag set before the pause does not fire on the first
            // page change after resuming.
            countEvent = 0;
            if (readStart != null) {
                // NOTE: onResumeを呼ばれている場合、readStartはnullになっているはず
                AppLogger.INSTANCE.warn("readStart is null. something wrong.");
            }
            // Any earlier start is overwritten here without a read log being sent for it.
            readStart = new Timestamp(new Date().getTime());
            ReproHelper.trackScreen(ReproHelper.ScreenEvent.VIEWER);
            break;
        case PAUSE:
            // The read up to the pause is sent before the start is cleared. currentPage stays set,
            // but sendReadLog does nothing until a resume or page change stamps a new start.
            sendReadLog();
            readStart = null;
            break;
        default:
            // 他の状態には対応していない
            break;
        }
    }
    
    /**
     * ページ変更イベントを受信
     * @param event PageChangedEvent
     * @throws JSONException 
     */
    @Subscribe
    public void onPageChangedEvent(PageChangedEvent event) throws JSONException {
        // 先行して読了ログを吐く
        sendReadLog();

        // The previous page's read was sent just above with the old start and pages; only now are
        // both replaced for the new page.
        readStart = new Timestamp(new Date().getTime());
        currentPage = toPageNumbers(event);
        reportPages(currentPage);
    }

    /**
     * Clears both fields, so sendReadLog reports nothing until the next page change sets them
     * again; a resume alone restores only the start.
     */
    public void resetReadStart() {
        currentPage = null;
        readStart = null;
    }

    /**
     * Called by the viewer dialog's go-to-first-page action and forwarded to the listener given to
     * setBackToFirstPageListener.
     */
    @Override
    public void clicked() {
        backToFirstPageListener.onBackToFirstPage();
    }

    /**
     * A count of 1 makes the next page change call the last-page listener; a resume resets it to
     * 0.
     */
    public void setCountEvent(int count) {
        countEvent = count;
    }

    public void setBackToFirstPageListener(BackToFirstPageListener listener) {
        this.backToFirstPageListener = listener;
    }

    public void setLastPageDialogListener(LastPageDialogListener listener) {
        lastPageDialogListener = listener;
    }

    public void setPageCountListener(PageCountListener listener) {
        this.pageCountListener = listener;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }

}
