/*
 * Identifies a title by bundle id and name, and provides comparisons for ordering issues and files
 * by title name.
 */
package jp.co.valvilio.magazine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Title implements Serializable {

    private String id;
    private String name;

    public Title(String titleBundleId, String titleName) {
        id = titleBundleId;
        name = titleName;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Groups files by case-insensitive title name. Within one title the issues are compared in
     * reversed order, so the newest publication comes first.
     */
    public static int compare(ZaveFile lhs, ZaveFile rhs) {
        int result = Title.compareByName(
                lhs.getIssue().getTitle(),
                rhs.getIssue().getTitle()
        );

        if (result == 0) {
            result = rhs.getIssue().compareByPublicationDate(lhs.getIssue());
        }

        return result;
    }

    public static int compareByName(Title lhs, Title rhs) {

        // Null titles sort after non-null ones, and two nulls compare equal. When both titles are
        // present, their names must be non-null.
        if (lhs == null || rhs == null) {
            if (lhs != null) {
                return -1;
            } else if (rhs != null) {
                return 1;
            } else {
                return 0;
            }

        } else {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    /**
     * A null list gives an empty list, not null.
     */
    public static List<String> toIds(List<Title> titles) {
        List<String> ids = new ArrayList<>();

        if (titles != null) {
            for (Title title : titles) {
                ids.add(title.getId());
            }
        }

        return ids;
    }

    @Override
    public String toString() {
        return "Title{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
