/*
 * A lazily created, process-wide store of values for layout elements and groups, kept in
 * EntriesPersistor sections whose names are the id prefixed with "AFLayoutElementID_" or
 * "AFGroupID_". Each write stores the String.valueOf text of the value. Each read walks a list of
 * ids and passes the value found so far as the default for the next section, so the last id
 * holding the key wins. When nothing is found, or the result is null, the caller's default is
 * returned. clearInstance drops the singleton so the next getInstance builds a new one.
 */
package com.ralvavan.dp.reader.layoutelements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.reader.persistence.EntriesPersistor;

public class LayoutElementStateStore {
    private EntriesPersistor backingStore;

    private static LayoutElementStateStore instance;

    private LayoutElementStateStore() {
        backingStore = EntriesPersistor.getInstance();
    }

    private void putValue(String sectionKey, String key, Object value) {
        Map<String, String> section = backingStore.getSection(sectionKey);
        // A missing section is created and handed to putSection before the value is added to it.
        if (section == null) {
            section = new HashMap<String, String>();
            backingStore.putSection(sectionKey, section);
        }
        // Values become text, for example 5 becomes "5", true becomes "true", and null becomes
        // "null".
        section.put(key, String.valueOf(value));

    }

    /**
     * For ids ["a","b"] and key "k", looks in "AFGroupID_a" and then "AFGroupID_b", carrying a's
     * result into b's lookup as its default, so b's value, if present, overrides a's.
     */
    private <T> T resolveValue(String keyName, List<String> idList, String key, T defaultValue) {
        Object value = defaultValue;
        Iterator<String> iterator = idList.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            String group = keyName + id;

            value = backingStore.getValue(group, key, value);
        }

        // A null result, including a null caller default, falls back to defaultValue.
        if (value == null) {
            value = defaultValue;
        }
        return (T) value;
    }

    public static LayoutElementStateStore getInstance() {
        // Created on first use and then reused until clearInstance is called.
        if (instance == null) {
            instance = new LayoutElementStateStore();
        }
        return instance;
    }

    public void setGroupValue(String groupId, String key, Object value) {
        String keyName = "AFGroupID_";
        putValue(keyName + groupId, key, value);
    }

    public void setLayoutElementValue(String layoutElementId, String key, Object value) {
        String keyName = "AFLayoutElementID_";
        putValue(keyName + layoutElementId, key, value);
    }

    /**
     * The int and boolean element getters wrap the single id in a one-item list and share the same
     * resolution path as the group getters.
     */
    public int getLayoutElementInt(String layoutElementId, String key, int defaultValue) {
        ArrayList<String> idList = new ArrayList<String>();
        idList.add(layoutElementId);
        return resolveValue("AFLayoutElementID_", idList, key, defaultValue);
    }

    public <T> T getLayoutElementValue(String layoutElementId, String key, T defaultValue) {
        String keyName = "AFLayoutElementID_";

        List<String> idList = new ArrayList<String>();
        idList.add(layoutElementId);
        return resolveValue(keyName, idList, key, defaultValue);
    }

    public boolean getLayoutElementBoolean(String layoutElementId, String key, boolean defaultValue) {
        ArrayList<String> idList = new ArrayList<String>();
        idList.add(layoutElementId);
        return resolveValue("AFLayoutElementID_", idList, key, defaultValue);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Group ids are resolved in list order, so a later group overrides an earlier one for the same
     * key.
     */
    public int getGroupInt(List<String> groupList, String key, int defaultValue) {
        return resolveValue("AFGroupID_", groupList, key, defaultValue);
    }

    public boolean getGroupBoolean(List<String> idList, String key, boolean defaultValue) {
        return resolveValue("AFGroupID_", idList, key, defaultValue);
    }
}
