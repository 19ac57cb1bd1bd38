package app.quiz;

/**
 * Define the different type of attempts available for a question.
 * 
 *
 */
public enum QuizAttemptType {

   FIRST(0),       /* 0 = first attempt. */
   NOT_FIRST(1),   /* 1 = not first attempt. */
   INFINITE(2),    /* 2 = infinite number of attempts. */
   NO_MORE(3),     /* 3 = no more possible attempts. */
   /**
    * Also returned by fromValue for any unmatched number, including the -1 default in
    * QuizManager.loadAttemptType when nothing has been stored.
    */
   UNKNOW(4);      /* 4 = unknown attempt type ; returned for values matching no other type. */


   private int _attemptType;
   private QuizAttemptType(int value) {
      this._attemptType = value;
   }

   /**
    * Give a QuizAttemptType matching the given integer value.
    * If the given integer value doesn't match any type of attempt, UNKNOW attemptType is returned.
    * @param value the integer value of the attempt type.
    * @return a QuizAttemptType matching the given integer value.
    */
   public static QuizAttemptType fromValue(int value) {
      // Must stay in step with the constructor values, since getValue output is stored and read
      // back through this switch.
      switch (value) {
      case 0:
         return FIRST;
      case 1:
         return NOT_FIRST;
      case 2:
         return INFINITE;
      case 3:
         return NO_MORE;
      default:
         return UNKNOW;
      }
   }

   /**
    * Give back the integer matching the current type of attempt.
    * @return the integer matching the current type of attempt.
    */
   public int getValue() {
      return _attemptType;
   }
}
