package app.quiz;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.ralvavan.dp.reader.layoutelements.LayoutElementStateStore;
import com.ralvavan.dp.reader.model.layoutelements.quizz.LrsSettings;

import app.reader.stats.StringRes;

/**
 * Manage the quiz and save the global state of it.
 * 
 *
 */
public class QuizManager {

   //-- Properties -----------------------------------------------------

   private static QuizManager   instance;
   private String        quizId;
   private boolean       dialogShown = false;
   private Context       context;

   //-- Builder & getter -----------------------------------------------

   private QuizManager(Context context) {
      this.context = context;
   }

   /**
    * @return the QuizManager instance.
    * You can use this method within every part of the viewer to get the instance of the QuizManager.
    * If the instance was not initialized yet, it will be.
    * Else, the previous instance will be returned.
    */
   public static QuizManager getInstance(Context context) {
      // The context passed first is kept for the lifetime of the instance; later calls with
      // another context get the old instance back.
      if (instance == null) {
         instance = new QuizManager(context);
      }
      return instance;
   }

   /**
    * Save the close time, then set the Singleton to "null" again.
    */
   public static void releaseInstance() {
      // The close time is written before the instance is cleared, while getQuizId still returns
      // this quiz's id.
      if (instance != null) {
         instance.saveCloseTime();
         instance = null;
      }
   }

   //-- Methods --------------------------------------------------------

   /**
    * Load a previous answer, either from the manual save or from the auto save.
    * 
    * @param id
    *           The layout element ID.
    * @param manual
    *           To know which part of preferences we need to read.
    * @return The previous answer or empty if there is no answer.
    */
   public String loadAnswer(String id, boolean manual) {
      if (manual) {
         return LayoutElementStateStore.getInstance().getLayoutElementValue(id, "quizSaveKey_" + getQuizId(), "");
      }
      return LayoutElementStateStore.getInstance().getLayoutElementValue(id, "quizAutoSaveKey_" + getQuizId(), "");
   }

   /**
    * Check if auto save is more recent than the closing time.
    * 
    * @return True if the auto save is more recent than the closing time.
    */
   public boolean hasNewerAutoSave(String id) {
      // Both times default to -1 when absent, so a missing auto-save time never counts as newer. A
      // non-numeric stored value makes parseLong throw.
      long closeTime = Long.parseLong(LayoutElementStateStore.getInstance().getLayoutElementValue("quizUtilsID", "quizCloseTimeKey_" + getQuizId(), "-1"));
      long autoSaveTime = Long.parseLong(LayoutElementStateStore.getInstance().getLayoutElementValue(id, "quizAutoSaveTimeKey_" + getQuizId(), "-1"));
      return closeTime < autoSaveTime;
   }

   /**
    * Save an answer under the auto save key, and also under the manual save key if manual is true.
    * 
    * @param id
    *           The quiz's element ID.
    * @param answer
    *           The answer to save.
    * @param manual
    *           To know where to put the answer.
    */
   public void saveAnswer(String id, String answer, boolean manual) {
      if (manual) {
         LayoutElementStateStore.getInstance().setLayoutElementValue(id, "quizSaveKey_" + getQuizId(), answer);
      }

      // The auto-save key is always written, so it holds the latest answer whether the save was
      // manual or not.
      LayoutElementStateStore.getInstance().setLayoutElementValue(id, "quizAutoSaveKey_" + getQuizId(), answer);
   }

   /**
    * Save the attempt type and number of remaining tries.
    * 
    * @param id
    *           The layout element ID.
    * @param attemptType
    *           The attempts type.
    * @param attemptsAllowed
    *           The number of remaining tries.
    */
   public void saveAttempts(String id, QuizAttemptType attemptType, int attemptsAllowed) {
      LayoutElementStateStore.getInstance().setLayoutElementValue(id, "quizAttemptsKey_" + getQuizId(), attemptType.getValue());
      LayoutElementStateStore.getInstance().setLayoutElementValue(id, "quizRemainingTriesKey_" + getQuizId(), attemptsAllowed);
   }

