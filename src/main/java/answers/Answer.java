package answers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The answer part of an element quiz: its type, its options (defaultText, score, caseSensitive, ...)
 * and its choices in document order, each with its label and whether it is a right answer.
 */
public class Answer implements Serializable {

    private static final long serialVersionUID = 1L;

    private static class Choice implements Serializable {
        private static final long serialVersionUID = 1L;
        final String label;
        final boolean good;
        /** Its score: the score option set right after it was added. */
        double score;

        Choice(String label, boolean good) {
            this.label = label;
            this.good = good;
        }
    }

    private String typeId;
    private final Map<String, String> properties = new HashMap<String, String>();
    private final List<Choice> choices = new ArrayList<Choice>();

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /** Sets an option; a later value for the same option replaces the earlier one. A score is also kept
     * as the score of the choice added last: the parser sets each choice's score right after adding it. */
    public void setProperty(String name, String value) {
        properties.put(name, value);
        if ("score".equals(name) && !choices.isEmpty()) {
            choices.get(choices.size() - 1).score = parseScore(value);
        }
    }

    /** The options, by name. */
    public Map<String, String> getMapping() {
        return properties;
    }

    /** Adds a choice; its id names it in the document, its label is what is shown and compared. */
    public void addChoice(String choiceId, String label, boolean good) {
        choices.add(new Choice(label, good));
    }

    /** The labels of all choices, in document order. */
    public List<String> getLabels() {
        List<String> labels = new ArrayList<String>();
        for (Choice choice : choices) {
            labels.add(choice.label);
        }
        return labels;
    }

    /** The labels of the right choices, in document order. */
    public List<String> getSelected() {
        List<String> selected = new ArrayList<String>();
        for (Choice choice : choices) {
            if (choice.good) {
                selected.add(choice.label);
            }
        }
        return selected;
    }

    /** The text shown before anything is entered (the defaultText option). */
    public String getDefaultText() {
        return properties.get("defaultText");
    }

    /** Whether the option is set. */
    public boolean matches(String option) {
        return properties.containsKey(option);
    }

    /** The weight of each choice, by label: its own score for a right choice, 0 for a wrong one. */
    public Map<String, Double> getScores() {
        Map<String, Double> scores = new HashMap<String, Double>();
        for (Choice choice : choices) {
            scores.put(choice.label, choice.good ? choice.score : 0d);
        }
        return scores;
    }

    /** The score option, or 0 when it is missing or not a number. */
    public double getMaxScore() {
        return parseScore(properties.get("score"));
    }

    private static double parseScore(String score) {
        if (score == null) {
            return 0;
        }
        try {
            return Double.parseDouble(score.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
