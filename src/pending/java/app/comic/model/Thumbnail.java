/*
 * Holds one camera shot: a rect, wait, move and zoom durations with easing codes, an effect code
 * and a type. computeTransform turns the shot rect, a world rect and the page size into a CamCoord
 * of zoom, pan and shift, caching the rect's aspect factor until setRect replaces the rect.
 */
package app.comic.model;

import android.graphics.RectF;

import com.ralvavan.playeranime.CamCoord;

public class Thumbnail {
	public RectF rect;
	public float wait, move, zoom;
	public int moveEasing, zoomEasing;
	public int effect;
	public int type;

	/**
	 * 0 means not yet computed. It is reset to 0 by setRect, and the copy constructor does not
	 * copy it.
	 */
	public float cachedScale = 0;
	private int version = 710;

	public Thumbnail() {
		rect = null;
		wait = 500.0f;
		move = 500.0f;
		zoom = 500.0f;
		moveEasing = 1;
		zoomEasing = 1;
		type = 233;
		effect = 100;
	}

	
	/**
	 * rect must be set. Example: a rect 0.5 wide and 0.25 tall, world rect 1 by 1, page 100 wide
	 * and 200 tall gives cachedScale 0.25*100/(0.5*200) = 0.25.
	 */
	public CamCoord computeTransform(RectF worldRect, ComicPage page) {
		if(cachedScale==0){
 			cachedScale= rect.height()*worldRect.height()*page.getSize().getWidth() / (rect.width()*worldRect.width()*page.getSize().getHeight());
		}
 		// zoom and pan are the negated shot centre, scaled by world size and by page height and
 		// page width respectively.
 		float zoom = -(rect.width()/2f + rect.left)*worldRect.width()*page.getSize().getHeight();
 		float pan  = -(rect.height()/2f + rect.top)*worldRect.height()*page.getSize().getWidth();
 		float shift = 0;
 		// Below cachedScale, shift is half the scaled shot height and effects 104 and 103 move
 		// zoom by half the gap between scaled height over ScreenProfile.scale and scaled width, in
 		// opposite directions; otherwise shift is 0.33 of the scaled width and effects 101 and 102
 		// move pan likewise.
 		if(ScreenProfile.scale<cachedScale) {// screen scale smaller than the shot's aspect ratio
 			shift = - rect.height()*worldRect.height()*page.getSize().getWidth()*0.5f;
 			if(effect == 104){
 				zoom += (1f/ScreenProfile.scale*rect.height()*worldRect.height()*page.getSize().getWidth() - rect.width()*worldRect.width()*page.getSize().getHeight())/2;
 			}else if(effect == 103){
 				zoom -= (1f/ScreenProfile.scale*rect.height()*worldRect.height()*page.getSize().getWidth() - rect.width()*worldRect.width()*page.getSize().getHeight())/2;
 			}
 		}else{
 			shift = - rect.width()*worldRect.width()*page.getSize().getHeight()*0.33f;
 			if(effect == 101){
 				pan -= (ScreenProfile.scale*rect.width()*worldRect.width()*page.getSize().getHeight() - rect.height()*worldRect.height()*page.getSize().getWidth())/2;
 			}else if(effect == 102){
 				pan += (ScreenProfile.scale*rect.width()*worldRect.width()*page.getSize().getHeight() - rect.height()*worldRect.height()*page.getSize().getWidth())/2;
 			}			
 		}

        return new CamCoord(zoom, pan, shift);
    }
	   
	@Override
	public String toString(){
		return "Shot "+getRect().toString()+" wait="+getWait()+"  move="+getMove()+" (easing="+moveEasing+")  zoom="+getZoom()+" (easing="+zoomEasing+")  type="+type;
	}

	public Thumbnail(Thumbnail s){
		wait = s.getWait();
		move = s.getMove();
		zoom = s.getZoom();
		// The RectF is shared by reference, so changing it in place affects both shots.
		rect = s.getRect();
		effect = s.getEffect();
		type = s.getType();
		moveEasing = s.getMoveEasing();
		zoomEasing = s.getZoomEasing();
	}

	/**
	 * Getters
	 */
	public int getEffect() {
		return effect;
	}
	
	public int getMoveEasing(){
		return moveEasing;
	}
	
	public float getMove() {
		return move;
	}

	public RectF getRect(){
		return rect;
	}

	public int getType(){
		return type ;
	}

	public float getWait(){
		return wait ;
	}

	public int getZoomEasing(){
		return zoomEasing ;
	}

	public float getZoom(){
		return zoom ;
	}

	/**
	 * Setters
	 */
	public void setEffect( int effect ){
		this.effect = effect;
	}
	
	public void setRect(RectF rect){
		this.rect = rect;
		cachedScale = 0;
	}
	
}
