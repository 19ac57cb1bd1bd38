package app.pelnonix.stack;

import com.ralvavan.dp.reader.gui.pelnonix.stackbar.StackBarArticleModel;

/**
 * Model the properties and behaviors required to define and exploit
 * a given StackBarSegment.
 * 
 */
public class StackBarSegment {

   private String                   _title;     // The title of the segment
   /**
    * Read by StackBarView as the left margin of the title view and as the lower bound in the
    * marker hit test, so it is relative to the bar's left edge.
    */
   private int                      _position;  // Starting position of the segment from the left, in pixels.
   private int                      _width;     // Width of the segment, in pixels.

   private StackBarArticleModel     _article;

   // -- Getters ------------------------------------------------------
   
   /**
    * Give the article of the segment.
    * @return the article of the segment.
    */
   public StackBarArticleModel getArticle() {
      // Null until setArticle is called; StackBarView puts this value as the tag on the segment's
      // title view, so a click then carries a null tag.
      return _article;
   }
   
   /**
    * Give the title of the segment
    * @return the title of the segment.
    */
   public String getTitle() {
      return _title;
   }

   /**
    * Give the width of the segment
    * @return the width of the segment.
    */
   public int getWidth() {
      return _width;
   }

   /**
    * Give the first position of the segment
    * @return the first position of the segment.
    */
   public int getPosition() {
      return _position;
   }

   // -- Declaring initialization -------------------------------------

   public StackBarSegment() {
      // A new segment starts empty at the left edge with zero width; StackBarView lays out
      // whatever these values hold, so a caller must set position and width before display.
      _title     = "";
      _position  = 0;
      _width     = 0;
      _article   = null;
   }
   
   // -- Mutators -----------------------------------------------------
   
   /**
    * Sets the article of the segment.
    * @param article the article of the segment.
    */   
   public void setArticle(StackBarArticleModel article) {
      _article = article;
   }
   
   /**
    * Sets the title of the segment.
    * @param title the title of the segment.
    */   
   public void setTitle(String title) {
      _title = title;
   }

   /**
    * Sets the width of the segment.
    * @param width the width of the segment.
    */   
   public void setWidth(int width) {
      _width = width;
   }

   /**
    * Sets the first position of the segment.
    * @param position the first position of the segment.
    */   
   public void setPosition(int position) {
      _position = position;
   }

}
