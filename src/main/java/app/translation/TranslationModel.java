/*
 * Translation data that Gson fills from the single-letter keys shown. Its list of spreads is built
 * by TranslationDeserializer once that deserializer is registered.
 */
package app.translation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TranslationModel {

    // Gson reads these fields by their serialized keys
    @SerializedName("a")
    private String cloudIssueId;
    @SerializedName("b")
    private int raldenorVersion;
    @SerializedName("c")
    private int translationVersion;
    @SerializedName("d")
    private List<TranslationSpread> spreads;

    @Override
    public String toString() {
        // Includes the identity hash so different instances can be told apart in logs. The spread
        // list is left out.
        String value = "TranslationModel" + this.hashCode();
        value += ":: ";
        value += "cloud_issue_id(" + cloudIssueId + ")";
        value += ", version_raldenor(" + raldenorVersion + ")";
        value += ", version_translation(" + translationVersion + ")";
        return value;
    }

    public String getCloudIssueId() {
        return cloudIssueId;
    }

    public List<TranslationSpread> getSpreads() {
        return spreads;
    }
}
