/*
 * Keeps a page's name, id, bounds and index plus an ordered Vector of elements, and lets callers
 * walk that list by element name. nextElement and previousElement first resolve the name through
 * findElement, then step one position from that element's index, returning null at either end or
 * when the name is unknown.
 */
package catalog;

import android.graphics.RectF;

import java.util.Vector;

public class Page {

    private int index;
    private RectF bounds;

    private String name, id;
    private String title, description;
    private String kind;

    private Vector<Element> elements;

    public Page() {
        super();
        elements = new Vector<Element>();
    }

    public Element firstElement() {
        Element element = null;
        if (elements.size() > 0) {
            element = elements.firstElement();
        }
        return element;
    }

    /**
     * Example: with elements named a, b, c, nextElement("B") finds b at index 1 and returns c;
     * nextElement("c") computes index 3, equal to the size, so it returns null.
     */
    public Element nextElement(String name) {

        Element element = null;
        int _index;

        Element localElement = findElement(name);
        if (localElement != null) {
            _index = elements.indexOf(localElement) + 1;
            if (_index < elements.size()) {
                element = elements.elementAt(_index);
            }
        }

        return element;
    }

    public Element previousElement(String name) {
        Element element = null;

        Element localElement = findElement(name);
        if (localElement != null) {
            int localIndex = elements.indexOf(localElement) - 1;
            if (localIndex >= 0) {
                element = elements.elementAt(localIndex);
            }
        }

        return element;
    }

    /**
     * Matching ignores case and the loop does not stop at a hit, so with duplicate names the last
     * match is returned; every element needs a non-null name or the comparison throws
     * NullPointerException.
     */
    public Element findElement(String name) {

        Element element = null;

        for (Element localElement : elements) {
            if (localElement.getName().equalsIgnoreCase(name)) {
                element = localElement;
            }
        }

        return element;
    }

    public void addElement(Element element) {
        elements.add(element);
    }

    public int getIndex() {
        return index;
    }

    public RectF getBounds() {
        return bounds;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live Vector, so additions through it change this page.
     */
    public Vector<Element> getElements() {
        return elements;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
