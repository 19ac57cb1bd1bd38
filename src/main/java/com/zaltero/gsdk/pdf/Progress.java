package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * The class of Progress.
 */
public class Progress
{		
	/**
	 * Sentinel handle value; continueProgress and getPercent answer for it without native calls,
	 * and release skips the native release.
	 */
	protected final static long FINISHED_HANDLE  = -1;//marks a progress that is already finished; no native release is needed for it.
	
	/**
	 * Progress state.
	 */
	public static final int TOBECONTINUED	= 1;
	public static final int FINISHED		= 2;
	public static final int ROLLBACK		= 3;
	
	private long mProgressHandle = 0;
	private long mAnnotHandle = 0;
	private long mFormControlHandle = 0;
	
	protected native int Na_continue(long progHandle, int pause);
	protected native int Na_getPercent(long progHandle, Integer progPer32);
	protected native int Na_release(long progHandle, long annotHandle, long formControlHandle);
	
	protected Progress(long handle)
	{
		mProgressHandle = handle;
	}

	protected void setAnnotHandle(long handle)
	{
		mAnnotHandle = handle;
	}
	
	protected void setFormControlHandle(long handle)
	{
		mFormControlHandle = handle;
	}
	
	/**
	 * Continue the progress, when progress paused.
	 * @param pause If pause != 0, the method will return, progress finished, or user pause value change. if pause == 0, the method will return, only progress finished.
	 * @return TOBECONTINUED if you want to call continueProgress again;
	 * @return FINISHED if the progress has been finished.
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public int continueProgress(int pause) throws PDFException
	{
		// Negative pause values are rejected; 0 and any positive value are passed through.
		if (pause < 0)
		{
			throw new PDFException(-9);
		}
		
		if (mProgressHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// The progress is already finished.
		if (mProgressHandle == FINISHED_HANDLE)
		{
			return FINISHED;
		}
		
		int nError = Na_continue(mProgressHandle, pause);
		// The native call returns a state rather than 0 on success; any value other than
		// TOBECONTINUED or FINISHED is an error code.
		if (nError != TOBECONTINUED && nError != FINISHED)
		{
			throw new PDFException(nError);
		}
		
		return nError;
	}
	
	/**
	 * Get the progress percentage.
	 * @return If progress finished, return 100 by default.
	 * @throws PDFException If an error occurs, an exception will be thrown including error id.
	 */
	public int getPercent() throws PDFException
	{
		if (mProgressHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// The progress is already finished.
		if (mProgressHandle == FINISHED_HANDLE)
		{
			return 100;
		}
		
		Integer percent = new Integer(0);
		int nError = Na_getPercent(mProgressHandle, percent);
		if (nError != 0)
		{
			throw new PDFException(nError);
		}

		// Auto-unboxed; native code sets the value inside this Integer object.
		return percent;
	}
	
	/**
	 * Release the progress object.
	 */
	public void release()
	{
		// Release never throws and may be called repeatedly; the annotation and form control
		// handles go to native release with the progress handle.
		if (mProgressHandle != 0 && mProgressHandle != FINISHED_HANDLE)
		{
			Na_release(mProgressHandle, mAnnotHandle, mFormControlHandle);
		}
		
		// All three handles are cleared even when no native release ran, so later calls hit the
		// 9999 check.
		mProgressHandle = 0;
		mAnnotHandle = 0;
		mFormControlHandle = 0;
	}
}
