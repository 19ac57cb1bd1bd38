/*
 * Builds a read-only category from a loosely typed map, such as one decoded from JSON. Missing
 * text fields default to "", counts default to 0 and metadata defaults to an empty map. The nested
 * image and header image lists are flattened so that only their "id" values are kept. After
 * construction, the getters simply return the stored values, including the live lists and the
 * metadata map.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Category2
{
    private String id;
    private String name;
    private String description;
    private String headerText;
    private String kind;
    private List<String> imageIds;
    private List<String> headerImageIds;
    private Map<String, Object> metadata;
    private int itemsCount;

    private int childCount;
    private String typeContained;

    /**
     * A null map returns right away, leaving every String, list and map field null and both counts
     * at 0, unlike the "" and empty-list defaults used for a non-null map.
     */
    @SuppressWarnings("unchecked")
	public Category2(final Map<String, Object> categoryMap)
    {
        if (categoryMap == null)
        {
            return;
        }
        // Category data
        id = CollectionsUtils.optStringFromMap(categoryMap, "id", "");
        name = CollectionsUtils.optStringFromMap(categoryMap, "name", "");
        description = CollectionsUtils.optStringFromMap(categoryMap, "description", "");
        itemsCount = CollectionsUtils.optIntFromMap(categoryMap, "itemsCount", 0);
        childCount = CollectionsUtils.optIntFromMap(categoryMap, "childCount", 0);
        headerText = CollectionsUtils.optStringFromMap(categoryMap, "headerText", "");
        kind = CollectionsUtils.optStringFromMap(categoryMap, "kind", "");
        typeContained = CollectionsUtils.optStringFromMap(categoryMap, "typeContained", "");

        // Parse the image Ids
        List<HashMap<String, Object>> imagesMaps = CollectionsUtils.optHashMapListFromMap(categoryMap, "images", new ArrayList<HashMap<String, Object>>());
        // A fresh list is created even when "images" is absent, so getImageIds returns an empty
        // list rather than null for any non-null input.
        imageIds = new ArrayList<>();
        // Guards against the helper returning null, which would otherwise make the loop throw.
        if (imagesMaps != null)
        {
            for (HashMap<String, Object> imagesMap : imagesMaps)
            {
                // Keeps the order of the source list; an image map without an "id" adds "" instead
                // of being skipped, so the list length always equals the number of image maps.
                imageIds.add(CollectionsUtils.optStringFromMap(imagesMap, "id", ""));
            }
        }

        // Parse the header image Ids
        List<HashMap<String, Object>> headerImagesMaps = CollectionsUtils.optHashMapListFromMap(categoryMap, "headerImages", new ArrayList<HashMap<String, Object>>());
        // Same flattening as the images list, applied to "headerImages"; for example,
        // [{"id":"a"},{}] gives ["a", ""].
        headerImageIds = new ArrayList<>();
        if (headerImagesMaps != null)
        {
            for (HashMap<String, Object> headerImagesMap : headerImagesMaps)
            {
                headerImageIds.add(CollectionsUtils.optStringFromMap(headerImagesMap, "id", ""));
            }
        }

        // Parse the metadata
        metadata = CollectionsUtils.optHashMapFromMap(categoryMap, "metadata", new HashMap<String, Object>());
    }

    /**
     * ID of the category
     */
    public String getId()
    {
        return id;
    }

    /**
     * Description of the category (Optional)
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Header Image IDs
     */
    public List<String> getHeaderImageIds()
    {
        return headerImageIds;
    }

    /**
     * Header text
     */
    public String getHeaderText()
    {
        return headerText;
    }

    /**
     * Image IDs
     */
    public List<String> getImageIds()
    {
        return imageIds;
    }

    /**
     * Number of items contained in the category
     */
    public int getItemsCount()
    {
        return itemsCount;
    }

    /**
     * Metadata
     */
    public Map<String, Object> getMetadata()
    {
        return metadata;
    }

    /**
     * Name of the category
     */
    public String getName()
    {
        return name;
    }

    /**
     * Number of sub-category
     */
    public int getChildCount()
    {
        return childCount;
    }

    /**
     * Name of the type of elements the category contains
     */
    public String getTypeContained()
    {
        return typeContained;
    }
}
