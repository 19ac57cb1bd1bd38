package app.quiz;

/**
 * Define a QuizPair as a couple of values : a first value and a second value.
 * 
 *
 */
public class QuizPair {
   
   /**
    * The fields are public, so they can also be changed directly, bypassing the getters.
    */
   public int first;
   public int second;
   
   public QuizPair(int first, int second) {
      this.first = first;
      this.second = second;
   }
   
   /**
    * Give the first value of the QuizPair.
    * @return the first value of the QuizPair.
    */
   public int getFirst() {
      return first;
   }
   
   /**
    * Give the second value of the QuizPair.
    * @return the second value of the QuizPair.
    */
   public int getSecond() {
      return second;
   }
}
