/*
 * Base class for document callbacks in which every method takes a docClientData object first. All
 * methods except invalidateRect have do-nothing defaults that return null, false or 0, so a
 * subclass overrides only the callbacks it needs.
 */
package com.zaltero.gsdk.pdf.form;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public abstract class FormActionHandler {
	
	/**
	 * Public field that starts as null; nothing in this class reads or writes it.
	 */
	public Object     clientData       = null;
	
	public void release(Object docClientData) throws PDFException{
		
	}
	
	/**
	 * @return File full path
	 */
	public String getFilePath(Object docClientData, PDFDocument doc) throws PDFException{
		// By default no file path is reported.
		return null;
	}
	
	/**
	 * @return Return whether the file had unsaved changes before calling this function.
	 * If the file is going to be closed, overwritten, or saved immediately with no further
	 * user interaction and has unsaved changes, then returns true,otherwise false.
	 * 
	 */
	public boolean getChangeMark(Object docClientData, PDFDocument doc) throws PDFException{
		// The default reports no unsaved changes, whatever document is passed.
		return false;
	}
	
	public void setChangeMark(Object docClientData, PDFDocument doc, boolean changed) throws PDFException{
		
	}
	
	public int getCurrentPageIndex(Object docClientData, PDFDocument doc) throws PDFException{
		// Page 0 is reported as current until overridden.
		return 0;
	}
	public void setCurrentPageIndex(Object docClientData, PDFDocument doc, int page_index) throws PDFException{
		
	}
	public int  getRotation(Object docClientData, PDFDocument doc, int page_index) throws PDFException{
		// The default is rotation 0 for every page index.
		return  0;
	}
	public PDFDocument[] getOpenedDocs(Object docClientData) throws PDFException{
		// The default returns null, not an empty array, so a caller must check for null.
		return null;
	}
	
	/**
	 * The only abstract method, so every concrete subclass must implement it.
	 */
	public abstract void invalidateRect(Object docClientData, PDFDocument doc, int page_index, RectF rect) throws PDFException;
	
	public  void print(Object docClientData, PDFDocument doc, boolean prompt, 
			int startPageIndex, int endPageIndex, boolean as_image, boolean reverse, 
			boolean shrink, boolean center, boolean annot) throws PDFException{
		return;
	}
	public void submitForm(Object docClientData, PDFDocument doc, byte[] form, String url) throws PDFException{
		return;
	}
	public void  mail(Object docClientData,PDFDocument doc, boolean ui, String to, String subject,
			String cc, String bcc, String msg) throws PDFException{
		
	}
	public void executeNamedAction(Object docClientData, PDFDocument doc, String name) throws PDFException{
		
	}
	
	public String browseFile(Object docClientData) throws PDFException{
		return null;
	}
	
	public void launchURL(Object docClientData, String url) throws PDFException{
		
	}
	
	public String response(Object docClientData, String question,
			String title, String defaultResp, String label, boolean isPassword) throws PDFException{
		// The default returns null as the response.
		return null;
	}
	
	public int alert(Object docClientData, String title, String content, 
			int type, int icon) throws PDFException{
		return 0;
	}
	
	public void beep(Object docClientData, int beep_type) throws PDFException{
		
	}
}
