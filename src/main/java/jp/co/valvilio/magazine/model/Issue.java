/*
 * Wraps a kiosk issue record as a serializable model. The constructor fills most fields once,
 * reading page count, publisher and identifier code from the record's metadata map and resolving
 * the cover URL, file size and download marker path through the image, login and storage services.
 * Derived values are not refreshed afterwards; only previewImageUrl, coverImageUrl and the retry
 * flag change later, through setters. Static helpers sort or reorder issue lists, and the open
 * overloads hand the issue id to the reader helper. The kiosk record is transient, so calls that
 * read it directly need an instance that has not been through serialization.
 */
package jp.co.valvilio.magazine.model;

import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.service.image.UrlProviderInterface;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.kiosk3.IssueKioskUtils;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper;
import jp.co.valvilio.magazine.ralvavan.helper.ViewerLoadingCallback;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.ZaveStorageManager;
import reporting.ErrorReporter;

public class Issue implements Serializable {

    /**
     * Transient, so it is null after deserialization; isEmptyPreviewIds, setPreviewImageUrl and
     * the copy constructor read it.
     */
    private transient IssueKiosk issueKiosk;
    private Title title;
    private String id;
    private String name;
    private String coverImageUrl;
    private String previewImageUrl;
    private String description;
    private Date publicationDate;
    private Date endPublicationDate;
    private String publisherInfo;
    private int totalPageNum;
    private long zaveFileSize;
    private String JANCode;
    private String fullyDownloadedPath;
    /**
     * Set only by setIsRetryForOpenStarted and never cleared in this class.
     */
    private boolean isRetryForOpen;

    public Issue(IssueKiosk issueKiosk) {
        this.issueKiosk = issueKiosk;
        title = getTitle(issueKiosk);
        id = issueKiosk.getId();
        name = issueKiosk.getName();
        coverImageUrl = getCoverImageUrl(issueKiosk);
        description = issueKiosk.getDescription();
        publicationDate = issueKiosk.getPublicationDate();
        endPublicationDate = issueKiosk.getEndPublicationDate();
        totalPageNum = getTotalPageNum(issueKiosk);
        publisherInfo = getPublisherInfo(issueKiosk);
        // The login lock state is read here and in getFullyDownloadedPath at construction only, so
        // later lock changes do not update the size or path.
        zaveFileSize = getZaveFileSize(issueKiosk);
        JANCode = getJANCode(issueKiosk);
        fullyDownloadedPath = getFullyDownloadedPath(issueKiosk);
    }

    /**
     * Rebuilds every derived field from the shared kiosk record instead of copying this object's
     * fields, so a cover URL set through setCoverImageUrl, the preview URL and the retry flag are
     * not carried over.
     */
    public Issue(Issue other) {
        this(other.issueKiosk);
    }

    /**
     * Puts issues with an end date before those without, then orders by ascending end date; when
     * both lack one, or the dates are equal, it falls back to compareByPublicationDate. Example:
     * this has an end date and other has none, so the result is -1.
     */
    public int compareByEndPublicationDate(Issue other) {

        Date thisDate = this.getEndPublicationDate();
        Date otherDate = other.getEndPublicationDate();

        if (thisDate == null || otherDate == null) {
            if (thisDate != null) {
                return -1;
            } else if (otherDate != null) {
                return 1;
            } else {
                return this.compareByPublicationDate(other);
            }

        } else {

            int result = thisDate.compareTo(otherDate);

            if (result == 0) {
                result = this.compareByPublicationDate(other);
            }

            return result;

        }
    }

    /**
     * Orders by ascending publication date, and both dates must be non-null. Ties are broken by
     * title name with the arguments swapped, so issues with equal dates come out in reverse
     * case-insensitive title order.
     */
    public int compareByPublicationDate(Issue other) {

        int result = this.getPublicationDate().compareTo(other.getPublicationDate());

        if (result == 0) {
            result = Title.compareByName(other.getTitle(), this.getTitle());
        }

        return result;
    }

