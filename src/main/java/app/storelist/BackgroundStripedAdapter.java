package app.storelist;

import com.ralvavan.cyneza.data.TitleListItem;
import com.ralvavan.cyneza.view.listview.WidgetListView;

import java.util.List;

public class BackgroundStripedAdapter extends ListAdapter {
    /**
     * The items to display
     */
    private List<TitleListItem> storeItems;

    /**
     * Constructor
     *
     * @param storeItems  The list of store items to set
     * @param stripAdapterViewHolderFactory The factory creating the item view holders
     */
    public BackgroundStripedAdapter(List<TitleListItem> storeItems, ViewHolderFactory stripAdapterViewHolderFactory) {
        // The base list is null. getItemCount, getItemViewType and bindItem are all overridden
        // here, so it is never read.
        super(null, stripAdapterViewHolderFactory);
        this.storeItems = storeItems;
    }

    /**
     * The factory's views must be WidgetListView instances, because this method casts to that
     * type.
     */
    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        // We set background color (striped list) if the position is even.
        ((WidgetListView) holder.view).setHasBackgroundColor(position % 2 == 0);

        // Set a white background
        holder.view.setBackgroundColor(0xFFFFFFFF);

        // Binds the TitleListItem itself rather than data taken from a DataRequest.
        holder.getModel().updateModel(storeItems.get(position));
    }

    @Override
    public int getItemCount() {
        return storeItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has type 0, so the factory is always called with type 0.
        return 0;
    }

}