   /**
    * Show the information's dialog, at most once.
    * This dialog's message lists the fields missing in the settings.
    * 
    * @param settings
    *           The LRS settings.
    */
   public void showIncompleteDialog(LrsSettings settings) {
      // The flag is set before anything is built, so the dialog shows at most once per instance,
      // even if every field turns out to be present.
      if (settings != null && !dialogShown) {
         dialogShown = true;
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         String endpoint = settings.getEndPoint();
         String pwd = settings.getPassword();
         String username = settings.getUserName();
         String actorMail = settings.getActorMail();
         String actorName = settings.getActorName();
         String endpointMessage = "" + (TextUtils.isEmpty(endpoint) ? "\n - " + context.getResources().getString(StringRes.lrs_missing_endpoint) : "");
         String usernameMessage = endpointMessage + (TextUtils.isEmpty(username) ? "\n - " + context.getResources().getString(StringRes.lrs_missing_username) : "");
         String passwordMessage = usernameMessage + (TextUtils.isEmpty(pwd) ? "\n - " + context.getResources().getString(StringRes.lrs_missing_password) : "");
         String actorMessage = passwordMessage + (TextUtils.isEmpty(actorName) ? "\n - " + context.getResources().getString(StringRes.lrs_missing_actor_name) : "");
         actorMessage += (TextUtils.isEmpty(actorMail) ? "\n - " + context.getResources().getString(StringRes.lrs_missing_actor_mail) : "");

         // The lines are built cumulatively, so this text is empty only when all five fields are
         // set; the dialog is still created and shown then, but without a title or message.
         if (!TextUtils.isEmpty(actorMessage)) {
            String message = context.getResources().getString(StringRes.lrs_incomplete_message) + actorMessage;
            builder.setTitle(context.getResources().getString(StringRes.lrs_incomplete_title));
            builder.setMessage(message);
            builder.setPositiveButton(context.getResources().getString(StringRes.dialog_confirm), null);
         }
         final AlertDialog alertDialog = builder.create();
         alertDialog.show();
      }

   }

   /**
    * @return the current timestamp.
    */
   private String currentTimestamp() {
      return Long.toString(System.currentTimeMillis());
   }

   /**
    * Save the close time of the quiz manager.
    */
   private void saveCloseTime() {
      LayoutElementStateStore.getInstance().setLayoutElementValue("quizUtilsID", "quizCloseTimeKey_" + getQuizId(), currentTimestamp());
   }

   /**
    * Save the auto save time.
    */
   public void saveAutoSaveTime(String id) {
      LayoutElementStateStore.getInstance().setLayoutElementValue(id, "quizAutoSaveTimeKey_" + getQuizId(), currentTimestamp());
   }

   /**
    * @param maxTries
    *           The default remaining tries number if not set yet.
    * @return The remaining tries number.
    */
   public int loadRemainingTries(String id, int maxTries) {
      return LayoutElementStateStore.getInstance().getLayoutElementInt(id, "quizRemainingTriesKey_" + getQuizId(), maxTries);
   }

   /**
    * @return The quiz ID if it was set or "unknown".
    */
   public String getQuizId() {
      // Every storage key is suffixed with this id, so quizzes with no id share the "unknown"
      // keys.
      return TextUtils.isEmpty(quizId) ? "unknown" : quizId;
   }

   /**
    * @return The stored attempt type for the current quiz.
    */
   public QuizAttemptType loadAttemptType(String id) {
      return QuizAttemptType.fromValue(LayoutElementStateStore.getInstance().getLayoutElementInt(id, "quizAttemptsKey_" + getQuizId(), -1));
   }

   /**
    * @param quizId
    *           The quiz ID to set for the current quiz.
    */
   public void setQuizId(String quizId) {
      this.quizId = quizId;
   }

}
