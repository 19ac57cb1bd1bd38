/*
 * Ordered list of sections, the type Catalog stores as its handlers, with lookup by name and
 * stepping to the section after or before a named one.
 */
package catalog;

import java.util.Vector;

public class SectionList {

    private Vector<Section> sections;

    public SectionList() {
        sections = new Vector<Section>();
    }

    public Section first() {

        Section section = null;
        if (sections.size() > 0) {
            section = sections.firstElement();
        }
        return section;
    }

    /**
     * Returns null when the name is unknown or names the last section; with duplicate names find
     * picks the last match and indexOf then locates that object.
     */
    public Section next(String name) {

        Section section = null;
        int index;

        Section localSection = find(name);
        if (localSection != null) {
            index = sections.indexOf(localSection) + 1;
            if (index < sections.size()) {
                section = sections.elementAt(index);
            }
        }

        return section;
    }

    /**
     * Equality ignores case; a section with a null name throws NullPointerException here.
     */
    public Section find(String name) {

        Section section = null;

        for (Section localSection : sections) {
            if (localSection.getName().equalsIgnoreCase(name)) {
                section = localSection;
            }
        }

        return section;
    }

    public Section previous(String name) {

        Section _section = null;

        Section section = find(name);
        if (section != null) {
            int _index = sections.indexOf(section) - 1;
            if (_index >= 0) {
                _section = sections.elementAt(_index);
            }
        }

        return _section;
    }

    public void add(Section section) {
        sections.add(section);
    }
}