    /**
     * Converts a dimension resource to whole pixels for the current display density, using the
     * application context so no activity is needed.
     */
    private int toPixelSize(int dimenResId) {
        Resources resources = MagazineApplication.getAppContext().getResources();
        return resources.getDimensionPixelSize(dimenResId);
    }

    /**
     * @return the coverImageUrl
     */
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /**
     * Asks the image service for a thumbnail-sized, filled JPG URL of the cover ids and prefers
     * the cached URL, building a fresh one only when the cache gives none. It assigns the field as
     * well as returning it.
     */
    private String getCoverImageUrl(IssueKiosk issueKiosk) {

        Point size = new Point(toPixelSize(R.dimen.issue_thumbnail_width),
                toPixelSize(R.dimen.issue_thumbnail_height));

        UrlProviderInterface provider = ServiceLocator
                .getInstance()
                .getService(ImageServiceInterface.class)
                .getUrlProvider()
                .setSize(size)
                .setScaleType(Kyashu.ScaleType.FILL)
                .setFormat(Kyashu.Format.JPG)
                .setIds(issueKiosk.getCoverIdList())
                .setVersion(issueKiosk.getVersion());

        coverImageUrl = provider.getCacheImageUrl();

        if (TextUtils.isEmpty(coverImageUrl)) {
            try {
                coverImageUrl = provider.getImageUrl();
            } catch (ClassCastException e) {
                CrashlyticsWrapper.INSTANCE.log("issue id : " + issueKiosk.getId());
                CrashlyticsWrapper.INSTANCE.log("issue name : " + issueKiosk.getTitleName());
                CrashlyticsWrapper.INSTANCE.recordException(e);
            }
        }

        return coverImageUrl;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the endPublicationDate
     */
    public Date getEndPublicationDate() {
        return endPublicationDate;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the previewImageUrl
     */
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    /**
     * @return the publicationDate
     */
    public Date getPublicationDate() {
        return publicationDate;
    }

    /**
     * @return the title
     */
    public Title getTitle() {
        return title;
    }

    private Title getTitle(IssueKiosk issueKiosk) {
        return new Title(issueKiosk.getTitleBundleId(), issueKiosk.getTitleName());
    }

    /**
     * @return the publisherInfo
     */
    public String getPublisherInfo() {
        return publisherInfo;
    }

    /**
     * Reads the publisher map from metadata. With several entries the result is the last value its
     * iteration yields; with no map it is the empty string.
     */
    private String getPublisherInfo(IssueKiosk issueKiosk) {
        String result = "";

        HashMap<String, Object> metadatas = issueKiosk.getMetaDatas();
        @SuppressWarnings("unchecked")
        HashMap<String, Object> publisherInfo = (HashMap<String, Object>) metadatas.get("publisher");

        if (publisherInfo != null) {
            for (Object object : publisherInfo.values()) {
                result = (String) object;
            }
        }
        return result;
    }

    public boolean isEmptyPreviewIds() {
        return issueKiosk.getPreviewIds().isEmpty();
    }

    /**
     * Page is one-based: with three preview ids, page 3 selects index 2 and page 4 returns early,
     * leaving previewImageUrl unchanged. Uses the same size, scale and format as the cover
     * thumbnail.
     */
    public void setPreviewImageUrl(int page) {

        if (issueKiosk.getPreviewIds().size() == 0) {
            return;
        }

        if (issueKiosk.getPreviewIds().size() < page) {
            return;
        }

        Point size = new Point(toPixelSize(R.dimen.issue_thumbnail_width),
                toPixelSize(R.dimen.issue_thumbnail_height));

        UrlProviderInterface provider = ServiceLocator
                .getInstance()
                .getService(ImageServiceInterface.class)
                .getUrlProvider()
                .setSize(size)
                .setScaleType(Kyashu.ScaleType.FILL)
                .setFormat(Kyashu.Format.JPG)
                .setId(issueKiosk.getPreviewIds().get(page - 1))
                .setVersion(issueKiosk.getVersion());

        previewImageUrl = provider.getCacheImageUrl();
        if (TextUtils.isEmpty(previewImageUrl)) {
            previewImageUrl = provider.getImageUrl();
        }
    }

    /**
     * @return the totalPageNum
     */
    public int getTotalPageNum() {
        return totalPageNum;
    }

    /**
     * A missing or non-numeric pagecount makes Integer.valueOf throw NumberFormatException, which
     * is logged and turned into 0.
     */
    private int getTotalPageNum(IssueKiosk issueKiosk) {
        int result;

        try {
            HashMap<String, Object> metadatas = issueKiosk.getMetaDatas();
            result = Integer.valueOf((String) metadatas.get("pagecount"));
        } catch (NumberFormatException e) {
            AppLogger.INSTANCE.log(issueKiosk.toString() + " PageCount is null");
            result = 0;
        }

        return result;
    }

    /**
     * @return the zaveFileSize
     */
    public long getZaveFileSize() {
        return zaveFileSize;
    }

    /**
     * Uses the preview source when the issue is locked for ticket and the full content source
     * otherwise, the same choice getFullyDownloadedPath makes; returns 0 when no source is found.
     */
    private long getZaveFileSize(IssueKiosk issueKiosk) {
        Source source = IssueKioskUtils.findSource(
                MagazineApplication.getAppContext(),
                issueKiosk,
                LoginManager.getInstance().isLockedForTicket(issueKiosk.getId())
                        ? SourceInfo.SourceType.PREVIEW
                        : SourceInfo.SourceType.CONTENT
        );

        return source != null ? source.getFileSize() : 0;
    }

    /**
     * @return the jANCode
     */
    public String getJANCode() {
        return JANCode;
    }

    /**
     * Takes the value entry of the first element in the identifier list. An absent or empty list,
     * or a first element without a value key, gives the empty string.
     */
    private String getJANCode(IssueKiosk issue) {
        String result = "";

        HashMap<String, Object> metadatas = issue.getMetaDatas();
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> jan = (ArrayList<HashMap<String, String>>) metadatas.get("identifier");

        if (jan != null && jan.size() > 0) {
            HashMap<String, String> janInfo = jan.get(0);

            if (janInfo.containsKey("value")) {
                result = janInfo.get("value");
            }
        }
        return result;
    }

    /**
     * Sorts in place by case-insensitive title name, with null titles last; a null list is
     * ignored.
     */
    public static void sortByTitleName(List<Issue> issues) {
        if (issues == null) {
            return;
        }

        Collections.sort(issues, new Comparator<Issue>() {

            @Override
            public int compare(Issue lhs, Issue rhs) {
                return Title.compareByName(lhs.getTitle(), rhs.getTitle());
            }
        });
    }

    /**
     * Calling rhs.compareByPublicationDate(lhs) reverses the order, putting the newest first. For
     * equal dates the two reversals cancel, so titles end up in ascending name order. Any
     * exception from the sort is reported instead of thrown.
     */
    public static void sortByPublicationDate(List<Issue> issues) {
        if (issues == null) {
            return;
        }

        try {
            Collections.sort(issues, new Comparator<Issue>() {

                @Override
                public int compare(Issue lhs, Issue rhs) {
                    return rhs.compareByPublicationDate(lhs);
                }
            });
        } catch (Exception e) {
            ErrorReporter.report(new Exception("Issue sortByPublicationDate Exception " + e.getLocalizedMessage()));
        }
    }

    /**
     * Returns issues in the order of idList, taking the first issue whose id matches each entry.
     * Ids with no match are skipped, and a repeated id adds the same issue again. Example: ids [b,
     * a, x] over issues [a, b] give [b, a]. Returns null if either list is null.
     */
    public static List<Issue> sortJsonOrder(List<String> idList, List<Issue> issueList) {

        // none of Null
        if (idList == null || issueList == null) {
            return null;
        }

        List<Issue> returnedList = new ArrayList<>();

        for (String id : idList) {
            for (Issue issue : issueList) {
                if (id.equals(issue.id)) {
                    returnedList.add(issue);
                    break;
                }
            }
        }
        return returnedList;
    }

    /**
     * Compares by id only, so this issue's id must be non-null.
     */
    public boolean isEqual(Issue other) {
        return this.id.equals(other.getId());
    }

    /**
     * True when the marker file exists at the path fixed during construction.
     */
    public boolean isFullyDownloaded() {
        return new File(fullyDownloadedPath).exists();
    }

    public boolean isRetryForOpen() {
        return isRetryForOpen;
    }

    /**
     * Builds storage directory, then "_" plus the source's internal id, then ".downloaded", for
     * the source chosen as in getZaveFileSize. Without a source the path is the empty string.
     */
    private String getFullyDownloadedPath(IssueKiosk issueKiosk) {
        String result = "";

        Source source = IssueKioskUtils.findSource(
                MagazineApplication.getAppContext(),
                issueKiosk,
                LoginManager.getInstance().isLockedForTicket(issueKiosk.getId())
                        ? SourceInfo.SourceType.PREVIEW
                        : SourceInfo.SourceType.CONTENT
        );

        if (source != null) {
            String downloadedName = "_"
                    + source.getInternalId()
                    + File.separator
                    + ".downloaded";

            result = ZaveStorageManager.INSTANCE.getDirectory()
                    + File.separator
                    + downloadedName;
        }

        return result;
    }

    /**
     * A null URL is ignored, so the current URL is kept.
     */
    public void setCoverImageUrl(String coverImageUrl) {
        if (coverImageUrl != null) {
            this.coverImageUrl = coverImageUrl;
        }
    }

    public void open(FragmentActivity from) {
        // default request code for the reader
        open(from, null, 4816);
    }

    public void open(FragmentActivity from, int requestCode) {
        open(from, null, requestCode);
    }

    public void open(FragmentActivity from, ReaderLocation readerLocation) {
        open(from, readerLocation, 4816);
    }

    /**
     * All overloads end here. A null readerLocation is passed on unchanged to the reader helper,
     * and loading progress goes to a ViewerLoadingCallback bound to the same activity.
     */
    private void open(FragmentActivity from, ReaderLocation readerLocation, int requestCode) {
        final FragmentActivity activity = from;
        String id = this.getId();
        RalvavanViewerHelper.openReader(
                activity,
                id,
                readerLocation,
                requestCode,
                new ViewerLoadingCallback(activity)
        );
    }

    @Override
    public String toString() {
        return "Issue{" +
                ", title=" + title +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", coverImageUrl='" + coverImageUrl + '\'' +
                ", previewImageUrl='" + previewImageUrl + '\'' +
                ", description='" + description + '\'' +
                ", publicationDate=" + publicationDate +
                ", endPublicationDate=" + endPublicationDate +
                ", publisherName=" + publisherInfo +
                ", totalPageNum=" + totalPageNum +
                ", zaveFileSize=" + zaveFileSize +
                ", JANCode='" + JANCode + '\'' +
                ", fullyDownloadedPath='" + fullyDownloadedPath + '\'' +
                '}';
    }

    public void setIsRetryForOpenStarted() {
        isRetryForOpen = true;
    }

    /**
     * Parses the key as a one-based page number and updates the preview URL of item, not of this.
     * A non-numeric key throws NumberFormatException, and an out-of-range page returns item's
     * earlier preview URL.
     */
    public String setAndGetPreviewURL(Issue item, String nextPageURLKey){
        int nextPageIndex = Integer.parseInt(nextPageURLKey);
        item.setPreviewImageUrl(nextPageIndex);
        return item.getPreviewImageUrl();
    }
}
