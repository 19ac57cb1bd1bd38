package app.quiz;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Define a QuizResult as the result of a given question.
 * 
 *
 */
public class QuizResult {
   
//-- Properties -----------------------------------------------------
   
   private double            result      = 0;
   private double            minScore    = 0;
   private double            maxScore    = 0;
   private String            id;
   private String            question;
   private boolean           correct     = true;
   private boolean           completed   = false;
   private String            displayName = null;
   private String            userResult  = null;
   private boolean           attempted   = false;
   private Map<String, Object> tincanData = new HashMap<>();
   
//-- Methods --------------------------------------------------------
   
   @Override
   public boolean equals(Object o) {
      // Only display name and user result are compared, and null and empty count as equal; scores,
      // id and flags are ignored. hashCode uses the same fields, so equal results hash
      // alike in hash-based collections.
      if (!(o instanceof QuizResult)) {
         return false;
      } else {
         QuizResult result = (QuizResult) o;
         boolean equalDisplayName = (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(result.displayName) && displayName.contentEquals(result.displayName)) || (TextUtils.isEmpty(displayName) && TextUtils.isEmpty(result.displayName));
         boolean equalUserResult = (!TextUtils.isEmpty(userResult) && !TextUtils.isEmpty(result.userResult) && userResult.contentEquals(result.userResult)) || (TextUtils.isEmpty(userResult) && TextUtils.isEmpty(result.userResult));
         
         return (equalDisplayName && equalUserResult);
      }
   }
   
   @Override
   public int hashCode() {
      int hash = TextUtils.isEmpty(displayName) ? 0 : displayName.hashCode();
      return 31 * hash + (TextUtils.isEmpty(userResult) ? 0 : userResult.hashCode());
   }
   
   @Override
   public String toString() {
      
      // Throws if tincanData was set to null through setTincanData.
      return "Result=" + getResult() + ", isCorrect=" + isCorrect() + ", Question=" + getQuestion() + ", DisplayName=" + getDisplayName() + ", MaxScore=" + getMaxScore() + ", MinScore=" + getMinScore() + ", UserResult=" + getUserResult() + ", ID=" + getId() + ", isCompleted=" + isCompleted() + ", \nTincan : " + getTincanData().toString();
   }
   
   /**
    * @return the displayName
    */
   public String getDisplayName() {
      return displayName;
   }
   
   /**
    * @return the tincanData
    */
   public Map<String, Object> getTincanData() {
      return tincanData;
   }
   
   /**
    * @return the maxScore
    */
   public double getMaxScore() {
      return maxScore;
   }
   
   /**
    * @return the minScore
    */
   public double getMinScore() {
      return minScore;
   }
   
   /**
    * @return the id
    */
   public String getId() {
      return id;
   }
   
   /**
    * @return the question
    */
   public String getQuestion() {
      return question;
   }
   
   /**
    * @return the userResult
    */
   public String getUserResult() {
      return userResult;
   }
   
   /**
    * @return the result
    */
   public double getResult() {
      return result;
   }

   /**
    * @return the completed
    */
   public boolean isCompleted() {
      return completed;
   }
   
   /**
    * @return the correct
    */
   public boolean isCorrect() {
      return correct;
   }
   
   /**
    * @return the attempted
    */
   public boolean isAttempted() {
      return attempted;
   }
   
   /**
    * @param displayName the displayName to set
    */
   public void setDisplayName(String displayName) {
      this.displayName = displayName;
   }
   
   /**
    * @param tincanData the tincanData to set
    */
   public void setTincanData(Map<String, Object> tincanData) {
      this.tincanData = tincanData;
   }
   
   /**
    * @param completed the completed to set
    */
   public void setCompleted(boolean completed) {
      this.completed = completed;
   }
   
   /**
    * @param correct the correct to set
    */
   public void setCorrect(boolean correct) {
      this.correct = correct;
   }
   
   /**
    * @param maxScore the maxScore to set
    */
   public void setMaxScore(double maxScore) {
      this.maxScore = maxScore;
   }
   
   /**
    * @param minScore the minScore to set
    */
   public void setMinScore(double minScore) {
      this.minScore = minScore;
   }
   
   /**
    * @param id the id to set
    */
   public void setId(String id) {
      this.id = id;
   }
   
   /**
    * @param question the question to set
    */
   public void setQuestion(String question) {
      this.question = question;
   }
   
   /**
    * @param attempted the attempted to set
    */
   public void setAttempted(boolean attempted) {
      this.attempted = attempted;
   }
   
   /**
    * @param userResult the userResult to set
    */
   public void setUserResult(String userResult) {
      this.userResult = userResult;
   }
   
   /**
    * @param result the result to set
    */
   public void setResult(double result) {
      this.result = result;
   }
}
