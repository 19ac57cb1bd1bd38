package quizview;

/**
 * A checkbox quiz as AveActionController's quiz action sees it: the answers checked so far, by
 * the content id of each checkbox.
 */
public interface QuizView {

    boolean hasAnswer(String contentId);

    void setAnswer(String contentId, boolean checked);
}
