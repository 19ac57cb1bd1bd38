/*
 * Holds a catalog's descriptive texts plus three collections: Field objects keyed by their own id,
 * SectionList handlers keyed by a caller-given id, and Metrics observers. The constructor creates
 * all three, so adders and getters work on a fresh instance without null checks.
 */
package catalog;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class Catalog {

    private String language;
    private String copyright;
    private String title;
    private String subtitle;
    private String description;
    private String version;
    private String publisher;

    /**
     * Insertion-ordered, so getFields iterates in the order fields were first added; re-adding an
     * id replaces the Field but keeps its original position.
     */
    private LinkedHashMap<String, Field> fields;

    /**
     * A Hashtable, so a null id or null handler throws NullPointerException, and a repeated id
     * replaces the earlier handler.
     */
    private Dictionary<String, SectionList> handlers;

    private Vector<Metrics> observers;

    public Catalog() {
        fields = new LinkedHashMap<String, Field>();
        handlers = new Hashtable<String, SectionList>();
        observers = new Vector<Metrics>();
    }

    public void addHandler(String id, SectionList handler) {
        handlers.put(id, handler);
    }

    public void addObserver(Metrics observer) {
        observers.add(observer);
    }

    public void addField(Field field) {
        fields.put(field.getId(), field);
    }

    public SectionList getHandler(String id) {
        return handlers.get(id);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Field getField(String id) {
        return fields.get(id);
    }

    /**
     * Returns the live map, so caller changes show up in this catalog.
     */
    public LinkedHashMap<String, Field> getFields() {
        return fields;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
