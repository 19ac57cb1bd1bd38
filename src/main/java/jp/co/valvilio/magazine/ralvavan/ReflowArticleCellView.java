/*
 * Shows one article as an image and a title inside a list cell. onFinishInflate looks up the child
 * views and makes a click on the cell call the article's callback, and setArticle fills the views
 * from the article's kiosk issue.
 */
package jp.co.valvilio.magazine.ralvavan;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import jp.co.valvilio.magazine.R;

public class ReflowArticleCellView extends RelativeLayout {
    private SimpleDraweeView imageView;
    private TextView titleView;
    private IssueHolder article;

    public ReflowArticleCellView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Needs onFinishInflate to have run so the child views exist. The image is set only when the
     * file exists on disk, and the title only when it is non-null; otherwise the earlier values
     * remain.
     */
    public void setArticle(IssueHolder article) {
        this.article = article;
        if (article != null) {
            if (article.getKioskIssue().getFile() != null && article.getKioskIssue().getFile().exists()) {
                this.imageView.setImageURI(Uri.fromFile(article.getKioskIssue().getFile()));
            }

            if (article.getKioskIssue().getTitle() != null) {
                this.titleView.setText(article.getKioskIssue().getTitle());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.imageView = findViewById(R.id.article_img);
        this.titleView = findViewById(R.id.article_name);

        // The listener reads the article field at click time, so it uses whatever setArticle
        // stored last.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (article.getCallback() != null) {
                    article.getCallback().onIssueSelected(article);
                }
            }
        });
    }
}
