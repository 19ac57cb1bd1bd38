package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;

/**
 * Wraps a native path handle; after release() the handle is 0, and every instance method then
 * throws 9999.
 */
public class PDFPath {
	protected long handle = 0; 	/**<  Native handle for a path object. */
	
	/**
	 * The constructor with a handle which is for native code initialization.
	 * @param handle Path object's handle. 
	 */
	protected PDFPath(long handle){
		this.handle = handle;
	}
	
	/**
	 * Path object's handle.
	 * @return Native handle for a PDFPath object.
	 */
	public long getHandle(){
		return this.handle;
	}
	
	
	
	/**
	 * One path point: a coordinate and a TYPE_ value. The type starts at -1, which setPoint
	 * rejects until a valid type is set.
	 */
	public static class PDFPoint{
		public static final int TYPE_CLOSEFIGURE    = 1;   /**< close figure. */
		public static final int TYPE_LINETO         = 2;   /**< line to. */
		public static final int TYPE_BEZIERTO       = 4;   /**< bezier to. */
		/**
		 * The values 1, 2, 4 and 6 fit in bits, and 6 includes the bits of 2 and 4, so compare
		 * with == rather than testing single bits.
		 */
		public static final int TYPE_MOVETO         = 6;   /**< move to, means a new path. */
		
		private PointF value = new PointF();           /**< Point Value. */
		private int type = -1;            				/**< Point Type, reference as follows. */
																	  /*	TYPE_CLOSEFIGURE */
																	  /*	TYPE_LINETO */
																	  /*	TYPE_BEZIERTO */
																	  /*	TYPE_MOVETO */
		
		/**
		 * Get the point value.
		 * @return the point value.
		 */
		public PointF getValue() {
			// Returns the stored PointF itself, so changing it changes this point.
			return value;
		}
		
		/**
		 * Get the point type.
		 *  NOTE: values can be
		 *  
		 *  TYPE_CLOSEFIGURE
		 *  
		 *  TYPE_LINETO
		 *  
		 *  TYPE_BEZIERTO
		 *  
		 *  TYPE_MOVETO
		 * 
		 * @return the point type flags.
		 */
		public int getType() {
			return type;
		}
		
		/**
		 * Set the point value.
		 * @param value The point value.
		 */
		public void setValue(PointF value) {
			// The given PointF is stored as is, not copied, so later changes by the caller show up
			// in this point.
			this.value = value;
		}
		
		/**
		 * Set the point type.
		 * @param type The point type.
		 */
		public void setType(int type) {
			this.type = type;
		}
	}
	
	/**
	 * Create an empty path object.
	 * @return A new path object.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public static PDFPath create() throws PDFException{
		// The static native call writes the new handle into nativehandle; on failure no PDFPath is
		// built.
		Long nativehandle = new Long(0);
		int errCode = Na_create(nativehandle);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
		
		return new PDFPath(nativehandle);
	}
	
	/**
	 * Clear a path object
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void clear() throws PDFException{
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		int errCode = Na_clear(this.handle);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Release a path object, free the handle memory.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void release() throws PDFException{
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		int errCode = Na_release(this.handle);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
		
		// The handle is zeroed only after a successful native release, so a failed release leaves
		// the path usable.
		this.handle = 0;
	}
	
	/**
	 * Get the count of the path's points.
	 * @return The number of the path's points.
	 */
	public int countPoints() throws PDFException{
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		Integer count = new Integer(0);
		int errCode = Na_countPoints(handle, count);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
		
		return count.intValue();
	}

	/**
	 * Get a path point by index.
	 * @param index The point's index in path point array, must be in rang[0, count). Count is path's point count.
	 * @return A path's point object.
	 * @throws PDFException
	 * <p> NULL is a valid return value.</p>
	 */
	public PDFPoint getPoint(int index) throws PDFException {
		if(handle == 0){
			throw new PDFException(9999);
		}
		
		// A negative index returns null without a native call; a native -14 result also returns
		// null.
		if(index < 0){
			return null;
		}
		
		// A fresh point is filled in by the native call and is returned only if that call
		// succeeds.
		PDFPoint point = new PDFPoint();
		int errCode = Na_getPoint(handle, index, point);
		
		if(errCode != 0 && errCode != -14){
			throw new PDFException(errCode);
		}
		
		if(errCode == -14){
			return null;
		}else{
			return point;
		}
	}

