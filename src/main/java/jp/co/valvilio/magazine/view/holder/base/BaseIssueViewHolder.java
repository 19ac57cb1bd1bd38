package jp.co.valvilio.magazine.view.holder.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.util.ImageLoader;
import jp.co.valvilio.magazine.util.Navigator;

/**
 * Base of the list and grid rows of the magazine screens. A row shows one item of type T: the
 * cover of the item's issue (view R.id.cover_image, sized by the dimensions given), an info area
 * (R.id.info_container) and an optional delete button (R.id.delete_button), each tap handed to
 * the listener that the subclass gives. Rows that are lists of their own return true from
 * {@link #listWithoutImage()} and draw everything in {@link #setupOriginalView(Object)}.
 *
 * @param <T> the type of the item shown
 */
public abstract class BaseIssueViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Action run with the item of the row that was tapped.
     */
    public interface ItemClickListener<T> {
        void onAction(T item);
    }

    protected final FragmentActivity activity;
    private final int coverImageWidth;
    private final int coverImageHeight;
    private final ImageView coverImageView;
    private final View infoContainer;
    private final View deleteButton;

    public BaseIssueViewHolder(View itemView, FragmentActivity activity, int coverWidthResId, int coverHeightResId) {
        super(itemView);
        this.activity = activity;
        coverImageWidth = activity.getResources().getDimensionPixelSize(coverWidthResId);
        coverImageHeight = activity.getResources().getDimensionPixelSize(coverHeightResId);
        View cover = itemView.findViewById(R.id.cover_image);
        coverImageView = cover instanceof ImageView ? (ImageView) cover : null;
        infoContainer = itemView.findViewById(R.id.info_container);
        deleteButton = itemView.findViewById(R.id.delete_button);
    }

    /**
     * Inflates a row layout for the given parent, without attaching it.
     */
    public static View getItemView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Shows the item in this row: clears the previous one, loads the issue cover, sets the tap
     * listeners, then lets the subclass set up its icon and its own views.
     */
    public void populateData(final T item) {
        clearOriginalView();
        if (!listWithoutImage()) {
            Issue issue = toIssue(item);
            if (issue == null) {
                setupOriginalEmptyIssueView(item);
            }
            if (coverImageView != null) {
                // no issue: no url, so the row shows the placeholder, not the cover that it held before
                ImageLoader.loadImageWithPlaceholder(issue == null ? null : issue.getCoverImageUrl(), coverImageView,
                        getCoverImageWidth(), getCoverImageHeight());
            }
        }
        if (coverImageView != null) {
            setClickListener(coverImageView, getCoverImageShortClickListener(), item);
            coverImageView.setOnLongClickListener(v -> {
                onLongTapCoverView(item);
                return true;
            });
        }
        setClickListener(infoContainer, getInfoContainerClickListener(), item);
        setClickListener(deleteButton, getDeleteButtonClickListener(), item);
        initializeIcon(item);
        setupOriginalView(item);
    }

    private void setClickListener(View view, final ItemClickListener<T> listener, final T item) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(listener == null ? null : v -> listener.onAction(item));
    }

    protected abstract void clearOriginalView();

    protected abstract void setupOriginalView(T item);

    protected abstract void initializeIcon(T item);

    /**
     * The issue whose cover the row shows, or null when the item has none.
     */
    protected abstract Issue toIssue(T item);

    /**
     * Called when the item has no issue, before its cover view is set to the placeholder.
     */
    protected void setupOriginalEmptyIssueView(T item) {
    }

    /**
     * The issue that a tap on the info area opens in the issue detail screen.
     */
    protected Issue getIssueForIssueDetails(T item) {
        return item == null ? null : toIssue(item);
    }

    protected void onTapCoverView(T item) {
    }

    protected void onTapDescription(T item) {
    }

    protected void onLongTapCoverView(T item) {
    }

    /**
     * By default a tap on the cover shows the issue.
     */
    protected ItemClickListener<T> getCoverImageShortClickListener() {
        return item -> {
            Issue issue = toIssue(item);
            if (issue != null) {
                Navigator.getInstance().showIssue(issue, activity);
                onTapCoverView(item);
            }
        };
    }

    /**
     * By default a tap on the info area opens the issue detail screen.
     */
    protected ItemClickListener<T> getInfoContainerClickListener() {
        return item -> {
            Issue issue = getIssueForIssueDetails(item);
            if (issue != null) {
                Navigator.getInstance().openIssueDetail(issue, activity);
                onTapDescription(item);
            }
        };
    }

    protected ItemClickListener<T> getDeleteButtonClickListener() {
        return null;
    }

    /**
     * True for rows that show no cover of their own.
     */
    protected boolean listWithoutImage() {
        return false;
    }

    protected int getCoverImageWidth() {
        return coverImageWidth;
    }

    protected int getCoverImageHeight() {
        return coverImageHeight;
    }
}
