/*
 * Kiosk cell that shows an issue's cover image and publication date and reports clicks to
 * registered listeners. setIssue stores the model, builds a cover URL sized to the cover view once
 * the view has a height, and formats the date in the device locale. The image service is fetched
 * lazily from the ServiceLocator and cached. A click notifies each listener only while an issue is
 * set.
 */
package app.kiosk2;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.widgets.AsyncAnimImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssueKioskView extends LinearLayout implements View.OnClickListener {

    protected AsyncAnimImageView coverView;
    protected TextView dateView;
    protected IssueKiosk issue;
    private ImageServiceInterface imageService;
    /**
     * Copy-on-write lets listeners be iterated in onClick while the list changes.
     */
    private CopyOnWriteArrayList<IssueKioskListener> listeners = new CopyOnWriteArrayList<>();

    protected IssueKioskView() {
        super(null);
    }

    private void setIssueCoverUrl(final IssueKiosk issue) {
        // A null issue passes "-" instead of a built URL.
        if (issue == null) coverView.setUrl("-");
        else {
            // The URL is requested at the cover view's current width and height, so it must run
            // after layout.
            final String url = getImageService().getUrlProvider().setIds(issue.getCoverIdList()).setSize(new Point(coverView.getWidth(), coverView.getHeight())).setVersion(issue.getVersion()).getImageUrl();
            coverView.setUrl(url);
        }
    }

    public void setIssue(final IssueKiosk issue) {
        this.issue = issue;
        // A height of 0 means the view has not been laid out yet, so the URL is built on the next
        // global layout, and the listener then removes itself so that it runs only once.
        if (getHeight() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    setIssueCoverUrl(issue);
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            setIssueCoverUrl(issue);
        }
        if (issue != null) {
            final Date date = issue.getPublicationDate();
            // Format is a two-digit day, full month name and four-digit year in the
            // configuration's locale.
            String dateStr = new SimpleDateFormat("dd MMMM yyyy", getResources().getConfiguration().locale).format(date);
            dateView.setText(dateStr);
        }
        // INVISIBLE keeps the date's space in the layout when there is no issue.
        dateView.setVisibility(issue != null ? View.VISIBLE : View.INVISIBLE);
    }

    public ImageServiceInterface getImageService() {
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService;
    }

    @Override
    public void onClick(View v) {
        if (issue != null) {
            for (IssueKioskListener listener : listeners) {
                listener.onIssueSelected(issue);
            }
        }
    }

    public IssueKiosk getModel() {
        return issue;
    }
}
