/*
 * Top-level result of LocalesParser. Gson fills the issue id and the language map by field name,
 * and toString prints the id, then one line per map entry using each LocalesLanguage's own
 * toString.
 */
package app.locales;

import java.util.Map;
import java.util.Set;

/**
 * 
 *         Locales model for a jsonModel.
 * 
 */
public class LocalesModel {
    private String cloudIssueId;
    private Map<String, LocalesLanguage> languages;

    public LocalesModel() {
    }

    @Override
    public String toString() {
        String str = "LocalesModel" + hashCode();

        str += ":: cloud_issue_id(" + this.cloudIssueId + ")";

        str += "\n----- Available languages -----";
        // The map stays null when the JSON has no languages field, so only the header is printed.
        if (languages != null) {
            Set<String> languagesIds = languages.keySet();
            for (String languageId : languagesIds) {
                str += "\n" + languageId + ":: " + languages.get(languageId);
            }
        }

        return str;
    }

    public Map<String, LocalesLanguage> getLanguages() {
        return languages;
    }
}
