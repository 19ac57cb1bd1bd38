/*
 * Models a spread: a Page that holds child pages shown side by side, with many inherited
 * properties derived from those children. When a string property is null or empty, its getter
 * joins the children's values with ";" in child order and caches the result in the inherited
 * field, so later changes to the children are not picked up. Size is the summed width and tallest
 * height, locations are the children's concatenated, and setBackground is pushed down to each
 * child. Parcelling writes the Page fields first and the child list after, and the Parcel
 * constructor reads them back in that order.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

public class Spread extends Page {

    /**
     * Child pages in left-to-right order; every joined getter, both width sums and indexOfPage
     * rely on this order.
     */
    private List<Page> pages = new ArrayList<>();

    public Spread(Page page) {
        super(page);
    }

    public Spread() {
        super();
    }

    /**
     * Must read in the same order writeToParcel writes: Page fields through super, then the child
     * list.
     */
    protected Spread(Parcel in) {
        super(in);
        in.readList(pages, Spread.class.getClassLoader());
    }



    @Override
    public List<LayoutElementDescription> getElements() {
        return elements;
    }

    @Override
    public List<ReadingMotion> getReadingMotions() {
        return readingMotions;
    }

    @Override
    public void setNameText(String name) {
        this.name = name;
    }

    @Override
    public void setPreview(String preview){
        this.preview = preview;
    }

    @Override
    public void setSizeValue(Constants.Size inSize){
        size = inSize;
    }

    @Override
    public void setGroup(String inGroup){
        group = inGroup;
    }

    @Override
    public void setBackgroundColor(String inBackgroundColor){
        backgroundColor = inBackgroundColor;
    }

    @Override
    public void setIndexInPdf(int inIndex){
        indexInPdfValue = inIndex;
    }

    public int getPageCount() {
        // Counts children, not any count held by Page; an empty spread gives 0.
        return pages != null ? pages.size() : 0;
    }

    // calculates the size from the current index
    public float totalWidthBefore(int index){
        // Gives the x offset of child index by summing the widths before it; e.g. widths 600 and
        // 700 give 0 for index 0 and 600 for index 1. index must not exceed the child count, or
        // pages.get throws.
        float width = 0;
        for(int i = 0; i < index; i++){
            width += pages.get(i).getSize().width;
        }
        return width;
    }

    public Page toPage(){
        return new Page(this);
    }

    public List<Page> getPages() {
        return pages;
    }

    public float totalWidthBeforeIndex(int index){
        // Same sum as totalWidthBefore; either gives a child's x offset within the spread.
        float width = 0;
        for(int i = 0; i < index; i++){
            width += pages.get(i).getSize().width;
        }
        return width;
    }

    @Override
    public String getGroup(){
        // Joins only when no group was set and children exist, then caches it; e.g. child groups
        // "a" and "b" give "a;b". An explicit setGroup value wins over the children.
        if ((group == null || group.equals("")) && pages.size()>0){
            group = "";
            for( int i = 0; i < pages.size(); i++){
                group += pages.get(i).getGroup();
                if(i != pages.size()-1)
                    group += ";";
            }
        }
        return group;
    }

    @Override
    public String getBackgroundColor(){
        // Takes the first child whose background field is non-empty, read directly rather than
        // through the child's getter, and caches it; if no child has one, white is cached instead.
        if ( TextUtils.isEmpty(backgroundColor) && pages.size()>0){
            int pageCount = pages.size();
            for (int i = 0; i < pageCount; i++) {
                String background = pages.get(i).backgroundColor;
                if (!TextUtils.isEmpty(background)) {
                    backgroundColor = background;
                    return background;
                }
            }
            backgroundColor = "#ffffff";
        }
        return backgroundColor;
    }

    @Override
    public String getFileName(){
        // Needs more than one child, unlike group and name: a spread with a single child returns
        // its own fileName, which may be null.
        if ( (fileName == null || fileName.equals("")) && pages.size()>1){
            fileName = "";
            for( int i = 0; i < pages.size(); i++){
                fileName += pages.get(i).getFileName();
                if(i != pages.size()-1)
                    fileName += ";";
            }
        }
        return fileName;
    }

    @Override
    public String getPageId(){
        // Same rule as getFileName: joined only for two or more children.
        if ((pageId == null || pageId.equals("")) && pages.size()>1){
            pageId = "";
            for( int i = 0; i < pages.size(); i++){
                pageId += pages.get(i).getPageId();
                if(i != pages.size()-1)
                    pageId += ";";
            }
        }
        return pageId;
    }

    @Override
    public int getIndexInPdfValue(){
        // Any child overwrites the stored index with -1, so a spread with children never reports a
        // single PDF index, whatever setIndexInPdf stored.
        if(pages.size()>0)
            indexInPdfValue = -1;
        return indexInPdfValue;
    }

    @Override
    public String getPreview(){
        if ((preview == null || preview.equals("")) && pages.size()>0){
            preview = "";

            for(int i = 0; i < pages.size(); i++){
                // Children without a preview are skipped, so the joined string lists only existing
                // previews.
                if(pages.get(i).getPreview() != null){
                    preview += pages.get(i).getPreview();
                    if(i != pages.size() - 1)
                        preview += ";";
                }
            }
        }
        if(TextUtils.isEmpty(preview)){
            // Turning an empty result back into null lets the next call try the join again instead
            // of caching an empty string.
            preview = null;
        }
        return preview;
    }

    @Override
    public String getPageNumbers() {
        // Joined in child order; SpreadHelper splits this on ";" to get one number per page.
        if ((pageNumbers == null || pageNumbers.equals("")) && pages.size()>0){
            // Cached like the other joined fields; e.g. child numbers "2" and "3" give "2;3",
            // which SpreadHelper.getPageLabels turns into "3-4" for PageIndex captions.
            pageNumbers = "";

            for(int i = 0; i < pages.size(); i++){
                pageNumbers += pages.get(i).getPageNumbers();
                if(i != pages.size() - 1)
                    pageNumbers += ";";
            }
        }
        return pageNumbers;
    }

    @Override
    public String getName() {

        // Same lazy join as group; e.g. names "iv" and "v" give "iv;v", which SpreadHelper shows
        // as "iv-v".
        if ((name == null || name.equals("")) && pages.size()>0){
            name = "";

            for(int i = 0; i < pages.size(); i++){
                name += pages.get(i).getName();
                if(i != pages.size() - 1)
                    name += ";";
            }
        }
        return name;
    }

    @Override
    public void setBackground(Layout background){
        // The spread keeps the layout itself and also hands it to every child, so each child holds
        // the same background as the spread.
        super.setBackground(background);
        for(Page page : pages)
            page.setBackground(background);
    }

    @Override
    public Constants.Size getSize(){
        // Computed only when no size was set, then cached: widths add and the tallest height wins,
        // e.g. 600x800 and 600x900 give 1200x900. A value from setSizeValue takes precedence.
        if(size == null && pages.size()>0){
            double totalWidth = 0;
            double totalHeight = 0;

            for(int i = 0; i < pages.size(); i++){
                totalWidth += pages.get(i).getSize().width;
                totalHeight = Math.max(totalHeight, pages.get(i).getSize().height);
            }

            size = new Constants.Size(totalWidth, totalHeight);
        }

        return size;
    }

    public int indexOfPage(Page page) {
        // Compares by identity, so an equal but different Page instance gives -1.
        for( int i = 0; i < pages.size(); i++) {
            if(pages.get(i) == page)
                return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        // Prints raw fields, not the derived getters, so joined values appear only after their
        // getter has run; the thumbnail label shows group.
        return "\nSpread [["
                + "id=" + pageId + ", "
                + "fileName=" + fileName + ", "
                + "preview=" + preview + ", "
                + "name=" + name + ", "
                + "thumbnail=" + group + ", "
                + "backgroundColor=" + backgroundColor + ", "
                + "layoutElements=" + elements + ", "
                + "readingMotions=" + readingMotions + ", "
                + "size=" + size + ", "
                + "indexInPDF=" + indexInPdfValue + ", "
                + "pages=" + pages
                + "]\n";
    }

    @Override
    public List<ReaderLocation> getLocations() {
        // With no children the spread's own locations apply; otherwise a new list concatenates
        // each non-null child's locations in child order.
        if (pages.isEmpty()) {
            return super.getLocations();
        }

        List<ReaderLocation> locations = new ArrayList<>();
        for (Page page : pages) {
            if (page != null) {
                locations.addAll(page.getLocations());
            }
        }
        return locations;
    }

    @Override
    public ReaderLocation[] getLocationArray() {
        List<ReaderLocation> locations = getLocations();
        // Built from getLocations, so it follows the same child-or-own rule.
        return locations.toArray(new ReaderLocation[locations.size()]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: Page fields, then the child list.
        super.writeToParcel(dest, flags);
        dest.writeList(pages);
    }

    /**
     * Recreates a Spread, with its child list, from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<Spread> CREATOR = new Parcelable.Creator<Spread>() {
        @Override
        public Spread createFromParcel(Parcel source) {
            return new Spread(source);
        }

        @Override
        public Spread[] newArray(int size) {
            return new Spread[size];
        }
    };
}
