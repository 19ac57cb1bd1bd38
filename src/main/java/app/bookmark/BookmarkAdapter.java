/*
 * Shows bookmark search items through the generic adapter and adds a delete action to each row.
 * The superclass builds each row view. This class then gives the row a delete callback that asks
 * the annotation manager to delete the item's annotation, removes the item from the adapter's own
 * list and refreshes the list.
 */
package app.bookmark;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.utils.adapter.AFGenAdapter;

import annotation.markup.AnnotationSearchItem;

import java.util.List;

public class BookmarkAdapter extends AFGenAdapter<AnnotationSearchItem>
{

    protected AnnotationManager annotationManager;

    public BookmarkAdapter(final Context context, final AnnotationManager annotationManager, final List<AnnotationSearchItem> dataItems, final Class<BookmarkItemView> classView)
    {
        super(context, dataItems, classView);
        this.annotationManager = annotationManager;
    }

    @Override
    protected View initializeView(View convertView)
    {
        // The cast holds only because the adapter is built with BookmarkItemView as its view
        // class.
        final BookmarkItemView view = (BookmarkItemView) super.initializeView(convertView);
        view.setOnDeleteButtonClickListener(new BookmarkItemView.OnDeleteAnnotationItem()
        {

            @Override
            public void onDelete(final AnnotationSearchItem item)
            {
                annotationManager.deleteAnnotation(item.getAnnotation());
                // Removing the item from the backing list before notifyDataSetChanged makes the
                // grid stop showing the deleted bookmark at once.
                BookmarkAdapter.this._dataItems.remove(item);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
