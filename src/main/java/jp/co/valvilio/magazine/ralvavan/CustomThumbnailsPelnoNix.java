/*
 * Replaces the reader's thumbnail browser bar with a custom view. A header row shows the title and
 * issue names, and its two buttons jump to the first or last page, mirrored for right-to-left
 * documents. Below it is a strip of thumbnail items, each drawing page-number labels under its
 * thumbnail and a highlight stroke around the current page or spread. createView stores two reader
 * services from the context before delegating to the base class, and createBrowserView keeps the
 * browser view so item views can create their thumbnail rows from it. buildContent captures the
 * browser implementation that the navigation, page-count and label helpers all read, and debug
 * builds also upload a table of contents.
 */
package jp.co.valvilio.magazine.ralvavan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserBar;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationSource;
import com.ralvavan.dp.reader.sdk.ReaderDocumentService;
import com.ralvavan.utils.observer.IObserver;

import java.util.List;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.Title;
import jp.co.valvilio.magazine.model.TocInfo;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;

import app.api.response.BaseResponse;
import retrofit.RetrofitError;
import app.reader2.TocRepository;

public class CustomThumbnailsPelnoNix extends DocumentThumbnailsBrowserBar {

    /**
     * Set by createBrowserView. ThumbnailItemView.buildLayout needs it as the outer instance for
     * ThumbnailRowView, so items must be built after it is set.
     */
    DocumentThumbnailsBrowserView browserView2;
    /**
     * Captured in buildContent and null until then; navigation, page counts and the current page
     * in updateLabels all go through it.
     */
    DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation browserImplementation;
    /**
     * Taken from getService(8) in createView; supplies the document source used for reading
     * direction and the table of contents.
     */
    AnnotationSource readerSession;
    /**
     * Taken from getService(3) in createView; only the TOC builder uses it.
     */
    ReaderDocumentService readerDataSource;
    /**
     * Pixel height of the label row under each thumbnail; clampThumbnailHeight also subtracts it
     * from the thumbnail width.
     */
    int textHeight;

    public CustomThumbnailsPelnoNix(Glasspane glasspane) {
        super(glasspane);

        textHeight = dimensionPixels(R.dimen.reader_thumbnail_page_text_height);
    }

    @Override
    public View createView(Context context, String id, AVEDocument document, List<DocumentInfo> documentInfo,
                           ReaderView readerView) {
        // Both services are stored before delegating to the base class, so code that runs during
        // or after super.createView can use them.
        readerSession = (AnnotationSource) ((AVEReaderContext) context).getService(8);
        readerDataSource = (ReaderDocumentService) ((AVEReaderContext) context).getService(3);

        return super.createView(context, id, document, documentInfo, readerView);
    }

    private int dimensionPixels(int dimen) {
        // Resolved to whole pixels through the application context rather than a view context.
        return MagazineApplication.getAppContext().getResources().getDimensionPixelSize(dimen);
    }

    @Override
    public DocumentThumbnailsBrowserView createBrowserView(Context context) {
        // Kept in a field because each ThumbnailItemView builds its row as an inner instance of
        // this view.
        browserView2 = new ThumbnailBrowserView(context);
        return browserView2;
    }

    /**
     * Browser view that adds the header row, routes first/last-page jumps through the
     * implementation, and supplies ThumbnailItemView items.
     */
    class ThumbnailBrowserView extends DocumentThumbnailsBrowserView {

        public ThumbnailBrowserView(Context context) {
            super(context);
            // The seek bar and indicator are turned off; the header buttons handle jumping
            // instead.
            this.showSeekBar = false;
            this.showIndicator = false;
        }

        private LinearLayout.LayoutParams createLayoutParams() {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            return lp;
        }

        /**
         * Selects chapter 0, page 0. The index is 0 for left-to-right, or the last slot of that
         * spread for right-to-left; for example, a spread size of 2 gives index 1.
         */
        private void scrollToStart() {
            int position = 0;
            int pageIndex = 0;
            int index = 0;
            if (isRightToLeft()) {
                index = (getSpreadSize(position, pageIndex)) - 1;
            }
            setSelection(position, pageIndex, index);
        }

        /**
         * Targets the last position (page count - 1) and its last page, with the index mirrored
         * from scrollToStart. With 10 positions whose last has 2 pages of spread size 2, it
         * selects (9, 1, 1) left-to-right or (9, 1, 0) right-to-left.
         */
        private void scrollToEnd() {
            int size;
            int position = getPageCount() -1;
            int pageIndex = (getPageCountFor(position)) - 1;

            if (isRightToLeft()) {
                size = 0;
            } else {
                size = (getSpreadSize(position, pageIndex)) - 1;
            }
            setSelection(position, pageIndex, size);
        }

