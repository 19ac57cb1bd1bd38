/*
 * Exposes R.layout ids of the search screen, the detail screens, the cells and the highlights, for
 * inflation with LayoutInflater or setContentView.
 */
package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the layout resources that the kiosk store screens name (values/p19.xml).
 */
public final class KioskSearchLayouts {
    public static final int searchFragment = R.layout.search_fragment;
    public static final int categoryDetail = R.layout.category_detail;
    public static final int issueDetail = R.layout.issue_detail;
    public static final int titleDetail = R.layout.title_detail;
    public static final int baseListNoContentItem = R.layout.base_list_no_content_item;
    public static final int cyneZaCategoryDetailView = R.layout.cyne_za_category_detail_view;
    /**
     * cyneZaCellView inflates store_kit_cell, and subscriptionAutomaticLayout inflates
     * subscription_automatic; these field names differ from their resources, so search for the
     * right-hand name when tracing a layout.
     */
    public static final int cyneZaCellView = R.layout.store_kit_cell;
    public static final int highlightGenericView = R.layout.highlight_generic_view;
    public static final int issueCellView = R.layout.issue_cell;
    public static final int highlightIssueView = R.layout.highlight_issue_view;
    public static final int activity_search_kiosk = R.layout.activity_search_kiosk;
    public static final int subscriptionAutomaticLayout = R.layout.subscription_automatic;

    /**
     * Private: the class only holds ids.
     */
    private KioskSearchLayouts() {
    }
}
