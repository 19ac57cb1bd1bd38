/*
 * Gson-serialisable list of named tags. With one tag "a", toJson2 yields {"tags":[{"name":"a"}]};
 * Gson omits a null tag list by default, so that gives {}.
 */
package app.theme.model;

import com.google.gson.Gson;

import java.util.List;

public class ThemeList {

    public static String toJson2(ThemeList list) {
        return new Gson().toJson(list);
    }

    private List<ThemeTag> tags;

    public List<ThemeTag> getTags() {
        return tags;
    }

    public void setTags(List<ThemeTag> tags) {
        this.tags = tags;
    }

    public static class ThemeTag {
        private String name;
        public ThemeTag(String name) {
            this.name = name;
        }
    }
}
