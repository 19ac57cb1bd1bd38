package kiosk.gallery;

import android.content.Context;
import android.graphics.Point;

import app.gallery.GallerySort;
import app.gallery.GalleryGroup;
import app.gallery.ImageGallery;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is at the heart of the gallery : it will reorganize the images by categories, compute sizes and scroll offsets,
 * find the key of an image from the model and keep the navigation state
 *
 */

public class GalleryController {

    /**
     * These static sizes are shared by every instance; thumbnailSize is worked out once and then
     * kept across calls.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float thumbnailSize;
    private static GalleryController instance;

    private ImageGallery dataSource;
    private int selectedIndex;
    private Map<String, List<LEImageDescription>> itemsByCategory;
    private List<String> categoryNames;
    private List<Integer> categoryWidths;
    private boolean barVisible;
    private boolean detailsVisible;

    private Context context;
    private int totalWidth;

    private GalleryController(Context context, ImageGallery dataSource) {
        this.dataSource = dataSource;
        this.selectedIndex = 0;
        this.itemsByCategory = new LinkedHashMap<String, List<LEImageDescription>>();
        this.categoryNames = new ArrayList<String>();
        this.categoryWidths = new ArrayList<Integer>();
        this.context = context;
        // -1 marks the total width as not yet computed; getTotalWidth fills it in on first use.
        this.totalWidth = -1;

        updateScreenSize(context);

        // With no data source the maps stay empty and no category is loaded.
        if (dataSource == null)
            return;

        String[] categories = getUniqueCategories();
        if (categories != null && categories.length > 0) {
            // selecting first category as main category
            selectCategory(categories[0]);
        }

    }

    /**
     * The first call decides the context and data source; later arguments are ignored until
     * release() clears the instance.
     */
    public static GalleryController getInstance(Context context, ImageGallery dataSource) {
        if (instance == null) {
            instance = new GalleryController(context, dataSource);
        }
        return instance;
    }

    public static float updateScreenSize(Context context) {
        Point size = DeviceUtils.getDisplaySize(context);
        screenHeight = size.y;
        screenWidth = size.x;

        // Only the first call sets thumbnailSize, so a later rotation changes the screen size but
        // not the thumbnail size. For a 1280x800 display, maxSize is 1280 and thumbnailSize is
        // 512.
        if (thumbnailSize == 0) {
            float maxSize = screenWidth > screenHeight ? screenWidth : screenHeight;
            // we allow two images in the screen

            thumbnailSize = 2 * maxSize / 5;


        }
        return thumbnailSize;
    }

    /**
     * this will release the current controller if present and will reset it's reference
     * use it when you won't need it anymore to prevent memory leaks
     */
    public static void release() {
        // Throws NullPointerException if no instance exists, so call it only after getInstance.
        instance.context = null;
        instance = null;
    }

    /**
     * Will set the path of the model for the given category,
     * group the images into their categories
     * and compute the category widths
     *
     * @param category category to be loaded
     */
    public void selectCategory(String category) {

        if (category != null) {

            GallerySort sort = dataSource.findSort(category);
            if (sort != null) {
                dataSource.setPath(sort.getSort());
            } else {
                // load it by the author byDefault
                dataSource.setPath("author");
            }
        } else {
            // load it by the author byDefault
            dataSource.setPath("author");
        }


        // The map is rebuilt on each call, and totalWidth is marked for recomputation when the
        // widths change.
        this.itemsByCategory = new LinkedHashMap<String, List<LEImageDescription>>();
        List<LEImageDescription> images = dataSource.getImages();

        List<LEImageDescription> imagesForCategory = new ArrayList<LEImageDescription>();
        LEImageDescription lastImage = null;

        // parsing all images and grouping consecutive images with the same sort key into one category
        if (images.size() > 0) {
            // A new group starts only when both sort keys are non-null and differ; an image with a
            // null key stays in the current group. Keys that are not next to each other but are
            // equal overwrite the earlier map entry.
            lastImage = images.get(0);

            for (LEImageDescription image : images) {

                if (dataSource.getSortKey(lastImage) != null && dataSource.getSortKey(image) != null) {
                    if (!dataSource.getSortKey(lastImage).equals(dataSource.getSortKey(image))) {
                        if (imagesForCategory.size() > 0) {

                            itemsByCategory.put(dataSource.getSortKey(lastImage), imagesForCategory);

                        }
                        imagesForCategory = new ArrayList<LEImageDescription>();
                    }
                }
                imagesForCategory.add(image);

                lastImage = image;
            }
            // Stores the last open group; with no images the names and widths from before are
            // kept.
            itemsByCategory.put(dataSource.getSortKey(lastImage), imagesForCategory);

            categoryNames.clear();
            categoryNames.addAll(getCategoryNames());
            categoryWidths.clear();
            categoryWidths.addAll(getCategoryWidths());
            this.totalWidth = -1;

        }
    }

