package app.pelnonix.stack;

import view.utils.Pixels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.pelnonix.stackbar.StackBar;

import java.util.List;
import java.util.Random;

import app.reader.stats.ResourceIds;

/**
 * Display the expected view usually associated to the StackBar.
 * 
 */
@SuppressLint("ViewConstructor")
public class StackBarView extends LinearLayout {

   static Random                         random = new Random();

   private FrameLayout             trackLayout;       // UI: the top part of the StackBar - the position indicator.
   private FrameLayout             itemLayout;        // UI: the bottom part of the StackBar - the list of titles.
   private View                    leftBar;           // UI: the start of the StackBar (before marker)
   private View                    rightBar;          // UI: the end of the StackBar (after marker)
   private View                    marker;            // UI: the position indicator.
   private ImageView               expandButton;      // UI: the fullscreen button (icon)

   private StackBar                stackBar;
   private boolean                 fullScreen;

   public StackBarView(Context context, StackBar stackBar) {
      super(context);
      this.stackBar = stackBar;
      this.fullScreen = false;
      buildLayout();
   }
   
   private void buildLayout(){
      
      setOrientation(VERTICAL);
      setBackgroundColor(Color.TRANSPARENT);

      // position indicator
      trackLayout = new FrameLayout(getContext());
      LayoutParams trackLayoutParam = new LayoutParams(
            LayoutParams.MATCH_PARENT, 
            27);
      trackLayout.setLayoutParams(trackLayoutParam);
      trackLayout.setBackgroundColor(Color.TRANSPARENT);
      // Stays hidden until setMarkerPosition first runs, so no marker shows when no segment covers
      // the middle.
      trackLayout.setVisibility(View.INVISIBLE);
      // left bar
      leftBar = new View(getContext());
      FrameLayout.LayoutParams  leftBarParam = new FrameLayout.LayoutParams(
            0, 
            2,
            Gravity.BOTTOM);
      leftBar.setLayoutParams(leftBarParam);
      leftBar.setBackgroundResource(ResourceIds.stackbar_line);
      
      // marker
      marker = new View(getContext());
      // Marker height 27 matches the track height, and its width 51 is halved to centre it in
      // setMarkerPosition.
      marker.setLayoutParams(new FrameLayout.LayoutParams(51, 27, Gravity.NO_GRAVITY));
      marker.setBackgroundResource(ResourceIds.stackbar_marker);
      
      // right bar
      rightBar = new View(getContext());
      FrameLayout.LayoutParams rightBarParam = new FrameLayout.LayoutParams(
            0, 
            2,
            Gravity.BOTTOM);
      rightBar.setLayoutParams(rightBarParam);
      rightBar.setBackgroundResource(ResourceIds.stackbar_line);
      trackLayout.addView(leftBar);
      trackLayout.addView(marker);
      trackLayout.addView(rightBar);
      
      // title list
      itemLayout = new FrameLayout(getContext());
      itemLayout.setLayoutParams(
            new LinearLayout.LayoutParams(
                  LayoutParams.MATCH_PARENT, 
                  Pixels.toPixels(40)));
      itemLayout.setBackgroundResource(ResourceIds.stackbar_background);
      
      addView(trackLayout);
      addView(itemLayout);
   }
   
   /**
    * Define the display mode of the StackBarView and update the icon of the fullscreen button accordingly.
    * @param fullScreen true for the fullscreen mode, false otherwise.
    */
   public void setFullScreen(boolean fullScreen){
      
      this.fullScreen = fullScreen;
      if(expandButton != null){
         if(fullScreen){
            expandButton.setImageResource(ResourceIds.stackbar_icon_fullscreen);
         }else{
            expandButton.setImageResource(ResourceIds.stackbar_icon_windowed);
         }
      }
   }

