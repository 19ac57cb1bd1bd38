package app.reader.stats;

import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Receives the reading motion of a selected item.
 */
public interface ItemSelectionListener {

    void onGuidedReading(ReadingMotion motion);
}
