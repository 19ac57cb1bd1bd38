/*
 * Holds a comic's metadata, its pages keyed by page id and its cinematics keyed by a caller-given
 * name, all in Hashtables that the constructor creates. The adders skip null entries and null
 * keys, and the lookups return null for a null key instead of passing it to the table. getMetadata
 * and toString flatten the fields into a dictionary and a text dump.
 */
package app.comic.model;

import java.util.Dictionary;
import java.util.Hashtable;

public class Comic
{

    /**
     * Maps a key name to a tag value and is filled by putInfo.
     */
    public Dictionary<String, String> info;
    public String comicId;
    public Dictionary<String, ComicPage> pages;
    public Dictionary<String, Cinematic> cinematics;
    public String cover;
    public String title;
    public String version;
    public String path;
    public String authors;
    public String publisher;
    public String orientation;


    public Comic(String newVersion) {
        version = newVersion;
        info = new Hashtable<String, String>();
        pages = new Hashtable<String, ComicPage>();
        cinematics = new Hashtable<String, Cinematic>();
    }

    public void addPage(ComicPage tempPage) {
        if (tempPage != null && tempPage.getPageId() != null) {
            // A page whose id is already present replaces the earlier page.
            this.pages.put(tempPage.getPageId(), tempPage);
        }
    }

    public Dictionary<String, String> getMetadata() {
        // Hashtable rejects null values, so each field is put only when it is set. The result is a
        // fresh table, so edits to it don't reach the comic. Example: with only title and version
        // set and two pages, it holds Title, Number of Pages "2" and ave-version.
        Dictionary<String, String> dictionari = new Hashtable<String, String>();
        if (this.comicId != null) dictionari.put("Comic_ID", this.comicId);
        if (this.cover != null) dictionari.put("Cover", this.cover);
        if (this.orientation != null) dictionari.put("Orientation", this.orientation);
        if (this.publisher != null) dictionari.put("Publisher", this.publisher);
        if (this.title != null) dictionari.put("Title", this.title);
        if (this.authors != null) dictionari.put("Authors", this.authors);
        if (this.pages != null) dictionari.put("Number of Pages", "" + this.pages.size());
        if (this.version != null) dictionari.put("ave-version", this.version);

        return dictionari;
    }

    public void putInfo(String tag, String keyName) {
        if (keyName != null && keyName != "") {
            // A null tag removes the entry for keyName, because Hashtable can't hold a null value;
            // otherwise the tag is stored under keyName and replaces any earlier one.
            if (tag == null || keyName.equals("")) {
                info.remove(keyName);
            } else {
                info.put(keyName, tag);
            }
        }
    }

    /**
     * return the string representing the comic structure.
     *
     * @return comic description
     */
    public String toString() {
        String s = "comicId: " + this.getComicId() + "\n";
        s += " path   : " + this.path + "\n";
        s += "version: " + this.version + "\n";
        s += "info   : " + "\n" + this.info.toString() + "\n";
        s += "pages  : " + "\n" + this.pages.toString() + "\n";
        s += "cinematics  : " + "\n" + this.cinematics.toString() + "\n";
        return s;
    }


    public void addCinematic(Cinematic newValue, String newKey) {
        if (newValue != null && newKey != null && newKey != "") {
            this.cinematics.put(newKey, newValue);
        }
    }

    public Cinematic getCinematic(String key) {
        // The null check guards Hashtable.get, which throws on a null key.
        if (key == null || key == "") return null;
        else
            return cinematics.get(key);
    }

    public String getTitle() {
        return this.title;
    }

    public String getComicId() {
        return this.comicId;
    }

    public Dictionary<String, ComicPage> getPages() {
        return this.pages;
    }

    public int getPageCount() {
        return this.pages.size();
    }

    public void setTitle(String newTitle) {
        this.title = newTitle;
    }

    public void setComicId(String newComicId) {
        this.comicId = newComicId;
    }

    public void setInfo(Dictionary<String, String> newInfo) {
        this.info = newInfo;
    }




    /**
     * get a reference over a comic page.
     *
     * @param pageId, i.e. the page key.
     * @return return the comic page.
     */
    public ComicPage getPage(String pageId) {
        if (pageId == null) {
            return null;
        }
        return this.pages.get(pageId);
    }



}