    /**
     * will reload the first category
     */

    public void reload() {

        // selecting first category
        String[] categories = getUniqueCategories();
        if (categories != null && categories.length > 0) {
            selectCategory(categories[0]);
        }
    }

    /**
     * Computes the width of Items before the selected item and derives the scroll offset from it
     *
     * @param categoryIndex
     */
    public int getScrollOffset(int categoryIndex, int pageIndex) {
        // make sure the screenWidth variable is accurate

        updateScreenSize(context);
        // The first and last pages always return 0, before the per-category layout is looked at.
        if (pageIndex == 0 || pageIndex == getItemCount() - 1) {
            // first and last images get no offset
            return 0;
        }
        // PageIndex is the number of the page in the model, to find it in the category, we need to get it differently
        // we get the key of it's sort
        // and the index of that sort
        String sortKey = dataSource.getSortKey(dataSource.getImages().get(pageIndex));

        List<LEImageDescription> images = itemsByCategory.get(sortKey);

        float totalWidthBeforeSelection = 0;
        float selectedWidth = 0;

        float categoryWidth = categoryWidths.get(categoryIndex);
        int i = 0;
        // Adds up the widths of the images before the selected one in its group. If the image is
        // not found, i ends at images.size() and images.get(i) below throws.
        for (; images != null && i < images.size() && !images.get(i).equals(dataSource.getImages().get(pageIndex)); i++) {

            float thumbnailWidth;

            LEImageDescription image = images.get(i);

            if (getPageIndex(image.getDisplayName()) == 0 || getPageIndex(image.getDisplayName()) == getItemCount() - 1) {
                thumbnailWidth = thumbnailSize * (image.getGalleryScale() / dataSource.getMaxGalleryScale());
                // End pages use 50+30 = 80 extra pixels, the same margin computeWidth uses; other
                // pages use 130.
                totalWidthBeforeSelection += thumbnailWidth + 50 + 30;

            } else {
                thumbnailWidth = thumbnailSize * (image.getGalleryScale() / dataSource.getMaxGalleryScale());
                totalWidthBeforeSelection += thumbnailWidth + 130;

            }

        }
        if (images != null) {
            // The selected width is cut to an int before it is added; the +50 matches the start
            // margin of the selected item.
            selectedWidth = (int) (thumbnailSize * (images.get(i).getGalleryScale() / dataSource.getMaxGalleryScale()) + 30);
            totalWidthBeforeSelection = totalWidthBeforeSelection + 50;
        }


        float offset = totalWidthBeforeSelection;

        // Categories past the middle measure from the right end of the category instead of the
        // left.
        if (categoryIndex > categoryNames.size() / 2) {
            offset = categoryWidth - (totalWidthBeforeSelection + selectedWidth);
            offset = Math.abs(offset);
            if (pageIndex > dataSource.getImages().size() / 2) {
                offset *= -1;
            }
        } else if (categoryIndex == 1 && categoryNames.size() < 3) {
            // If it's the second category and the number of categories is less then 3
            // the offset is inverted
            offset *= -1;
        }

        // These overrides replace the offset above whenever their conditions hold, keeping a 50 px
        // margin from the screen edge.
        if (pageIndex <= dataSource.getImages().size() / 2 && categoryIndex > categoryNames.size() / 2
                && screenWidth < categoryWidth) {
            offset = -(categoryWidth - screenWidth - 50);
        } else if (pageIndex > dataSource.getImages().size() / 2 && categoryIndex <= categoryNames.size() / 2
                && screenWidth < categoryWidth) {
            offset = categoryWidth - screenWidth - 50;
        } else if (pageIndex > dataSource.getImages().size() / 2 && categoryIndex <= categoryNames.size() / 2) {
            // snapping the category to right edge
            offset = -(screenWidth - (categoryWidth - offset));
        }


        return (int) offset;
    }

