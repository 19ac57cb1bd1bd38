/*
 * Holds the bubbles of one spread, keyed by bubble id, as built by TranslationDeserializer.
 */
package app.translation;

import java.util.Map;

public class TranslationSpread {

    private Map<String, TranslationBubble> bubbles;

    public TranslationSpread(Map<String, TranslationBubble> bubbles) {
        this.bubbles = bubbles;
    }

    @Override
    public String toString() {
        String value = "TranslationSpread" + this.hashCode();
        value += ":: ";
        // A null map, which the deserializer produces for an empty object, is reported as zero
        // bubbles.
        if (bubbles != null) {
            value += "bubblesCount(" + bubbles.size() + ")";
        } else {
            value += "bubblesCount(0)";
        }
        return value;
    }

    public Map<String, TranslationBubble> getBubbles() {
        return bubbles;
    }
}
