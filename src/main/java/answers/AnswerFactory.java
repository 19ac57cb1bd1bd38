package answers;

/**
 * Creates the answer of an element quiz for its type id.
 */
public final class AnswerFactory {

    private static final AnswerFactory INSTANCE = new AnswerFactory();

    private AnswerFactory() {
    }

    public static AnswerFactory getInstance() {
        return INSTANCE;
    }

    public Answer createAnswer(String typeId) {
        Answer answer = new Answer();
        answer.setTypeId(typeId);
        return answer;
    }
}
