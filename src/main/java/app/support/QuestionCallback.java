package app.support;

import com.ralvavan.utils.DialogUtils;

/**
 * interface for calling a callback on a question.
 */
public interface QuestionCallback {
	/**
	 * Launch a question.
	 * @param id the id of the question.
	 * @param title the title of the question.
	 * @param message the message of the question.
	 * @param listener the listener called.
	 */
	void onQuestion(int id, String title, String message, DialogUtils.SimpleQuestionListener listener);
}
