package pages;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.PageAppearsDescription;

import java.util.List;

/**
 * An element with nothing to show that runs its page's "page appears" actions
 * (PageAppearsDescription, read by LEPageActionsParser) each time it starts with its page.
 * Written from LayoutElementFactory2 and the description.
 */
public class PageAppearsElement extends LayoutElement<PageAppearsDescription> {

    public PageAppearsElement(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        List<AveActionDescription> actions = getLayoutElementDescription().getPageAppearsActions();
        if (actions != null && !actions.isEmpty()) {
            executeActions(actions);
        }
    }

    @Override
    public void loadElement() {
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void unloadElement() {
    }

    @Override
    public void pauseElement() {
    }

    @Override
    public void resetState() {
    }

    @Override
    public void resetTapState() {
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void destroyElement() {
    }
}
