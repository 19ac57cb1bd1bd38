/*
 * Feeds ThemeEntry items to a RecyclerView, one cell per entry, with each cell inflated from the
 * article cell layout and bound to its entry.
 */
package reflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.reader.reflownextgen.ReflowArticleCellView;

import java.util.ArrayList;
import java.util.List;

import app.theme.model.ThemeEntry;
import app.reader.stats.LayoutIds;

public class ReflowArticlesAdapter extends RecyclerView.Adapter<ReflowArticlesAdapter.ArticleViewHolder> {
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ArticleViewHolder(View v) {
            super(v);
        }
    }

    private Context context;
    private List<ThemeEntry> items;

    public ReflowArticlesAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show until setItems runs again. Every row is then redrawn.
     */
    public void setItems(List<ThemeEntry> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The cell layout's root must be a ReflowArticleCellView, or this cast and the one in
        // onBindViewHolder throw ClassCastException.
        ReflowArticleCellView cell = (ReflowArticleCellView) inflater.inflate(LayoutIds.articleCell, parent, false);
        ArticleViewHolder vh = new ArticleViewHolder(cell);

        return vh;
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        ReflowArticleCellView cell = (ReflowArticleCellView) holder.itemView;
        cell.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
