/*
 * Shows a list of reflow articles in a RecyclerView, one ReflowArticleCellView per item.
 * setArticles replaces the whole list and redraws every row, and binding hands each row the
 * article at its position.
 */
package app.reader2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.ralvavan.IssueHolder;
import jp.co.valvilio.magazine.ralvavan.ReflowArticleCellView;

public class ReflowArticleAdapter extends RecyclerView.Adapter<ReflowArticleAdapter.ArticleViewHolder> {

    private List<IssueHolder> articles;
    private Context context;

    public ReflowArticleAdapter(Context context) {
        this.context = context;
        this.articles = new ArrayList<>();
    }

    public void setArticles(List<IssueHolder> articles) {
        // The adapter keeps its own list, so later changes to the caller's list are not seen until
        // setArticles is called again.
        this.articles.clear();
        this.articles.addAll(articles);
        notifyDataSetChanged();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root view must be a ReflowArticleCellView, since both creation and binding
        // cast to it.
        ReflowArticleCellView view = (ReflowArticleCellView) LayoutInflater.from(context).inflate(R.layout.content_afdpreader_reflow_nextgen_article_cellview, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        ReflowArticleCellView cellView = (ReflowArticleCellView) holder.itemView;
        cellView.setArticle(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ArticleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
