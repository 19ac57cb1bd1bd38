package app.cell;

import com.ralvavan.stitch.domain.model.info.ItemContent;

import java.util.List;

/**
 * Model of one cell of a stitch screen: where a tap leads (link type and link) and the ids of the
 * images it shows. Cell view models such as StitchQuery add their own fields to it.
 */
public class CellItemData {

    private final ItemContent.LinkType linkType;
    private final String linkUrl;
    private final List<String> imageIds;
    private final boolean onSale;

    public CellItemData(ItemContent.LinkType linkType, String linkUrl, List<String> imageIds, boolean onSale) {
        this.linkType = linkType;
        this.linkUrl = linkUrl;
        this.imageIds = imageIds;
        this.onSale = onSale;
    }

    public ItemContent.LinkType getLinkType() {
        return linkType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<String> getImageIds() {
        return imageIds;
    }
}
