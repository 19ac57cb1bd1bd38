/*
 * Builds kiosk cell items for catalog resources such as issues, titles, categories and Stitch
 * entities. createCellView picks a create method by the resource's runtime type, and each create
 * method builds the matching item and hands it to its fill method. Every fill method first calls
 * fillCommon for the shared scale, width, height and default modes, then sets the item class, a
 * type-specific count, labels and cover parameters. Width, height and scale are state the factory
 * reads only when an item is filled, so they must be set before items are created. The issue sort
 * fields are read from integer resources on first use and cached for later issues.
 */
package cellfactory;

import android.content.Context;

import app.kiosk.catalog.CategoryItem;
import app.kiosk.catalog.IssueItem;
import app.kiosk.catalog.KioskItem;
import app.kiosk.catalog.StitchItem;
import app.kiosk.catalog.TitleItem;
import app.kiosk3.IssueKioskUtils;
import app.ui.util.ViewHelper;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.cyneza.data.IssueDisplayField;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.CoverParams;

import resources.IntegerRes;

import java.util.Collections;
import java.util.HashMap;

public class CellViewFactory {

    private int width;
    private int height;

    /**
     * Field chosen from issue_sort_main_label on the first issue filled; it drives the issue sort
     * mode and subtitle.
     */
    private IssueDisplayField nameSort;

    /**
     * Field chosen from issue_sort_second_label on the first issue filled; it drives the issue
     * display mode and description.
     */
    private IssueDisplayField dateSort;

    private Context context;

    /**
     * Applied to every item by fillCommon; the one-argument constructor sets it to 0.8.
     */
    private float scale;

    public CellViewFactory(Context context) {
        // Width and height stay 0 until their setters are called.
        this(context, .8f);
    }

    public CellViewFactory(Context context, float scale) {
        super();
        this.context = context;
        this.scale = scale;
    }

    /**
     * Types are tested in the order Issue, Title, Category, Stitch, so the first match wins; any
     * other object, or null, gets a plain KioskItem with an empty string.
     */
    public KioskItem createCellView(Object resource) {
        if (resource instanceof Issue) {
            return createIssueItem((Issue) resource);
        } else if (resource instanceof Title) {
            return createTitleItem((Title) resource);
        } else if (resource instanceof Category) {
            return createCategoryItem((Category) resource);
        } else if (resource instanceof Stitch) {
            return createEntityItem((Stitch) resource);
        }

        return new KioskItem("");
    }

    public CategoryItem createCategoryItem(Category resource) {
        CategoryItem categoryItem = new CategoryItem(resource);
        fillCategory(resource, categoryItem);

        return categoryItem;
    }

    public IssueItem createIssueItem(Issue resource) {
        IssueKiosk issueKiosk;
        // An issue that is already an IssueKiosk is used as it is; any other issue is wrapped, so
        // fillIssue can read its title name, version and cover ids.
        if (resource instanceof IssueKiosk) {
            issueKiosk = (IssueKiosk) resource;
        } else {
            issueKiosk = new IssueKiosk(resource);
        }
        IssueItem issueItem = new IssueItem(issueKiosk);
        fillIssue(issueKiosk, issueItem);

        return issueItem;
    }

    public StitchItem createEntityItem(Stitch resource) {
        StitchItem entityItem = new StitchItem(resource);
        fillEntity(resource, entityItem);

        return entityItem;
    }

    public TitleItem createTitleItem(Title resource) {
        TitleItem titleItem = new TitleItem(resource);
        fillTitle(resource, titleItem);

        return titleItem;
    }

    protected void fillCategory(Category resource, KioskItem cellViewItem) {
        fillCommon(cellViewItem);
        cellViewItem.setItemClass(Category.class);
        // Categories are counted as 51, issues 52, Stitch entities 53 and titles 50.
        cellViewItem.setCount(51);
        cellViewItem.setSubtitle(resource.getName());
        cellViewItem.setCoverParams(new CoverParams(resource.getImagesIds()));
    }

    /**
     * The sort and display modes set here are defaults that fillIssue overwrites for issues.
     */
    protected void fillCommon(KioskItem cellViewItem) {
        cellViewItem.setScale(scale);
        // Width goes to the item's rank and height to its priority.
        cellViewItem.setRank(width);
        cellViewItem.setPriority(height);
        cellViewItem.setSortMode(IssueDisplayField.name);
        cellViewItem.setDisplayMode(IssueDisplayField.none);
    }

    protected void fillIssue(IssueKiosk resource, KioskItem cellViewItem) {
        fillCommon(cellViewItem);
        cellViewItem.setItemClass(Issue.class);
        cellViewItem.setCount(52);
        // Resources are read only while either field is null; both fallbacks make the fields
        // non-null, so the lookup runs once per factory. For example, if issue_sort_main_label
        // maps to no field, fromId gives null and name is used.
        if (nameSort == null || dateSort == null) {
            nameSort = IssueDisplayField.fromId(context.getResources().getInteger(IntegerRes.issue_sort_main_label));
            if (nameSort == null) {
                nameSort = IssueDisplayField.name;
            }

            dateSort = IssueDisplayField.fromId(context.getResources().getInteger(IntegerRes.issue_sort_second_label));
            if (dateSort == null) {
                dateSort = IssueDisplayField.date;
            }
        }

        cellViewItem.setSortMode(nameSort);
        cellViewItem.setDisplayMode(dateSort);

        cellViewItem.setTitle(resource.getTitleName());
        // The two cached fields format the subtitle and description from the issue itself, so the
        // sort field's value is also the text shown.
        cellViewItem.setSubtitle(nameSort.getDisplayValue(context, resource));
        cellViewItem.setDescription(dateSort.getDisplayValue(context, resource));

        // The cover comes from the issue's cover ids together with its version.
        cellViewItem.setCoverParams(new CoverParams(IssueKioskUtils.getCoverIds(context, resource), resource.getVersion()));
    }

    protected void fillEntity(Stitch resource, KioskItem cellViewItem) {
        fillCommon(cellViewItem);
        cellViewItem.setItemClass(Stitch.class);
        cellViewItem.setCount(53);
        // Stitch items get only a subtitle from the display name; no cover parameters are set.
        cellViewItem.setSubtitle(resource.getDisplayName());
    }

    protected void fillTitle(Title resource, KioskItem cellViewItem) {
        fillCommon(cellViewItem);
        cellViewItem.setItemClass(Title.class);
        cellViewItem.setCount(50);
        cellViewItem.setSubtitle(resource.getName());
        // A title's cover is its single icon id wrapped in a one-element list, with the title's
        // version.
        cellViewItem.setCoverParams(new CoverParams(Collections.singletonList(resource.getIconId()), resource.getVersion()));
    }

    /**
     * Only items filled after this call use the new value; items already created keep the old one.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Takes the metadata that the issues of a title share: the items made after this get its
     * cover ratio as their scale.
     */
    public void setIssueMetaDatas(HashMap<String, Object> issueMetaDatas) {
        setScale(ViewHelper.getCoverRatio(issueMetaDatas));
    }
}
