/*
 * Binds a FavoriteTitle to a list row with large thumbnail dimensions whose only own text is the
 * issue name with its publication date. create inflates list_favorite_title_item; cover and
 * description taps are reported through ReproHelper with the issue title, tagged as coming from
 * the favorite-title list. The delete button removes the favorite by title id from
 * FavoriteTitleProvider and then drops the row from the adapter.
 */
package app.api2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.FavoriteTitle;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.ralvavan.FavoriteTitleProvider;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.view.adapter.base.DataListAdapter;
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder;

/**
 * Favorite title view holder.
 */
public class FavoriteTitleViewHolder extends BaseIssueViewHolder<FavoriteTitle> {

    private final TextView issueNameAndDateView;
    private final DataListAdapter adapter;

    /**
     * Private; create supplies the inflated row. The adapter is kept only for the delete listener.
     */
    private FavoriteTitleViewHolder(final View itemView,
                                    final FragmentActivity fragmentManager,
                                    final DataListAdapter adapter) {
        super(itemView, fragmentManager,
                R.dimen.issue_large_thumbnail_width,
                R.dimen.issue_large_thumbnail_height);

        issueNameAndDateView = itemView.findViewById(R.id.issue_name_and_date);
        this.adapter = adapter;
    }

    @Override
    protected void setupOriginalView(final FavoriteTitle item) {
        // Name and date are combined by DisplayTextUtil.formatIssueNamePublished into one string
        // for the single text view.
        issueNameAndDateView.setText(DisplayTextUtil.formatIssueNamePublished(
                item.getIssueName(), item.getPublicationDate()));
    }

    /**
     * Creates a favorite title view holder.
     *
     * @param parent          list view item that will be passed to parent.
     * @param fragmentManager fragment manager override.
     * @param adapter         adapter holding the item.
     * @return favorite title view holder.
     */
    public static FavoriteTitleViewHolder create(final ViewGroup parent,
                                                 final FragmentActivity fragmentManager,
                                                 final DataListAdapter adapter) {
        View view = getItemView(parent, R.layout.list_favorite_title_item);
        return new FavoriteTitleViewHolder(view, fragmentManager, adapter);
    }

    @Override
    protected void clearOriginalView() {
        issueNameAndDateView.setText("");
    }

    @Override
    protected Issue getIssueForIssueDetails(FavoriteTitle item) {
        return item.getIssue();
    }

    @Override
    protected void initializeIcon(FavoriteTitle item) {
        // nothing to do
    }

    @Override
    protected void onTapCoverView(FavoriteTitle item) {
        // Reports the title of the linked issue, obtained through toIssue, under
        // TAP_ISSUE_VIA_FAVORITE_TITLE.
        ReproHelper.trackTapIssue(
                ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_FAVORITE_TITLE,
                toIssue(item).getTitle());
    }

    @Override
    protected void onTapDescription(FavoriteTitle item) {
        ReproHelper.trackTapDescription(
                ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_FAVORITE_TITLE,
                toIssue(item).getTitle());
    }

    @Override
    protected ItemClickListener<FavoriteTitle> getDeleteButtonClickListener() {
        return new ItemClickListener<FavoriteTitle>() {
            @Override
            public void onAction(FavoriteTitle item) {
                // A favorite with no title has no id to remove, so the tap does nothing and the
                // row stays; otherwise the provider entry goes first and the adapter row second.
                if (item.getTitle() != null) {
                    FavoriteTitleProvider.Companion.getInstance().remove(item.getTitle().getId());
                    adapter.removeItem(item);
                }
            }
        };
    }

    @Override
    protected Issue toIssue(FavoriteTitle item) {
       // Both tap trackers above go through this to get the title they report.
       return item.getIssue();
    }
}
