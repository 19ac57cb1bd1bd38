/*
 * Holds three values (a class string, a version string and a navigation object) behind plain
 * getters and setters that do no checking. The accessor names differ from the fields: getTocClass
 * and setTocClass read and write _class.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

public class JsonTocNextgen {

    private String _class;
    private String _version;

    private JsonTocNextgenNavigation navigations;

    public JsonTocNextgenNavigation getNavigations() {
        return navigations;
    }

    public String getTocClass() {
        return _class;
    }

    public String getVersion() {
        return _version;
    }

    public void setNavigations(JsonTocNextgenNavigation navigations) {
        this.navigations = navigations;
    }

    public void setTocClass(String tocClass) {
        this._class = tocClass;
    }

    public void setVersion(String version) {
        this._version = version;
    }
}
