/*
 * Collects action descriptions into a single list created in the constructor and never reassigned,
 * so getPageAppearsActions never returns null.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Description holding the actions of a page appearing
 */
public class PageAppearsDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private List<AveActionDescription> _pageAppearsActions;

    public PageAppearsDescription() {
        _pageAppearsActions = new ArrayList<AveActionDescription>();
    }

    /**
     * Appends rather than replaces: calls with [a] and then [b] give [a, b]; duplicates are kept
     * and a null list throws.
     */
    public void addPageAppearsActions(List<AveActionDescription> actionDescriptionsList) {
        _pageAppearsActions.addAll(actionDescriptionsList);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<AveActionDescription> getPageAppearsActions() {
        return _pageAppearsActions;
    }

}
