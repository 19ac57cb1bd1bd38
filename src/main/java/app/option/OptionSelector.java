/*
 * Chooses an option in two steps. First it takes InfoSelector's own pick. It then returns the
 * first enabled option in the collection whose label equals that pick's label, or the pick itself
 * when there is no match or the pick is null.
 */
package app.option;

import android.content.Context;

import app.telvotec.InfoSelector;

import com.ralvavan.dp.connection.model.SourceInfo;

import java.util.Collection;

public class OptionSelector extends InfoSelector<LabelledOption> {
    @Override
    public LabelledOption select(Context context, Collection<LabelledOption> collection, SourceInfo.SourceType sourceType, SourceInfo.FormatType formatType) {
        final LabelledOption label = super.select(context, collection, sourceType, formatType);

        for (LabelledOption option : collection) {
            if (label != null && label.getLabel().equals(option.getLabel()) && option.isEnabled()) {
                return option;
            }
        }

        return label;
    }
}
