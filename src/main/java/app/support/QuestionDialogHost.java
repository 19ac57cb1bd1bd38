package app.support;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DialogUtils;

/**
 * Host for asking questions
 * 
 */
public abstract class QuestionDialogHost {

	/** The listener of the questions. */
	protected QuestionCallback listener;

	/** The current context. */
	protected Context context;

	/** The current {@link KioskKitController}. */
	protected KioskKitController kioskManager;

	/**
	 * Constructor
	 * 
	 * @param context the context.
	 */
	protected QuestionDialogHost(Context context) {
		this.context = context;
		// The controller is looked up once here; later context changes do not refresh it.
		this.kioskManager = KioskKitController.getInstance(context);
	}

	/**
	 * Launch a question through the listener, if any.
	 * 
	 * @param id
	 *            the id of the question.
	 * @param title
	 *            the title of the question.
	 * @param message
	 *            the message of the question.
	 * @param listener
	 *            the listener called.
	 */
	public void askQuestion(int id, String title, String message, DialogUtils.SimpleQuestionListener listener) {
		// Without a registered callback the question is silently dropped and the listener never
		// called.
		if (this.listener != null) {
			this.listener.onQuestion(id, title, message, listener);
		}
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(QuestionCallback listener) {
		this.listener = listener;
	}
}
