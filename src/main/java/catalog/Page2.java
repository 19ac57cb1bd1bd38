package catalog;

import android.graphics.RectF;

import java.util.Vector;

/**
 * One page holding ordered elements, bounds and descriptive fields.
 */
public class Page2 {

    private int index;
    private RectF bounds;

    private String name, id;
    private String title, description;
    private String kind;

    private Vector<Element2> elements;

    public Page2() {
        super();
        elements = new Vector<Element2>();
    }

    public Element2 firstElement() {
        Element2 element = null;
        if (elements.size() > 0) {
            element = elements.firstElement();
        }
        return element;
    }

    /**
     * Returns null when the name is unknown or names the last element.
     */
    public Element2 nextElement(String name) {

        Element2 element = null;
        int _index;

        Element2 localElement = findElement(name);
        if (localElement != null) {
            _index = elements.indexOf(localElement) + 1;
            if (_index < elements.size()) {
                element = elements.elementAt(_index);
            }
        }

        return element;
    }

    /**
     * Returns null when the name is unknown or names the first element.
     */
    public Element2 previousElement(String name) {
        Element2 element = null;

        Element2 localElement = findElement(name);
        if (localElement != null) {
            int localIndex = elements.indexOf(localElement) - 1;
            if (localIndex >= 0) {
                element = elements.elementAt(localIndex);
            }
        }

        return element;
    }

    /**
     * Case-insensitive scan that keeps the last match; an element with a null name throws.
     */
    public Element2 findElement(String name) {

        Element2 element = null;

        for (Element2 localElement : elements) {
            if (localElement.getName().equalsIgnoreCase(name)) {
                element = localElement;
            }
        }

        return element;
    }

    public void addElement(Element2 element) {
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
     * Returns the live vector, so callers can change the page's contents.
     */
    public Vector<Element2> getElements() {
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