        private boolean isRightToLeft() {
            // A missing document source counts as left-to-right.
            return readerSession.getDocumentSource() != null ? readerSession.getDocumentSource().isRightToLeft() : false;
        }

        /**
         * Lets code outside this view request the jump to the last or first page through
         * ReaderEvents.
         */
        private void registerListeners() {
            ReaderEvents.INSTANCE.setLastPageDialogListener(new ReaderEvents.LastPageDialogListener() {
                @Override
                public void onLastPage() {
                    ThumbnailBrowserView.this.onLastPageDialog();
                }
            });
            ReaderEvents.INSTANCE.setBackToFirstPageListener(new ReaderEvents.BackToFirstPageListener() {
                @Override
                public void onBackToFirstPage() {
                    ThumbnailBrowserView.this.onBackToFirst();
                }
            });
        }

        /**
         * Builds a TOC from the implementation, document source, data service and current reader
         * info, then sends it to the server. Failures are logged and recorded, success is only
         * logged, and nothing in the view changes either way.
         */
        private void registerToc() {
            AnnotationSource.AnnotationSourceDocument document = readerSession.getDocumentSource();
            // Without a document source no TOC is built or sent.
            if (document != null) {
                TocInfo info = TocRepository.INSTANCE.buildToc(
                        browserImplementation,
                        document,
                        readerDataSource,
                        RalvavanViewerHelper.ReaderInfo.INSTANCE
                );
                RingApi.getInstance().registerTocInfo2(info, new RaeApi.RequestCallback<BaseResponse>() {
                    @Override
                    public void onFailed(RetrofitError error) {
                        AppLogger.instance.error(error);
                        CrashlyticsWrapper.instance.recordException(error);
                    }

                    @Override
                    public void onTokenRetrievalFailed(Exception e) {
                        AppLogger.instance.error(e);
                        CrashlyticsWrapper.instance.recordException(e);
                    }

                    @Override
                    public void onSucceeded(BaseResponse baseResponse) {
                        AppLogger.instance.debug("registerTocInfo success");
                    }
                });
            }
        }

        /**
         * Inflates the header row and fills its title from a format string with the current
         * title's name and issue's name. The two buttons swap targets for right-to-left documents,
         * so the left button leads to the end of a right-to-left book.
         */
        private View createPelnoNix() {
            // Inflated with no parent and not attached; buildContent supplies the layout params
            // when it adds the row.
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.content_browse_bar, null, false);

            TextView titleView = (TextView) rootView.findViewById(R.id.browse_bar_title);
            titleView.setText(getContext().getString(R.string.viewer_title_issue_name, currentTitle().getName(), currentIssue().getName()));