    public List<String> getCategoryNames() {
        List<String> categories = new ArrayList<String>();
        for (Map.Entry<String, List<LEImageDescription>> category : itemsByCategory.entrySet()) {
            categories.add(category.getKey());
        }
        return categories;
    }

    public GalleryGroup getCategoryStyle(String category) {
        List<String> categories = getCategoryNames();
        // The modulo reuses group styles in turn when there are more categories than groups; an
        // unknown category gives indexOf -1, and -1 % n is negative, so get throws.
        return dataSource.getGalleryDescription().getGroups().get(categories.indexOf(category) % dataSource.getGalleryDescription().getGroups().size());
    }

    public List<Integer> getCategoryWidths() {
        List<Integer> categoryWidths = new ArrayList<Integer>();
        for (Map.Entry<String, List<LEImageDescription>> entry : itemsByCategory.entrySet()) {
            // Widths keep the map's insertion order, so index i lines up with
            // getCategoryNames().get(i).
            categoryWidths.add(computeWidth(itemsByCategory.get(entry.getKey())));
        }
        return categoryWidths;
    }

    public int getTotalWidth() {
        // Cached until the category widths are recomputed by selectCategory.
        if (totalWidth < 0) {
            totalWidth = 0;
            for (int w : categoryWidths) {
                totalWidth += w;
            }
        }
        return totalWidth;
    }

    public int getCategoryWidth(String category) {


        // Falls back to computing the width directly when no widths are cached; an unknown
        // category gives indexOf -1 and get throws.
        return (int) (categoryWidths.size() < 1 ? computeWidth(itemsByCategory.get(category)) : categoryWidths.get(categoryNames.indexOf(category)));
    }

    public Integer computeWidth(List<LEImageDescription> images) {
        float categoryWidth = 0;
        float itemWidth = 0;
        if (images != null) {

            for (LEImageDescription image : images) {
                // Example: a middle image with scale 1 of max 2 and thumbnailSize 512 is 256+130 =
                // 386 px wide; as the first or last page it is 256+80 = 336 px.
                if (getPageIndex(image.getDisplayName()) != 0 && getPageIndex(image.getDisplayName()) != getItemCount() - 1) {
                    itemWidth = thumbnailSize * (image.getGalleryScale() / dataSource.getMaxGalleryScale()) + 130;

                } else {
                    itemWidth = thumbnailSize * (image.getGalleryScale() / dataSource.getMaxGalleryScale()) + 80;

                }

                categoryWidth += itemWidth;
            }
        }

        return (int) categoryWidth;
    }

    public String[] getUniqueCategories() {

        if (dataSource != null) {
            List<GallerySort> sorts = dataSource.getSorts();

            List<String> uniqueCategoryNames = new ArrayList<String>();
            // The array is sized to all sorts, but toArray returns a new array when the unique
            // names are fewer; duplicate names are kept only once, in first-seen order.
            String[] categories = new String[sorts.size()];
            for (GallerySort sort : sorts) {
                if (!uniqueCategoryNames.contains(sort.getName())) {
                    uniqueCategoryNames.add(sort.getName());
                }
            }
            return uniqueCategoryNames.toArray(categories);
        }
        return null;

    }

    public static GalleryController peekInstance() {
        return instance;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void hideBar() {
        barVisible = false;
    }

    public void showBar() {
        barVisible = true;
    }

    public ImageGallery getDataSource() {
        return dataSource;
    }

    public int getPageCount() {
        return dataSource.getGalleryDescription().getGroupsHeight();
    }

    public int getCategoryIndex(int pageIndex) {
        // Returns -1 when the page's sort key is not among the loaded categories.
        return (categoryNames.indexOf(dataSource.getSortKey(dataSource.getImages().get(pageIndex))));
    }

    public List<String> getCategoryList() {
        return categoryNames;
    }

    public int getItemCount() {
        return dataSource.getImages().size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public float getScale() {
        return dataSource.getMaxGalleryScale();
    }

    public int getPageIndex(String imageName) {
        return dataSource.indexOfImage(imageName);
    }


    public boolean isBarVisible() {
        return barVisible;
    }

    public boolean isDetailsVisible() {
        return detailsVisible;
    }


    public void hideDetails() {
        detailsVisible = false;
    }

    public void showDetails() {
        detailsVisible = true;

    }

}
