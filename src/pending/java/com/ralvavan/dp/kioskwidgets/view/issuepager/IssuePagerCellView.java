/*
 * A pager page that shows up to four issues of an IssueKioskList in four cells. updateModel fills
 * the cells in order and hides the trailing unused ones.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.widget.LinearLayout;

import com.ralvavan.utils.widgets.viewpager.PagerItemListener;

import app.kiosk2.IssueKioskList;
import app.kiosk2.IssueKioskView;

public class IssuePagerCellView extends LinearLayout implements PagerItemListener<IssueKioskList>
{
    private IssueKioskList model;

    private IssueKioskView firstCell;
    private IssueKioskView secondCell;
    private IssueKioskView thirdCell;
    private IssueKioskView fourthCell;

    protected IssuePagerCellView()
    {
        super(null);
    }


    @Override
    public void updateModel(IssueKioskList model)
    {
        this.model = model;

        // A cell is filled only when the list has an item at its index. For example, with two
        // issues only the first two cells get new issues.
        if(model.getIssues().size() > 0)
        {
            firstCell.setIssue(this.model.getIssues().get(0));
        }
        if(this.model.getIssues().size() > 1)
        {
            secondCell.setIssue(this.model.getIssues().get(1));
        }
        if(this.model.getIssues().size() > 2)
        {
            thirdCell.setIssue(this.model.getIssues().get(2));
        }
        if(this.model.getIssues().size() > 3)
        {
            fourthCell.setIssue(this.model.getIssues().get(3));
        }

        if (model.getIssues().size() != 0)
        {
            // The first cell is never hidden here. With two issues, the third and fourth cells
            // become INVISIBLE, which keeps their layout space.
            fourthCell.setVisibility(model.getIssues().size() > 3 ? VISIBLE : INVISIBLE);
            thirdCell.setVisibility(model.getIssues().size() > 2 ? VISIBLE : INVISIBLE);
            secondCell.setVisibility(model.getIssues().size() > 1 ? VISIBLE : INVISIBLE);
        }
        else
        {
            // An empty list clears all four issues but leaves each cell's visibility as the
            // previous update set it.
            firstCell.setIssue(null);
            secondCell.setIssue(null);
            thirdCell.setIssue(null);
            fourthCell.setIssue(null);
        }
    }
}