            bindClick(rootView, R.id.browse_bar_left, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRightToLeft()) {
                        scrollToEnd();
                    } else {
                        scrollToStart();
                    }
                }
            });

            bindClick(rootView, R.id.browse_bar_right, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRightToLeft()) {
                        scrollToStart();
                    } else {
                        scrollToEnd();
                    }
                }
            });

            return rootView;
        }

        private void bindClick(View rootView, int id, OnClickListener click) {
            // The id must resolve to an ImageView in the inflated layout, or the cast fails.
            ImageView view = (ImageView)rootView.findViewById(id);
            view.setOnClickListener(click);
        }

        @Override
        protected void buildContent() {
            // The base content is built first. The implementation is then captured and the header
            // inserted at child index 0, ahead of the base class's own children.
            super.buildContent();
            browserImplementation = getImplementation();

            View rootView = createPelnoNix();
            ((ViewGroup)getContentView()).addView(rootView, 0, createLayoutParams());

            // Badges for positions -1, 0 and 1 all go to the top-right corner.
            setCornerForPosition(-1, DocumentThumbnailsBrowserView.BadgeCorner.TopRight);
            setCornerForPosition(0, DocumentThumbnailsBrowserView.BadgeCorner.TopRight);
            setCornerForPosition(1, DocumentThumbnailsBrowserView.BadgeCorner.TopRight);

            registerListeners();
            // The TOC upload happens only in debug builds.
            if (MagazineApplication.isDebugBuild) {
                registerToc();
            }
        }

        @Override
        protected void clampThumbnailHeight() {
            // The old width-to-height ratio is taken before the height is replaced by the
            // dimension resource, so the new width scales with the new height; textHeight is then
            // taken off the width.
            float aspectRatio = thumbnailWidth / thumbnailHeight;
            thumbnailHeight = (dimensionPixels(R.dimen.reader_thumbnail_height));
            thumbnailWidth = (aspectRatio * thumbnailHeight) - textHeight;
        }

        private int getPageCount() {
            return browserImplementation.getPageCount();
        }

        private Issue currentIssue() {
            return RalvavanViewerHelper.ReaderInfo.INSTANCE.getIssue();
        }

        /**
         * Number of pages at a position, as reported by the implementation's getChapterPageCount.
         */
        private int getPageCountFor(int pageInChapter) {
            return browserImplementation.getChapterPageCount(pageInChapter);
        }

        /**
         * Spread size used to choose the last slot, taken from the implementation's
         * getAnnotationCount.
         */
        private int getSpreadSize(int pageInChapter, int pageIndex) {
            return browserImplementation.getAnnotationCount(pageInChapter, pageIndex);
        }

        private Title currentTitle() {
            return RalvavanViewerHelper.ReaderInfo.INSTANCE.getTitle();
        }

        /**
         * Both scrollToStart and scrollToEnd navigate only through this call.
         */
        private void setSelection(int chapter, int page, int index) {
            browserImplementation.goToPage(chapter, page, index);
        }

        private void onLastPageDialog() {
            scrollToEnd();
        }

        private void onBackToFirst() {
            scrollToStart();
        }

        @Override
        public DocumentThumbnailsBrowserItemInflater getDocumentThumbnailsBrowserItemInflater() {
            // Each item gets a new ThumbnailItemView; bindView hands it the item, which also moves
            // the observer registration.
            return new DocumentThumbnailsBrowserItemInflater<CustomThumbnailsPelnoNix.ThumbnailItemView>() {
                @Override
                public CustomThumbnailsPelnoNix.ThumbnailItemView createView(ViewGroup parent, int position, int maxSpreadSize) {
                    return new CustomThumbnailsPelnoNix.ThumbnailItemView(parent.getContext());
                }
                @Override
                public void bindView(CustomThumbnailsPelnoNix.ThumbnailItemView view, PageThumbnailItem item) {
                    view.bind(item);
                }
            };
        }

    }

    /**
     * Vertical item with the thumbnail row on top, taking the spare height, and a fixed-height row
     * of two page-number labels below. It observes its bound item so that label text and colours
     * follow changes.
     */
    class ThumbnailItemView extends LinearLayout implements IObserver {
        DocumentThumbnailsBrowserView.ThumbnailRowView thumbnailView;
        TextView leftLabel;
        TextView rightLabel;
        DocumentThumbnailsBrowserView.PageThumbnailItem currentItem;
        Paint strokePaint;
        /**
         * -1 draws no outline; 0 or more outlines that page's thumbnail; -2 (a spread with more
         * than one page) and -3 (any other spread) both outline the whole image.
         */
        int selectedPage = -1;

        public ThumbnailItemView(Context context) {
            super(context);

            this.buildLayout();
            // Clears the will-not-draw flag that a LinearLayout sets by default, so the view takes
            // the full drawing path.
            this.setWillNotDraw(false);
        }

        private void buildLayout() {
            this.setOrientation(VERTICAL);

            // ThumbnailRowView is an inner class of the browser view, so it is created through
            // browserView2 and given the captured implementation.
            thumbnailView = browserView2.new ThumbnailRowView(
                    this.getContext(), browserImplementation);
            // Weight 1 with MATCH_PARENT gives the thumbnail the height left after the label row.
            LinearLayout.LayoutParams thumbnailLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f);
            this.addView(thumbnailView, thumbnailLp);

            int textSize = dimensionPixels(R.dimen.reader_thumbnail_page_text_size);
            leftLabel = createLabel(textSize);
            rightLabel = createLabel(textSize);


            LinearLayout labelContainer = new LinearLayout(this.getContext());
            labelContainer.addView(leftLabel, createLabelParams());
            labelContainer.addView(rightLabel, createLabelParams());

            // The label row is exactly textHeight tall, the same amount clampThumbnailHeight
            // removes from the width.
            LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, textHeight);

            this.addView(labelContainer, containerLp);

        }

        private void applyPageColor(Page page, int pageCount) {
            // A null page leaves the labels and selectedPage unchanged.
            if (page == null) {
                return;
            }
            Page actualPage = page;
            // Storing the page index makes dispatchDraw outline that single thumbnail.
            selectedPage = actualPage.getIndex();

            // The left label is highlighted when the page's numbers string equals the page number
            // passed in; otherwise the right label is.
            if (actualPage.getPageNumbers().equals(String.valueOf(pageCount))) {
                leftLabel.setTextColor(currentTextColor());
                rightLabel.setTextColor(textColor());
            } else {
                leftLabel.setTextColor(textColor());
                rightLabel.setTextColor(currentTextColor());
            }
        }

        private void applySpreadColor(Page page) {
            // The cast is unchecked; updateLabels calls this only after an instanceof Spread test.
            // Both labels are highlighted, and the outline covers the whole image.
            Spread spread = (Spread)page;
            if (Boolean.valueOf((spread.getPages() != null) && (spread.getPages().size() > 1))) {
                selectedPage = -2;
            } else {
                selectedPage = -3;
            }
            leftLabel.setTextColor(currentTextColor());
            rightLabel.setTextColor(currentTextColor());
        }

        private LinearLayout.LayoutParams createLabelParams() {
            // Equal weights split the row into halves, with the text kept at the bottom.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            lp.gravity = Gravity.BOTTOM;

            return lp;
        }

        private TextView createLabel(int textSize) {
            TextView label = new TextView(this.getContext());
            // The size was already resolved to pixels, so it is set in PX units to avoid scaling
            // it again.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
            label.setGravity(Gravity.CENTER);

            return label;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);

            // Built on first draw, with the same colour as the highlighted label and a 5-pixel
            // stroke.
            if (strokePaint == null) {
                // lazily construct the paint information
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(getColorRes(R.color.reader_thumbnail_current_text_color));
                strokePaint.setStrokeWidth(5.0f);
            }

            // Drawn after the children, so the outline sits on top of the thumbnail.
            if (selectedPage != -1) {
                RectF rect;
                if (selectedPage >= 0) {
                    rect = thumbnailView.getThumbBounds(selectedPage);
                } else {
                    rect = thumbnailView.getImageBounds();
                }
                canvas.drawRect(rect, strokePaint);
            }

        }

        public void bind(DocumentThumbnailsBrowserView.PageThumbnailItem item) {
            // The observer moves from the old item to the new one before the model is applied, so
            // the previously bound item no longer updates this view.
            if (currentItem != null) {
                currentItem.removeObserver(this);
            }

            if (item != null) {
                item.addObserver(this);
            }

            thumbnailView.applyModel(item);
            currentItem = item;
            updateLabels(item);
        }

        @Override
        public void updateModel(Object obj) {
            updateLabels((DocumentThumbnailsBrowserView.PageThumbnailItem) obj);
        }

        public void updateLabels(DocumentThumbnailsBrowserView.PageThumbnailItem card) {
            // Page numbers at slots 0 and 1 of the item's page; the labels show each plus one.
            // Equal numbers hide the right label: 4 and 4 shows only "5", while 4 and 5 shows "5"
            // and "6".
            int pageIndex1 = SpreadHelper.getPageNumberAt(card.page, 0);
            int pageIndex2 = SpreadHelper.getPageNumberAt(card.page, 1);

            leftLabel.setText(String.valueOf(pageIndex1 + 1));
            rightLabel.setText(String.valueOf(pageIndex2 + 1));
            rightLabel.setVisibility(pageIndex1 == pageIndex2 ? GONE : VISIBLE);

            // For the selected item, colours come from the implementation's current page, not from
            // the item's page.
            if (card.selected) {
                Page page = browserImplementation.getCurrentPage();
                if (page instanceof Spread) {
                    applySpreadColor(page);
                } else {
                    applyPageColor(page, pageIndex1);
                }
            } else {
                // An unselected item has no outline and both labels in the plain colour.
                selectedPage = -1;
                leftLabel.setTextColor(textColor());
                rightLabel.setTextColor(textColor());
            }

            // Relayout handles text whose width changed, and invalidate redraws the outline.
            leftLabel.requestLayout();
            rightLabel.requestLayout();
            invalidate();
        }

        private int currentTextColor() {
            return getColorRes(R.color.reader_thumbnail_current_text_color);
        }

        private int getColorRes(int res) {
            return getContext().getResources().getColor(res);
        }

        private int textColor() {
            return getColorRes(R.color.reader_thumbnail_text_color);
        }

    }

}
