/*
 * Kiosk entry built from a Title: the title id becomes the key, and its name, description, header
 * image list and creation date are copied in. Only the creation date and the name have getters.
 * Equality adds these four fields to the KioskItem comparison.
 */
package app.kiosk.catalog;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Date;
import java.util.List;

public class TitleItem extends KioskItem {
    private Date creationDate;
    private List<String> headerImages;
    private String description2;
    private String name;

    public TitleItem(Title title) {
        super(title.getId());

        name = title.getName();
        // The title's description goes into description2, which is separate from the inherited
        // description field that KioskItem compares and exposes.
        description2 = title.getDescription();
        headerImages = title.getHeaderImages();
        creationDate = title.getCreationDate();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TitleItem titleItem = (TitleItem) o;

        if (name != null ? !name.equals(titleItem.name) : titleItem.name != null) return false;
        if (description2 != null ? !description2.equals(titleItem.description2) : titleItem.description2 != null)
            return false;
        // Dates are compared by their millisecond value.
        if (creationDate != null ? !creationDate.equals(titleItem.creationDate) : titleItem.creationDate != null)
            return false;
        // The double negation returns true only when both header image lists are null or are equal
        // element by element in order.
        return !(headerImages != null ? !headerImages.equals(titleItem.headerImages) : titleItem.headerImages != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description2 != null ? description2.hashCode() : 0);
        result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
        result = 31 * result + (headerImages != null ? headerImages.hashCode() : 0);
        return result;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getName() {
        return name;
    }
}