	/**
	 * Set a path point object by index.
	 * @param index The point's index in the path point array, must be in rang[0, count). Count is path's point count.
	 * @param point A path's point object.
	 * @return true if set successfully, else false.
	 * @throws PDFException
	 */
	public boolean setPoint(int index, PDFPoint point) throws PDFException {
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		// The type must lie within 1 to 6. This range check also lets 3 and 5 through, which are
		// not named constants.
		if(point == null || point.value == null || point.type < PDFPoint.TYPE_CLOSEFIGURE || point.type > PDFPoint.TYPE_MOVETO){
			throw new PDFException(-9);
		}
		
		// The point is checked before the index, so an invalid point throws even when the index is
		// negative.
		if( index < 0 ) return false;
		int errCode = Na_setPoint(handle, index, point);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}

	/**
	 * Add a point count.
	 * @param count The path point count.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void addPointsCount(int count) throws PDFException{
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		// A count of 0 is accepted; only negative counts are rejected with -9.
		if(count < 0){
			throw new PDFException(-9);
		}
		
		int errCode = Na_addPointsCount(handle, count);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	}

	/**
	 * Remove a point from the path's point array.
	 * @param index The point's index in the path point array, must be in rang[0, count). Count is path point count.
	 * @return true if remove successfully, else false.
	 * @throws PDFException
	 */
	public boolean removePoint(int index) throws PDFException {
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		// A negative index returns false without a native call; a native -14 result also gives
		// false.
		if( index < 0 ) return false;
		
		int errCode = Na_removePoint(handle, index);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}

	/**
	 * Set current point of the path to the specific point, and start a new subpath without to join the new path and the old path.
	 * @param pt Destination point, which current point moved to.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void moveTo(PointF pt) throws PDFException{
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		if( pt == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_moveTo(handle, pt);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Add a line which start from current point, then set the current point to the destination point.
	 * @param pt Destination point.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void lineTo(PointF pt) throws PDFException{
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		if( pt == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_lineTo(handle, pt);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Add a cubic bezier curve, which starts from current point to a point, use other two points as control points, and set the current point to end point.
	 * @param p1 control start point.
	 * @param p2 control end point.
	 * @param p3 end point.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void cubicBezierTo(PointF p1, PointF p2, PointF p3) throws PDFException{
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		if( p1 == null || p2 == null || p3 == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_cubicBezierTo(handle, p1, p2, p3);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Add a closefigure point into the path point array from the end, which means this point is close to the subpath.
	 * @return true if close successfully, else false.
	 * @throws PDFException
	 */
	public boolean closeFigure() throws PDFException{
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		// Result -14 gives false instead of an exception.
		int errCode = Na_closeFigure(handle);
		if( errCode != 0 && errCode != -14 ){
			throw new PDFException(errCode);
		}
		
		return errCode != -14;
	}

	/**
	 * Append a rectangle to the path.
	 * @param rect Rectangle.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void appendRect(RectF rect) throws PDFException{
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		if( rect == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_appendRect(handle, rect);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Append an oval in a bounding rectangle to the path.
	 * @param rect bounding rectangle.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void appendEllipse(RectF rect) throws PDFException{
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		if( rect == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_appendEllipse(handle, rect);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Transform a path by a matrix.
	 * @param matrix Transform Matrix.
	 * @throws PDFException If this function fails, the exception indicates the problem.
	 */
	public void transform(Matrix matrix) throws PDFException{
		if( handle == 0 ){
			throw new PDFException(9999);
		}
		
		if( matrix == null ){
			throw new PDFException(-9);
		}
		
		int errCode = Na_transform(handle, matrix);
		if(errCode != 0){
			throw new PDFException(errCode);
		}
	}
	
	/**
	 * Static because it runs before any PDFPath, and so any handle, exists.
	 */
	protected static native int Na_create(Long handle);
	
	protected native int Na_clear(long handle);
	
	protected native int Na_release(long handle);
	
	protected native int Na_countPoints(long handle, Integer count);
	
	protected native int Na_getPoint(long handle, int index, PDFPoint point);
	
	protected native int Na_setPoint(long handle, int index, PDFPoint point);
	
	protected native int Na_addPointsCount(long handle, int count);
	
	protected native int Na_removePoint(long handle, int index);
	
	protected native int Na_moveTo(long handle, PointF pt);
	
	protected native int Na_lineTo(long handle, PointF pt);
	
	protected native int Na_cubicBezierTo(long handle, PointF p1, PointF p2, PointF p3);
	
	protected native int Na_closeFigure(long handle);
	
	protected native int Na_appendRect(long handle, RectF rect);
	
	protected native int Na_appendEllipse(long handle, RectF rect);
	
	protected native int Na_transform(long handle, Matrix matrix);
}
