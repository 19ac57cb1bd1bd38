/*
 * Models one scene: an ordered Vector of Thumbnail shots inside a RectF, plus path points,
 * offsets, orientation, page index and version. indexOfShotNear maps a point into the scene rect
 * and matches it against shot rects in that relative space. The constructor's name goes into
 * label, which getName returns, while getLabel and setLabel read and write sourcePath.
 */
package app.comic.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralvavan.playeranime.PlayerRenderer;

import java.util.Vector;

public class Scene {
	public String label = null;
	public String file = null;
	public String name = null;
	public String description = "";
	public String sourcePath = null;
	public boolean ready = false;
	public Vector<Thumbnail> shots;
	public RectF rect;
	
	private float[] pathPoints = null; // points parsed from the scene's path description
	
	private int version = 710;
	private int orientation = 0;
	private int pageIndex = 0;
	private float offsetX = 0, offsetY = 0;
	
	/**
	 * Starts with no shots; rect stays null until setRect, and both toString and indexOfShotNear
	 * need it set.
	 */
	public Scene(String name) {
		label = name;
		sourcePath = null;
		shots = new Vector<Thumbnail>();
	}
	
	public Thumbnail firstShot() {
		if (this.shots.size() > 0) {
			return this.shots.get(0);
		}
		return null;
	}

	/**
	 * Scans in order and stops at the first ArticleElement; an empty scene gives false.
	 */
	public boolean hasArticleShot() {
		boolean res = false;
		int n = 0;
		while (!res && n < this.shots.size()) {
			res = this.shots.get(n) instanceof ArticleElement;
			n++;
		}
		return res;
	}

	// returns the index of the shot containing the point, else of the shot with the corner nearest to it;
	// the point is converted to coordinates relative to the scene rect
	
	public  int indexOfShotNear(PointF point) {
		int shotIndex = 0;
		RectF scene_rect = getRect();
		// The caller's PointF is overwritten with scene-relative coordinates, e.g. a scene rect at
		// left 100, top 50, sized 200 by 100 maps (200, 100) to (0.5, 0.5); shot rects are
		// compared in this same 0 to 1 space.
		point.x = (point.x-scene_rect.left)*(1/scene_rect.width());
		point.y = (point.y-scene_rect.top)*(1/scene_rect.height());
		Vector<Thumbnail> shots = copyShots();
		// With no shots the method logs and returns 0, the same value as a match on the first
		// shot.
		if(shots==null || shots.size()<=0){
			android.util.Log.w("indexOfShotWithPoint", "indexOfShotWithPoint, shot = "+shotIndex);
			return shotIndex;
		}
		
		int size = shots.size();
		RectF r;
		// dMin keeps the smallest squared distance seen from the point to any shot corner; squares
		// keep the same order as distances without a square root.
		float dMin = Float.MAX_VALUE;
		PointF centerPoint ;
		float xDelta, yDelta;

		// find
        for (int i=0 ; i<size; i++) {
    		r = shots.get(i).getRect();
			// A shot containing the point wins at once, even if an earlier shot had a nearer
			// corner.
			if(r.contains(point.x, point.y)){
				return i;
			}

			centerPoint = new PointF(r.left ,r.top);
			xDelta = (centerPoint.x - point.x);
			yDelta = (centerPoint.y - point.y);
			float d = xDelta * xDelta + yDelta * yDelta;
			// Strict less-than keeps the earlier shot when two corners tie.
			if(d < dMin){
				shotIndex = i;
				dMin = d;
			}

			centerPoint = new PointF(r.right ,r.top);
			xDelta = (centerPoint.x - point.x);
			yDelta = (centerPoint.y - point.y);
			d = xDelta * xDelta + yDelta * yDelta;
			if(d < dMin){
				shotIndex = i;
				dMin = d;
			}

			centerPoint = new PointF(r.left ,r.bottom);
			xDelta = (centerPoint.x - point.x);
			yDelta = (centerPoint.y - point.y);
			d = xDelta * xDelta + yDelta * yDelta;
			if(d < dMin){
				shotIndex = i;
				dMin = d;
			}

			centerPoint = new PointF(r.right ,r.bottom);
			xDelta = (centerPoint.x - point.x);
			yDelta = (centerPoint.y - point.y);
			d = xDelta * xDelta + yDelta * yDelta;
			if(d < dMin){
				shotIndex = i;
				dMin = d;
			}
        }

		android.util.Log.w("indexOfShotWithPoint", "indexOfShotWithPoint, shot = "+shotIndex);
		return shotIndex;
	}
	
	public Thumbnail lastShot() {
		if (this.shots.size() > 0) {
			return this.shots.get(shots.size() - 1);
		}
		return null;
	}
	
	public void replaceLastShot(Thumbnail newOne) {
		// On an empty scene Vector.remove(-1) throws ArrayIndexOutOfBoundsException, so at least
		// one shot must exist.
		this.shots.remove(shots.size() - 1);
		this.shots.add(newOne);
	}
	
	public int shotCount() {
		return shots.size();
	}
	
	public Vector<Thumbnail> copyShots() {
		return new Vector<Thumbnail>(this.shots);
	}
	
	public void addShot(Thumbnail shot) {
		// Null shots are dropped, so addShot itself adds no null entry.
		if(shot == null)
			return;
		shots.add(shot);
	}
	
	public float getOffsetY() {
		return offsetY;
	}

	public float getOffsetX() {
		return offsetX;
	}
	
	public float[] getPathPoints(){
		return pathPoints;
	}
	
	public String getFile() {
		return file;
	}
	
	public int getOrientation(){
		return orientation ;
	}
	
	public String getLabel(){
		return sourcePath ;
	}
	
	public int getVersion(){
		return version ;
	}
	
	public String getName(){
		return label ;
	}
	
	public RectF getRect(){
		return rect ;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void loadPathData(String pathDescription){
		// Replaces any earlier points with the result of PlayerRenderer.parsePath.
		pathPoints = PlayerRenderer.parsePath(pathDescription);
	}

	public void setPathPoints(float[] points){
		pathPoints = points;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Print this scene
	 */
	@Override
	public String toString(){
		// Throws NullPointerException while rect is unset.
		return "scene , File ="+getFile()+" with "+shots.size()+" shots and rect: "+rect.toString()+"\n"+shots.toString();
	}

	/**
	 * Setters
	 */
	public void setPageIndex(int index){
		pageIndex = index;
	}
	
	public void setFile(String file){
		this.file = file;
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	public void setLabel(String label) {
		this.sourcePath = label;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public void setRect(RectF rect) {
		this.rect = rect;
	}
}
