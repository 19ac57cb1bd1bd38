package app.reader.stats;

import com.ralvavan.dp.reader.model.t_2;

/**
 * Receives the t_2 value of a selected item.
 */
public interface ItemSelectionListener {

    void onItemSelected(t_2 motion);
}