   /**
    * Display the given list of StackBarSegments.
    * @param segments the segments to display.
    */
   public void populateSegments(List<StackBarSegment>  segments) {
      
      // Old titles and the old expand button are removed first, so calling this again rebuilds the
      // row instead of stacking views.
      itemLayout.removeAllViews();
      itemLayout.setBackgroundResource(ResourceIds.stackbar_background);
      for (StackBarSegment  item : segments) {
         
         int width = item.getWidth();
         int position = item.getPosition();
         // Segments reaching into the last 44 dp are clipped so they stop where the expand button
         // begins; e.g. view width 800 px with 44 dp = 88 px, a segment at 700 of width 50 is cut
         // to 12.
         if((position+width) >= (getWidth()-Pixels.toPixels(44))){
            width = getWidth()-Pixels.toPixels(44) - position;
         }
         
         // A segment starting at or past the button area gets no title view at all, since its
         // clipped width would be zero or negative.
         if(position < getWidth()-Pixels.toPixels(44)){
            TextView  textView = new TextView(getContext());
            FrameLayout.LayoutParams containerLayoutParam = new FrameLayout.LayoutParams(
                  width, 
                  FrameLayout.LayoutParams.MATCH_PARENT,
                  Gravity.NO_GRAVITY);
            containerLayoutParam.leftMargin = position;
            textView.setLayoutParams(containerLayoutParam);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18);
            textView.setTextColor(Color.WHITE);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            
            textView.setText(item.getTitle());
            // The StackBar tells a title tap from the expand button by the tag: an article model
            // here, the string "ActionFullScreenExpand" on the button.
            textView.setOnClickListener(stackBar);
            textView.setTag(item.getArticle());
            itemLayout.addView(textView);
         }
         
       }
      
      // Depends on getWidth(), so this only gives sensible results after the view has been laid
      // out; before that the width is 0 and no segment matches.
      int midScreenPosition = getWidth() / 2;

      for(StackBarSegment segment : segments){

         // Find the segment which contains the middle of the view
         // and place the position indicator on the center of that segment.
         if(midScreenPosition > segment.getPosition() && 
               midScreenPosition < (segment.getPosition() + segment.getWidth())){
            // The marker goes to the segment's centre, not the screen centre; e.g. a segment at
            // 300 of width 200 puts it at 400.
            midScreenPosition = segment.getPosition() + segment.getWidth() / 2;

            setMarkerPosition(midScreenPosition);
         }
      }
      expandButton = new ImageView(getContext());
      FrameLayout.LayoutParams containerLayoutParam = new FrameLayout.LayoutParams(
            Pixels.toPixels(36), 
            Pixels.toPixels(36),
            Gravity.CENTER_VERTICAL);
      containerLayoutParam.leftMargin = getWidth() - Pixels.toPixels(44);
      expandButton.setLayoutParams(containerLayoutParam);
      expandButton.setTag("ActionFullScreenExpand");
      expandButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
      expandButton.setOnClickListener(stackBar);
      // Called after expandButton is set so the icon matches the current mode; earlier calls only
      // store the flag.
      setFullScreen(fullScreen);
      itemLayout.addView(expandButton);

   }
   
   /**
    * Puts the 'position indicator' on the given position.
    * @param position the horizontal position, in pixels.
    */
   public void setMarkerPosition(int position){
      
      trackLayout.setVisibility(View.VISIBLE);
      
      ((FrameLayout.LayoutParams) marker.getLayoutParams()).leftMargin = 
            position - marker.getLayoutParams().width / 2;
      marker.requestLayout();
      
      ((FrameLayout.LayoutParams) leftBar.getLayoutParams()).width = 
            position - marker.getLayoutParams().width / 2;
      leftBar.requestLayout();
      
      ((FrameLayout.LayoutParams) rightBar.getLayoutParams()).leftMargin = 
            marker.getLayoutParams().width / 2 + position;
      ((FrameLayout.LayoutParams) rightBar.getLayoutParams()).width = 
            getWidth() - (position  + marker.getLayoutParams().width / 2);
      
      rightBar.requestLayout();

   }
   
   /**
    * Return the "fixed" height of the StackBarView, in Pixels.
    * @return the "fixed" height of the StackBarView, in Pixels.
    */
   public int getHeightFixed() {

      // Adds the item row, 40 dp, to the raw 27 px track height used in buildLayout; keep both in
      // step if either changes.
      return Pixels.toPixels(40) + 27;
   }
}
