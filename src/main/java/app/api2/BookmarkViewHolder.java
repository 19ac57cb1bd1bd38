/*
 * Binds a Bookmark to a list row that shows its title and issue name, page position, heading and a
 * date line, using the cover and click handling of BaseIssueViewHolder with small thumbnail
 * dimensions. Instances come only from create, which inflates list_bookmark_item. Taps on the
 * cover image and on the info container both go to openBookmark, which either opens the issue
 * detail screen or opens the issue at the saved reader location, then records a tap event. The
 * delete button removes the bookmark from BookmarkProvider and then from the adapter that owns the
 * row.
 */
package app.api2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.Bookmark;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.ralvavan.BookmarkProvider;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.view.adapter.base.DataListAdapter;
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder;

public class BookmarkViewHolder extends BaseIssueViewHolder<Bookmark> {

    private final TextView issueDateView;
    private final TextView headingView;
    private final TextView pageNumView;
    private final TextView dateView;
    private final DataListAdapter adapter;

    /**
     * Private so that create is the only entry point; the four text views are looked up once here
     * from the inflated row, and the adapter is kept only for the delete listener.
     */
    private BookmarkViewHolder(final View itemView,
                               final FragmentActivity fragmentManager,
                               final DataListAdapter adapter) {
        super(itemView, fragmentManager,
                R.dimen.issue_small_thumbnail_width,
                R.dimen.issue_small_thumbnail_height);

        issueDateView = itemView.findViewById(R.id.title_issue_name);
        pageNumView = itemView.findViewById(R.id.bookmark_position);
        headingView = itemView.findViewById(R.id.bookmark_title);
        dateView = itemView.findViewById(R.id.bookmark_date);
        this.adapter = adapter;
    }

    /**
     * Opens the bookmarked location of the specified issue.
     *
     * @param bookmark bookmark location.
     */
    private void openBookmark(Bookmark bookmark) {
        // The route depends on LoginManager: when isMsAvailable is true the issue detail screen
        // opens and the saved reader location is not used; otherwise the issue itself opens at
        // getReaderLocation.
        if (LoginManager.getInstance().isMsAvailable()) {
            Navigator.getInstance().openIssueDetail(bookmark.getIssue(),
                    activity);
        } else {
            toIssue(bookmark).open(activity,
                    bookmark.getReaderLocation());
        }

        // Tracking runs after either route, tagged as a tap via bookmark and carrying the issue's
        // title.
        ReproHelper.trackTapIssue(
                ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_BOOKMARK,
                toIssue(bookmark).getTitle());
    }

    @Override
    protected void clearOriginalView() {
        issueDateView.setText("");
        pageNumView.setText("");
        headingView.setText("");
        dateView.setText("");
    }

    @Override
    protected void setupOriginalView(final Bookmark bookmark) {
        issueDateView.setText(MagazineApplication.getAppContext().getString(R.string.title_issue_name, bookmark.getTitleName(), bookmark.getIssueName()));

        final int pageNum = bookmark.getPageNum();
        // A page number of zero leaves the position blank; otherwise the bookmark_position string
        // is filled with page and total, e.g. 12 and 80 for the twelfth of eighty pages.
        if (pageNum == 0) {
            pageNumView.setText("");
        } else {
            pageNumView.setText(MagazineApplication.getAppContext().getString(R.string.bookmark_position, pageNum, bookmark.getTotalPageNum()));
        }

        headingView.setText(bookmark.getHeading());

        // The date text is built from both the bookmark's creation date and the end publication
        // date, so both must be available on the bookmark.
        dateView.setText(DisplayTextUtil.formatBookmarkDate(
                bookmark.getCreateDate(), bookmark.getEndPublicationDate()));
    }

    /**
     * Generates a new {@link BookmarkViewHolder} instance.
     *
     * @param virtualParent virtual reference to parent.
     * @return new view holder.
     */
    public static BookmarkViewHolder
    create(final ViewGroup virtualParent, final FragmentActivity fragmentManager, final DataListAdapter adapter) {
        View view = getItemView(virtualParent,
                R.layout.list_bookmark_item);
        return new BookmarkViewHolder(view, fragmentManager, adapter);
    }

    /**
     * Provides an item click listener that opens the bookmark for a specific
     * issue.
     *
     * @return click listener instance.
     */
    private ItemClickListener<Bookmark> bookmarkClickListener() {
        return this::openBookmark;
    }


    @Override
    protected Issue getIssueForIssueDetails(Bookmark item) {
        return item.getIssue();
    }

    @Override
    protected void initializeIcon(Bookmark item) {
        // nothing to do
    }

    @Override
    protected ItemClickListener<Bookmark> getCoverImageShortClickListener() {
        return bookmarkClickListener();
    }

    @Override
    protected ItemClickListener getDeleteButtonClickListener() {
        // Removal from the stored bookmarks comes before the row leaves the adapter; both happen
        // directly on the tap with no confirmation or progress step.
        return new ItemClickListener<Bookmark>() {
            @Override
            public void onAction(Bookmark item) {
                BookmarkProvider.getInstance().remove(item);
                adapter.removeItem(item);
            }
        };
    }

    @Override
    protected ItemClickListener<Bookmark> getInfoContainerClickListener() {
        return bookmarkClickListener();
    }

    @Override
    protected Issue toIssue(Bookmark item) {
        return item.getIssue();
    }
}
