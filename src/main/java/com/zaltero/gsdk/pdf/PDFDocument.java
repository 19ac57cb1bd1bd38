/*
 * Wraps one native PDF document handle and turns each operation into a call on a native function
 * that reports its outcome as an int status code, or through an Integer box for calls that return
 * a String or an array. A nonzero code becomes a PDFException, while -14 is often turned into a
 * null or false result instead. The static create and open factories obtain the handle, and close
 * zeroes it; after that, the guarded methods refuse to run. PDFPage wrappers are cached in mPages
 * by native handle, and the form wrapper is cached in mForm. Forms, actions, signatures, layer
 * objects and encryption parameters are built through reflection on non-public members of their
 * own classes.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.form.PDFForm;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;
import com.zaltero.gsdk.pdf.security.CertificateHandler;
import com.zaltero.gsdk.pdf.security.EncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMEncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMHandler;
import com.zaltero.gsdk.pdf.security.SecurityHandler;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PDFDocument {

	/**
	 * Native handle of the open document, or 0 once close has succeeded. Nearly every public
	 * method compares it with 0L before touching native code. Most of them throw code 9999 in that
	 * case, but getAreaType throws -9.
	 */
	private long documentHandle = 0L;
    /**
     * Cached form wrapper, filled by createForm or loadForm and cleared by releaseForm. Both
     * creators return this object without a native call once it is set, so calling createForm
     * after loadForm hands back the loaded form.
     */
    private PDFForm mForm = null;
	/**
	 * One-shot flag set by createPage and consumed by the next PDFPage wrapper that
	 * getPDFPageFromHandle builds, which then marks that wrapper as newly created.
	 */
	private boolean isPageNewCreated = false;
	/**
	 * Page wrappers keyed by their native page handle. Values are stored as Object and cast back
	 * to PDFPage. Every access is synchronized on the map itself, so getPage, closePage and
	 * deletePage can be called from several threads without corrupting it.
	 */
	protected HashMap<Long, Object> mPages = null;

	/**
	 * Native calls return a status code, where 0 means success, and write their real result into
	 * the boxed reference passed last. Callers create a fresh box with new, read it after the
	 * call, and pass it on as the result or handle.
	 */
	protected static native int Na_create(Long handleRef);

	protected native int Na_close(long docHandle);

	protected native int Na_countActions(long docHandle, int triggerEvent,
			Integer countRef);

	protected native int Na_countPages(long docHandle, Integer countRef);

	protected native int Na_closePage(long pageHandle);

	protected native int Na_createBookmarkIterator(long docHandle,Long iteratorHandleRef);

	protected native int Na_createForm(long docHandle,Long formHandleRef);
	
	private native int Na_createLayerContext(long docHandle,
			int orderIndex,Long layerContextHandleRef);

	protected native int Na_createPage(long docHandle, int pageIndex,Long pageHandleRef);

	protected native int Na_deletePage(long pageHandle);

	protected native int Na_doJavaScriptAction(long docHandle, int triggerEvent);

	private native int Na_enumLayers(long docHandle,
			Long layerTreeRootNodeHandleRef);

	protected native int Na_exportAnnotsToFDF(long docHandle, String fdfFilePath, long fileHandle);

	protected native int Na_getAction(long docHandle, int triggerEvent,int actionIndex, Long actionHandleRef);

	protected native int Na_getAreaType(long docHandle, String optionalContentId, Integer typeRef);

	protected native int Na_getCatalog(long docHandle,Long catalogDictionaryHandleRef);

	protected native int Na_getDisplayMode(long docHandle,Integer displayModeRef);

	protected native int Na_getEncryptDict(long docHandle,Long encryptDictHandleRef);

	/**
	 * For the String-returning natives, the caller reads the Integer box as a status code: it
	 * checks it against 0 and -14 and throws it as an error, rather than using it as a length.
	 */
	protected native String Na_getEncryptionFilter(long docHandle,Integer filterLengthRef);

	protected native String Na_getEncryptionParam(long docHandle, String paramNameStr, Integer paramValueLengthRef);

	protected native String Na_getEncryptionSubFilter(long docHandle,	Integer subFilterLengthRef);

	protected native int Na_getEncryptionType(long docHandle,Integer encryptionTypeRef);

	protected native int Na_getFileVersion(long docHandle,Integer fileVersionRef);

	protected native int Na_getInfoDict(long docHandle,Long infoDictHandleRef);

	protected native int Na_getNonFullScreenPageMode(long docHandle,	Integer nonFullScreenPageModeRef);

	protected native int Na_getPage(long docHandle, int pageIndex,
			Long pageHandleRef);

	protected native int Na_getPasswordType(long docHandle,
			Integer passwordTypeRef);

	protected native int Na_getPrintCopies(long docHandle,
			Integer printCopiesRef);

	/**
	 * The printed ranges come back as the array itself. The Integer box is again read by
	 * getPrintRanges as a status code.
	 */
	protected native int[] Na_getPrintRanges(long docHandle,
			Integer pageRangesCountRef);

	protected native String Na_getPrintScale(long docHandle, Integer scaleLengthRef);

	protected native int Na_getReadingDirection(long docHandle,Integer readingDirectionRef);
	
	protected native int Na_getSignature(long docHandle, int signatureIndex,
			Long signatureHandleRef);

	protected native int Na_getUIVisibility(long docHandle,	String optionalContentId, Boolean isVisibleRef);
	
	protected native int Na_getUserPermissions(long docHandle,
			Integer userPermissionsRef);
	
	/**
	 * The PDFWrapperData object is passed in empty and is expected to be filled field by field on
	 * the native side.
	 */
	protected native int Na_getWrapperData(long docHandle,	PDFWrapperData wrapperData); 
	
	protected native int Na_getWrapperOffset(long docHandle, Long offsetRef); 

	protected native int Na_hasForm(long docHandle, Boolean hasFormRef);

	protected native int Na_importAnnotsFromFDF(long docHandle, long fileHandle);
	
	protected native int Na_initiateJavaScript(long docHandle);
	
	protected native int Na_insertAction(long docHandle, int triggerEvent,
			int insertBeforeIndex, long actionHandle);
	
	protected native int Na_isModified(long docHandle,
			Boolean docIsModifiedRef); 
	
	protected native int Na_isWrapper(long docHandle,
			Boolean IsWrapperRef);

	protected native int Na_loadAttachments(long docHandle,
			Long attachmentsHandleRef);

	protected native int Na_loadForm(long docHandle, Long formHandleRef);

	/**
	 * These open natives are static because no document handle exists yet; the new handle is
	 * written into handleRef.
	 */
	protected static native int Na_open(long fileHandle, byte[] password,
			Long handleRef);

	protected static native int Na_openWithFlag(long fileHandle, byte[] password,
			int flag, Long handleRef);

	protected native String Na_pageIndexToPageLabel(long docHandle,
			int pageIndex, Integer labelLengthRef);

	protected native int Na_pageLabelToPageIndex(long docHandle,
			String pageLabel, boolean isIgnoreCase, Integer pageIndexRef);

	protected static native int Na_reopen(long docHandle, long fileHandle,
			byte[] password);

	protected native int Na_releaseForm(long formHandle);

	protected native int Na_removeAction(long docHandle, int triggerEvent,
			int actionIndex);

	protected native int Na_removeAllActions(long docHandle, int triggerEvent);
	
	/**
	 * Takes the password as a String; the _New variant below takes it as raw bytes. Both receive
	 * the same wrapper data and save flags.
	 */
	protected native int Na_saveAsWrapperFile(long docHandle, long fileHandle, PDFWrapperData wrapperData, int saveFlags, String password);

	protected native int Na_saveAsWrapperFile_New(long docHandle,
			long fileHandle, PDFWrapperData wrapperData,
			int saveFlags, byte[] password);

	/**
	 * The handler natives take no document handle, so whatever they register is not tied to any
	 * one PDFDocument instance.
	 */
	private static native int Na_registerSecurityHandler(String filterName,
			SecurityHandler filterHandler);

	private static native int Na_unregisterSecurityHandler(String filterName);

	private static native int Na_setCertificateHandler(
			CertificateHandler certificateHandler);

	private static native int Na_setZalteroDRMHandler(ZalteroDRMHandler drmHandler);
	
	protected native int Na_setAction(long docHandle, int triggerEvent,
			int beReplacedActionIndex, long newActionHandle);

	protected native int Na_setAreaType(long docHandle,
			String optionalContentId, int type);

	protected native int Na_setNonFullScreenPageMode(long docHandle,
			int nonFullScreenPageMode);

	protected native int Na_setPrintCopies(long docHandle, int printCopies);

	protected native int Na_setPrintRanges(long docHandle, int[] pageRanges);

	protected native int Na_setPrintScale(long docHandle, String printScale);

	protected native int Na_setReadingDirection(long docHandle,	int readingDirection);

	protected native int Na_setUIVisibility(long docHandle,	String optionalContentId, boolean isVisible);

	protected native int Na_startSaveToFile(long docHandle,
			long fileHandleForSave, int saveFlags, Long progressHandleRef);

    /**
     * Page import works across two documents, so it is static and takes both handles. The second
     * form also passes a layer string.
     */
    protected static native int Na_startImportPages(long sourceDocHandle, int sourcePageIndex, long destDocHandle, int[] pageRanges, Long setInfoRef);
    
    protected static native int Na_startImportPagesWithLayers(long sourceDocHandle, int sourcePageIndex, long destDocHandle, String layers, int[] pageRanges, Long setInfoRef);

	protected native int Na_countSignatures(long docHandle, Integer signatureCount);
	
	private native int Na_startEncryption(long docHandle,EncryptionParams params, long fileHandle, int encryptFlags, Long encryptSetInfoHandleRef);

	private native int Na_setZalteroDRMEncryptionParamValue(long docHandle, String paramNameStr, String paramValueStr);
	
	/**
	 * Values returned by getEncryptionType. 0 makes getEncryptionParams return null and is refused
	 * by startEncryption, and 3 makes startEncryption push the DRM parameter map before
	 * encrypting.
	 */
	public static final int ENCRYPTTYPE_NOENCRYPT = 0;

	public static final int ENCRYPTTYPE_PASSWORD = 1;

	public static final int ENCRYPTTYPE_CERTIFICATE = 2;

	public static final int ENCRYPTTYPE_FOXITDRM = 3;

	public static final int ENCRYPTTYPE_CUSTOM = 4;

	public static final int ENCRYPTTYPE_RMS = 5;

	/**
	 * Upper bound for the flag accepted by the three-argument open, which allows only 0 or 1.
	 */
	public static final int LOADFLAG_NOSTREAMCACHES = 1;
	
	public static final int PASSWORDTYPE_INVALID = -1;

	public static final int PASSWORDTYPE_NOPASSWORD = 0;

	public static final int PASSWORDTYPE_USERPASSWORD = 1;

	public static final int PASSWORDTYPE_OWNERPASSWORD = 2;

	/**
	 * Each permission is a single distinct bit, so several combine by OR and test by AND. For
	 * example, 0x0004 | 0x0008 = 0x000C, and (0x000C & PERMISSION_PRINT) != 0.
	 */
	public static final int PERMISSION_PRINT = 0x0004;

	public static final int PERMISSION_MODIFY = 0x0008;

	public static final int PERMISSION_EXTRACT = 0x0010;

	public static final int PERMISSION_ANNOTFORM = 0x0020;

	public static final int PERMISSION_FILLFORM = 0x0100;

	public static final int PERMISSION_EXTRACTACCESS = 0x0200;

	public static final int PERMISSION_ASSEMBLE = 0x0400;

	public static final int PERMISSION_PRINT_HIGH = 0x0800;

	public static final int DISPLAYMODE_USENONE = 0;

	public static final int DISPLAYMODE_USEOUTLINES = 1;

	public static final int DISPLAYMODE_USETHUMBS = 2;

	public static final int DISPLAYMODE_FULLSCREEN = 3;

	public static final int DISPLAYMODE_USEOC = 4;

	public static final int DISPLAYMODE_USEATTACHMENTS = 5;

	/**
	 * setReadingDirection accepts only these two values; any other int is refused with -9.
	 */
	public static final int READDIRECT_L2R = 0;

	public static final int READDIRECT_R2L = 1;
	
	/**
	 * The six trigger events span 0 to 5. The action and JavaScript methods reject any
	 * triggerEvent below TRIGGER_DOC_DO or above TRIGGER_DOC_DP with -9.
	 */
	public static final int TRIGGER_DOC_DO = 0;

	public static final int TRIGGER_DOC_WC = 1;

	public static final int TRIGGER_DOC_WS = 2;

	public static final int TRIGGER_DOC_DS = 3;

	public static final int TRIGGER_DOC_WP = 4;

	public static final int TRIGGER_DOC_DP = 5;

	/**
	 * Although these are distinct bits, startSaveToFile accepts only one of them at a time.
	 * INCREMENTAL | OBJECTSTREAM = 9 matches none of the five and is refused with -9.
	 */
	public static final int SAVEFLAG_INCREMENTAL = 1;

	public static final int SAVEFLAG_NOORIGINAL = 2;

	public static final int SAVEFLAG_REMOVESECURITY = 4;

	public static final int SAVEFLAG_OBJECTSTREAM = 8;

	public static final int SAVEFLAG_LINEARIZED = 0x40;

	/**
	 * Only the static factories and subclasses can build a document, and each document starts with
	 * an empty page cache.
	 */
	protected PDFDocument(long docHandle) {
    	documentHandle = docHandle;
    	mPages = new HashMap<Long, Object>();
    }

	/**
	 * Returns the cached wrapper for this handle, or builds, caches and returns a new one. The
	 * index is stored only when the wrapper is first built, so a later lookup of the same handle
	 * keeps the earlier index.
	 */
	private PDFPage getPDFPageFromHandle(int pageIndex, Long pageHandle) {
		synchronized (mPages) {
			PDFPage page = (PDFPage) mPages.get(pageHandle);
			if (page != null) {
                return page;
            } else {

                page = new PDFPage(this, pageHandle, pageIndex);

				// The flag is consumed only when a new wrapper is built. If createPage yields a
				// handle that is already cached, the flag stays set and marks the next page built
				// by getPage instead.
				if (isPageNewCreated) {
					page.isNewCreated = true;
					isPageNewCreated = false;
				}

				mPages.put(pageHandle, page);
				return page;
			}
		}
    }

	/**
	 * Uses the page's current handle as the key, so it must run before the handle is zeroed, as
	 * closePage does. A null page is ignored.
	 */
	private void removePageFromHash(PDFPage pageObj) {
		synchronized (mPages) {
			if (pageObj != null) {
                mPages.remove(Long.valueOf(pageObj.getHandle()));
            }
		}
	}

	/**
	 * Resets every cached page by calling its empty method and drops pages flagged as newly
	 * created from the cache. It then empties the cached form, if there is one.
	 */
	private void empty() {
		synchronized (mPages) {
            if ((mPages != null) && !mPages.isEmpty()) {
                Iterator<Long> keys = mPages.keySet().iterator();
                while (keys.hasNext()) {
                    PDFPage page = (PDFPage) mPages.get(keys.next());
                    page.empty();
                    // Only pages built through createPage carry the flag. Pages obtained through
                    // getPage stay in the cache after being emptied.
                    if (page.isNewCreated) {
                        page.isNewCreated = false;

                        removePageFromHash(page);
                    }
                }
            }
		}

        // PDFForm.empty is not public, so it is reached by reflection. Any reflection failure is
        // printed and swallowed, so the form may be left as it was.
        if (mForm != null) {
            try {
                Method mempty = PDFForm.class.getDeclaredMethod("empty");
                mempty.setAccessible(true);
                try {
                    mempty.invoke(mForm);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                mempty.setAccessible(false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Reads the handler's private mode through reflection. If reflection fails, the stack trace is
	 * printed and -1 is returned, a value that none of the callers' checks for 1 or 2 reject.
	 */
	protected int getFileMode(FileHandler fileHandle) {
		int fileMode = -1;
		try {
			Method mGetFileMode = FileHandler.class.getDeclaredMethod("getFileMode");
			mGetFileMode.setAccessible(true);
			try {
				fileMode = (Integer) mGetFileMode.invoke(fileHandle);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			mGetFileMode.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return fileMode;
	}

	public static PDFDocument create() throws PDFException {
		// A fresh box is made with new so the native side writes into an object no other code
		// shares; Long.valueOf would hand back a cached instance for small values.
		Long handle = new Long(0L);
		int errCode = Na_create(handle);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }
		// The Long box, now holding the native handle, is unboxed into the long constructor
		// parameter.
		return new PDFDocument(handle);
	}

	public long getHandle() {
		return documentHandle;
	}

	/**
	 * A null handler or one with a zero handle is refused with -9 before any native work. The
	 * handler's mode is then checked before opening.
	 */
	public static PDFDocument open(FileHandler fileHandle, byte[] password) throws PDFException {
		if (fileHandle == null || fileHandle.getHandle() == 0L) {
            throw new PDFException(-9);
        }

		// a file handler in mode 2 cannot be used to open a PDF file
		int fileMode = 2;
		// Unlike getFileMode, which falls back to -1, the local default here is 2. A reflection
		// failure therefore leaves fileMode at 2, and the open is refused with -9.
		try {
			Method mGetFileMode = FileHandler.class.getDeclaredMethod("getFileMode");
			mGetFileMode.setAccessible(true);
			try {
				fileMode = (Integer) mGetFileMode.invoke(fileHandle);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			mGetFileMode.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        if (fileMode == 2) {
            throw new PDFException(-9);
        }

		Long handle = new Long(0L);
		// The password bytes go to the native open unchanged, and a nonzero code is thrown as it
		// is.
		int errCode = Na_open(fileHandle.getHandle(), password, handle);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return new PDFDocument(handle);
	}

	/**
	 * The flag range is 0 to LOADFLAG_NOSTREAMCACHES, so only 0 or 1 pass. A flag of 2 or -1 is
	 * rejected with -9 together with the null-handler cases.
	 */
	public static PDFDocument open(FileHandler fileHandle, byte[] password, int flag) throws PDFException {
		if (fileHandle == null || 0L == fileHandle.getHandle() ||
				flag < 0 || flag > LOADFLAG_NOSTREAMCACHES) {
            throw new PDFException(-9);
        }

		// a file handler in mode 2 cannot be used to open a PDF file
		int fileMode = 2;
		try {
			Method mGetFileMode = FileHandler.class.getDeclaredMethod("getFileMode");
			mGetFileMode.setAccessible(true);
			try {
				fileMode = (Integer) mGetFileMode.invoke(fileHandle);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			mGetFileMode.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

        if (2 == fileMode) {
            throw new PDFException(-9);
        }

		Long handle = new Long(0L);
		int errCode = Na_openWithFlag(fileHandle.getHandle(), password, flag,
				handle);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return new PDFDocument(handle);
	}

	/**
	 * Reuses this document object for another file. Since it calls getFileMode, a reflection
	 * failure yields -1 and the reopen proceeds, whereas the same failure inside open is treated
	 * as mode 2 and refused.
	 */
	public void reopen(FileHandler fileHandle, byte[] password)
			throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

        if (fileHandle == null || fileHandle.getHandle() == 0L) {
            throw new PDFException(-9);
        }
		
		int fileMode = getFileMode(fileHandle);
		if (fileMode == 2) {
            throw new PDFException(-9);
        }
		
		int errCode = Na_reopen(documentHandle,fileHandle.getHandle(), password);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * If the native close fails, the exception leaves documentHandle unchanged, so the object
	 * stays usable and close can be retried.
	 */
	public void close() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

        int errCode = Na_close(documentHandle);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }
		
		// Zeroing the handle makes later calls on this object fail early with 9999 instead of
		// passing a stale handle to native code.
		documentHandle = 0L;
	}

	/**
	 * A negative index returns null without a native call, and a native result of -14 also returns
	 * null. Any other failure throws.
	 */
	public PDFPage getPage(int pageIndex) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (pageIndex < 0) {
			return null;
		}
		Long handle = new Long(0L);
		int errCode = Na_getPage(documentHandle, pageIndex, handle);

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		if (errCode == -14) {
			return null;
		}

		// The same native page handle always maps to one cached PDFPage, so two getPage calls for
		// one index return the same wrapper when the native side returns the same handle.
		return getPDFPageFromHandle(pageIndex, handle);
	}

	/**
	 * Reads the count from the box filled by the native call; a nonzero status throws.
	 */
	public int countPages() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer pageCount = new Integer(0);

		int errCode = Na_countPages(documentHandle, pageCount);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return pageCount.intValue();
	}

	/**
	 * Native close comes first, so a failed close leaves the page cached and its handle intact.
	 */
	public void closePage(PDFPage page) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (page == null || page.getHandle() == 0L) {
            throw new PDFException(-9);
        }

		int errCode = Na_closePage(page.getHandle());

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		// Must run before setHandle(0L), because removePageFromHash looks the page up by its
		// current handle.
		removePageFromHash(page);
		page.setHandle(0L);
	}

	public int getPasswordType() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		// The filled box is auto-unboxed on return; any of the PASSWORDTYPE values may come back.
		Integer passwordTypeRef = new Integer(0);

		int errCode = Na_getPasswordType(documentHandle, passwordTypeRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return passwordTypeRef;
	}

	public int getEncryptionType() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer encryptionTypeRef = new Integer(0);

		int errCode = Na_getEncryptionType(documentHandle, encryptionTypeRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return encryptionTypeRef;
	}

	public int getUserPermissions() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer userPermissionsRef = new Integer(0);

		int errCode = Na_getUserPermissions(documentHandle, userPermissionsRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return userPermissionsRef;
	}

	public int getDisplayMode() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer displayModeRef = new Integer(0);

		int errCode = Na_getDisplayMode(documentHandle, displayModeRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return displayModeRef;
	}

	public int getFileVersion() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer fileVersionRef = new Integer(0);

		int errCode = Na_getFileVersion(documentHandle, fileVersionRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return fileVersionRef;
	}

	public int getReadingDirection() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer readingDirectionRef = new Integer(0);

		int errCode = Na_getReadingDirection(documentHandle, readingDirectionRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return readingDirectionRef;
	}

	/**
	 * Unlike most getters, the status comes back in the Integer box, not as the return value, and
	 * any nonzero value in it is thrown.
	 */
	public String getPrintScale() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer printScaleLengthRef = new Integer(0);

		String printScale = Na_getPrintScale(documentHandle, printScaleLengthRef);
		if (printScaleLengthRef != 0) {
            throw new PDFException(printScaleLengthRef);
        }
		return printScale;
	}

	public int getPrintCopies() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer printCopiesRef = new Integer(0);

		int errCode = Na_getPrintCopies(documentHandle, printCopiesRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return printCopiesRef;
	}

	/**
	 * A status of -14 is not thrown: the String from the native call is returned as it is,
	 * whatever it holds.
	 */
	public String getEncryptionFilter() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer filterLengthRef = new Integer(0);

		String encryptionFilter = null;

		encryptionFilter = Na_getEncryptionFilter(documentHandle, filterLengthRef);
		if (filterLengthRef != 0 && filterLengthRef != -14) {
            throw new PDFException(filterLengthRef);
        }

		return encryptionFilter;
	}

	public String getEncryptionSubFilter() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer subFilterLengthRef = new Integer(0);

		String encryptionSubFilter = null;

		encryptionSubFilter = Na_getEncryptionSubFilter(
				documentHandle, subFilterLengthRef);
		if (subFilterLengthRef != 0 && subFilterLengthRef != -14) {
            throw new PDFException(subFilterLengthRef);
        }

		return encryptionSubFilter;
	}

	/**
	 * Blank names are rejected: "  " trims to length 0 and fails with -9 before the native lookup.
	 */
	public String getEncryptionParam(String paramName) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }


        if (paramName == null|| paramName.trim().length() < 1) {
            throw new PDFException(-9);
        }

		Integer paramValueLengthRef = new Integer(0);

		String param = null;

		param = Na_getEncryptionParam(documentHandle, paramName,
				paramValueLengthRef);
		if (paramValueLengthRef != 0 && paramValueLengthRef != -14) {
            throw new PDFException(paramValueLengthRef);
        }

		return param;
	}

	/**
	 * Looks up the encryption type first, so an unencrypted document yields null without building
	 * anything.
	 */
	public EncryptionParams getEncryptionParams() throws PDFException {
		
		if (0 == documentHandle) {
            throw new PDFException(9999);
        }

		Integer type = new Integer(0);
		int errCode = Na_getEncryptionType(documentHandle, type);
        if (errCode != 0) {
            throw new PDFException(errCode);
        }
        if (type == ENCRYPTTYPE_NOENCRYPT) {
            return null;
        }
		EncryptionParams params;
        try {
            // EncryptionParams.create is a non-public static factory, hence invoke with a null
            // receiver. Any reflective failure becomes PDFException(-1).
            Method m = EncryptionParams.class.getDeclaredMethod("create", PDFDocument.class,
                    int.class);
            m.setAccessible(true);
            params = (EncryptionParams) m.invoke(null, this, type);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PDFException(-1);
        }
		return params;
	}

	/**
	 * Returns null when the native call reports -14; otherwise it returns the data object the
	 * native side filled.
	 */
	public PDFWrapperData getWrapperData() throws PDFException {
		if (0L == documentHandle) {
			throw new PDFException(9999);
		}
		PDFWrapperData data = new PDFWrapperData();
		
		int errCode = Na_getWrapperData(documentHandle, data);
		
		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		if (errCode == -14) {
			return null;
		}
		
		return data;
	}
	
	/**
	 * On -14 no exception is thrown, and the box's value is returned; it starts at 0.
	 */
	public long getWrapperOffset() throws PDFException {
		if (0L == documentHandle) {
			throw new PDFException(9999);
		}
		
		Long offsetRef = new Long(0L);

		int errCode = Na_getWrapperOffset(documentHandle, offsetRef);

		if (errCode != 0 && errCode != -14) {
			throw new PDFException(errCode);
		}

		return offsetRef;
	}
	
	/**
	 * Returns the filled Boolean box, which starts as false.
	 */
	public boolean isWrapper() throws PDFException {
		if (0L == documentHandle) {
			throw new PDFException(9999);
		}
		
		Boolean isWrapperRef = new Boolean(false);

		int errCode = Na_isWrapper(documentHandle, isWrapperRef);

		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return isWrapperRef;
	}

	/**
	 * Each call creates a new native iterator and a new wrapper; nothing is cached.
	 */
	public PDFBookmarkIterator createBookmarkIterator() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Long handle = new Long(0L);

		int errCode = Na_createBookmarkIterator(documentHandle, handle);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return new PDFBookmarkIterator(this, handle);
	}

	/**
	 * No native call is made; a new PDFMetadata bound to this document is returned on each call.
	 */
	public PDFMetadata getMetadata() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		return new PDFMetadata(this);
	}

	public boolean isModified() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Boolean docIsModifiedRef = new Boolean(false);

		int errCode = Na_isModified(documentHandle, docIsModifiedRef);
		
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return docIsModifiedRef;
	}

	/**
	 * A negative index is refused with -9 here, while getPage returns null for the same input.
	 */
	public String pageIndexToPageLabel(int pageIndex) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (pageIndex < 0) {
            throw new PDFException(-9);
        }

		// The box is read as a status code: 0 and -14 return the label, and anything else throws.
		Integer labelLengthRef = new Integer(-1);

		String pageLabel = Na_pageIndexToPageLabel(documentHandle, pageIndex,
				labelLengthRef);

		if (labelLengthRef != 0 && labelLengthRef != -14) {
            throw new PDFException(labelLengthRef);
        }

		return pageLabel;
	}

	/**
	 * Gets the page index of the specified page label.
	 */
	public int pageLabelToPageIndex(boolean isIgnoreCase, String pageLabel)
			throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (pageLabel == null || pageLabel.trim().length() == 0) {
            throw new PDFException(-9);
        }

		// The box starts at -1. On -14 the method returns whatever the box holds, so -1 comes back
		// if the native call leaves it unchanged.
		Integer pageIndexRef = new Integer(-1);

		int errCode = Na_pageLabelToPageIndex(documentHandle, pageLabel,
				isIgnoreCase, pageIndexRef);

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		return pageIndexRef;
	}

	/**
	 * The box starts as false, and a -14 status returns its current value rather than throwing.
	 */
	public boolean getUIVisibility(String optionalContentId) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }
		
		if (optionalContentId == null || optionalContentId.trim().length() == 0) {
            throw new PDFException(-9);
        }

		Boolean hasVisibilityRef = new Boolean(false);

		int errCode = Na_getUIVisibility(documentHandle, optionalContentId,
				hasVisibilityRef);

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		return hasVisibilityRef;
	}

	public int getAreaType(String optionalContentId) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(-9);
        }
		

		if (optionalContentId == null || optionalContentId.trim().length() == 0) {
            throw new PDFException(-9);
        }

		// The box starts at -1 and is returned unchanged on -14 if the native call does not fill
		// it.
		Integer typeRef = new Integer(-1);

		int errCode = Na_getAreaType(documentHandle, optionalContentId,
				typeRef);

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		return typeRef;
	}

	public int getNonFullScreenPageMode() throws PDFException {

		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		// Any nonzero status throws, including -14, unlike getAreaType.
		Integer nonFullScreenPageModeRef = new Integer(-1);

		int errCode = Na_getNonFullScreenPageMode(documentHandle,
				nonFullScreenPageModeRef);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return nonFullScreenPageModeRef;
	}

	/**
	 * The attachments wrapper is linked back to this document through setDocument after
	 * construction.
	 */
	public PDFAttachments loadAttachments() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Long handle = new Long(0L);

		int errCode = Na_loadAttachments(documentHandle, handle);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		PDFAttachments attachments = new PDFAttachments(handle);
		attachments.setDocument(this);
		return attachments;
	}

    /**
     * Returns the cached form when one exists, so a second call makes no native call and creates
     * no second native form.
     */
    public PDFForm createForm() throws PDFException {
        if (0L == documentHandle) {
            throw new PDFException(9999);
        }

        if (mForm != null) {
            return mForm;
        }

        Long handle = new Long(0L);

		int errCode = Na_createForm(documentHandle, handle);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

        try {
            Method mgetForm = PDFForm.class.getDeclaredMethod("getForm", PDFDocument.class, long.class);
            mgetForm.setAccessible(true);
            // getForm is a static factory, and Method.invoke ignores the receiver for static
            // methods, so the class object passed here is never used. A reflection failure is
            // printed, and mForm stays null, so null is returned.
            mForm = (PDFForm) mgetForm.invoke(PDFForm.class, this, handle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mForm;
	}

	/**
	 * A document with no form gives -14, which returns null before the general error check and
	 * leaves mForm null.
	 */
	public PDFForm loadForm() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (mForm != null) {
			return mForm;
		}

		Long handle = new Long(0L);
		int errCode = Na_loadForm(documentHandle, handle);
		
		if (errCode == -14) {
			return null;
		}

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

                try {
                    Method mgetForm = PDFForm.class.getDeclaredMethod("getForm", PDFDocument.class, long.class);
                    mgetForm.setAccessible(true);
                    mForm = (PDFForm) mgetForm.invoke(PDFForm.class, this, handle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mForm;
	}

	public boolean hasForm() throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Boolean hasFormRef = new Boolean(false);

		int errCode = Na_hasForm(documentHandle, hasFormRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return hasFormRef;
	}

	/**
	 * Fails with 9999 when no form is cached, as well as when the document is closed.
	 */
	public void releaseForm() throws PDFException {
		if (0 == documentHandle || mForm == null) {
			throw new PDFException(9999);
		}

		int errCode = Na_releaseForm(mForm.getHandle());
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

        // After the native release, the wrapper's private clear method is called by reflection.
        // Reflection failures are printed only, and the cache is still dropped.
        try {
            Method mClear = PDFForm.class.getDeclaredMethod("clear");
            mClear.setAccessible(true);
            try {
                mClear.invoke(mForm);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

		// Dropping the cache lets a later createForm or loadForm fetch a new native form.
		mForm = null;
	}

	/**
	 * Starts an import of pages from sourceDoc into targetDoc and returns a Progress for it, or
	 * null. A null pageRanges is passed through as it is. A non-null one must hold whole pairs:
	 * {0,3} is accepted, but {0} or {0,3,5} is refused with -9.
	 */
	public static Progress startImportPages(PDFDocument sourceDoc, int sourcePageIndex,
											PDFDocument targetDoc, int[] pageRanges, String layers) throws PDFException {
		if (sourceDoc == null || targetDoc == null || 0 == sourceDoc.getHandle() || 0 == targetDoc.getHandle()) {
			throw new PDFException(-9);
		} else {
			// page ranges come in pairs
			if (pageRanges != null && (pageRanges.length < 2 || pageRanges.length % 2 != 0)) {
                throw new PDFException(-9);
            }
			// A negative source index returns null before any native call, after the document and
			// range checks have run.
			if (sourcePageIndex < 0) {
                return null;
            }

			Long setInfoRef = new Long(0L);

			int errCode = 0;
			// A null layer string selects the plain import native; any non-null string, even an
			// empty one, goes to the layer-aware native.
			if (layers == null) {
				errCode = Na_startImportPages(sourceDoc.getHandle(),
						sourcePageIndex, targetDoc.getHandle(), pageRanges,
						setInfoRef);
			} else {// starting import pages for a customized layer set
				errCode = Na_startImportPagesWithLayers(sourceDoc.getHandle(),
						sourcePageIndex, targetDoc.getHandle(), layers,
						pageRanges, setInfoRef);
			}
			if (errCode != 0 && errCode != -14) {
				throw new PDFException(errCode);
			}

			if (errCode == -14) {
				return null;
			}

			// The Long box holding the native import state is unboxed into the Progress
			// constructor.
			return new Progress(setInfoRef);
		}
	}

	/**
	 * Returns a Progress for a save that is carried on outside this method. The handler's mode
	 * must not be 1.
	 */
	public Progress startSaveToFile(FileHandler fileHandleForSave, int saveFlags) throws PDFException {
		if (0 == documentHandle) {
            throw new PDFException(9999);
        }
        if (fileHandleForSave == null || fileHandleForSave.getHandle() == 0L) {
            throw new PDFException(-9);
        }
		// Exactly one flag must be given. SAVEFLAG_LINEARIZED (0x40) alone passes, but
		// SAVEFLAG_LINEARIZED | SAVEFLAG_INCREMENTAL = 0x41 is refused.
		if (saveFlags != SAVEFLAG_NOORIGINAL
				&& saveFlags != SAVEFLAG_INCREMENTAL
				&& saveFlags != SAVEFLAG_OBJECTSTREAM
				&& saveFlags != SAVEFLAG_REMOVESECURITY
				&& saveFlags != SAVEFLAG_LINEARIZED) {
            throw new PDFException(-9);
        }

        // A handler in mode 1 is refused with -1; a reflection failure gives -1 from getFileMode
        // and is allowed through.
        if (getFileMode(fileHandleForSave) == 1) {
            throw new PDFException(-1);
        }

		Long handle = new Long(0L);
		int errCode = Na_startSaveToFile(documentHandle, fileHandleForSave.getHandle(), saveFlags, handle);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return new Progress(handle);
	}

    /**
     * Unlike startSaveToFile, saveFlags is not checked here. It is handed straight to native code
     * together with the wrapper data, which may be null, and the String password.
     */
    public void saveAsWrapperFile(FileHandler fileHandleForSave, PDFWrapperData wrapperData, int saveFlags,
    								String password)
    		throws PDFException {
        if (0 == documentHandle) {
            throw new PDFException(9999);
        }
        if (fileHandleForSave == null || fileHandleForSave.getHandle() == 0L) {
            throw new PDFException(-9);
        }

        if (getFileMode(fileHandleForSave) == 1) {
            throw new PDFException(-1);
        }

        int errCode = Na_saveAsWrapperFile(documentHandle, fileHandleForSave.getHandle(),
			wrapperData, saveFlags, password);

    	if (errCode != 0) {
    		throw new PDFException(errCode);
    	}
    }

	/**
	 * if save the pdf file to a wrapper file, you can configure some information used
	 */
    public void saveAsWrapper(FileHandler fileHandleForSave, PDFWrapperData wrapperData, int saveFlags,
    								byte[] password)
    		throws PDFException {
        if (0 == documentHandle) {
            throw new PDFException(9999);
        }
        if (fileHandleForSave == null || fileHandleForSave.getHandle() == 0L) {
            throw new PDFException(-9);
        }

        if (getFileMode(fileHandleForSave) == 1) {
            throw new PDFException(-1);
        }

        // Same checks as saveAsWrapperFile, but the password travels as bytes through the _New
        // native.
        int errCode = Na_saveAsWrapperFile_New(documentHandle, fileHandleForSave.getHandle(),
			wrapperData, saveFlags, password);

    	if (errCode != 0) {
    		throw new PDFException(errCode);
    	}
    }

	/**
	 * Replaces the action at beReplacedActionIndex for one trigger. A negative index returns false
	 * without a native call, and -14 from native code also gives false.
	 */
	public boolean setAction(int triggerEvent, int beReplacedActionIndex,
			PDFAction newAction) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (newAction == null || (triggerEvent < TRIGGER_DOC_DO || triggerEvent > TRIGGER_DOC_DP)) {
            throw new PDFException(-9);
        }

		if (beReplacedActionIndex < 0) {
            return false;
        }

		int errCode = Na_setAction(documentHandle, triggerEvent,
				beReplacedActionIndex, newAction.getHandle());

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		return !(errCode == -14);
	}

	/**
	 * insertBeforeIndex is not range-checked here; any value, including a negative one, goes to
	 * the native insert.
	 */
	public void insertAction(int triggerEvent, int insertBeforeIndex, PDFAction action) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

        if (action == null || (triggerEvent < TRIGGER_DOC_DO || triggerEvent > TRIGGER_DOC_DP)) {
            throw new PDFException(-9);
        }


		int errCode = Na_insertAction(documentHandle, triggerEvent,
				insertBeforeIndex, action.getHandle());

		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * Returns true when an action was removed, and false for a negative index or a native -14.
	 */
	public boolean removeAction(int triggerEvent, int actionIndex) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (triggerEvent < TRIGGER_DOC_DO || triggerEvent > TRIGGER_DOC_DP) {
            throw new PDFException(-9);
        }

		if (actionIndex < 0) {
            return false;
        }

		int errCode = Na_removeAction(documentHandle, triggerEvent, actionIndex);

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		return !(errCode == -14);
	}

	/**
	 * Returns false when native code reports -14 for the trigger; any other nonzero code throws.
	 */
	public boolean removeAllActions(int triggerEvent) throws PDFException {
		
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (triggerEvent < TRIGGER_DOC_DO || triggerEvent > TRIGGER_DOC_DP) {
            throw new PDFException(-9);
        }

		int errCode = Na_removeAllActions(documentHandle, triggerEvent);

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		return !(errCode == -14);
	}

	/**
	 * Blank layer ids are refused with -9; the visibility flag goes to native code unchanged.
	 */
	public void setUIVisibility(String optionalContentId, boolean isVisible) throws PDFException {
        if (0L == documentHandle) {
            throw new PDFException(9999);
        }
		if (optionalContentId == null || optionalContentId.trim().length() == 0) {
            throw new PDFException(-9);
        }



		int errCode = Na_setUIVisibility(documentHandle, optionalContentId, isVisible);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * No range check is made on the mode; native code decides which values it accepts.
	 */
	public void setNonFullScreenPageMode(int nonFullScreenPageMode) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }



		int errCode = Na_setNonFullScreenPageMode(documentHandle, nonFullScreenPageMode);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

	}

	public void setReadingDirection(int readingDirection) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (READDIRECT_L2R != readingDirection
				&& READDIRECT_R2L != readingDirection) {
            throw new PDFException(-9);
        }

		int errCode = Na_setReadingDirection(documentHandle, readingDirection);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * Area types run from 0 to 4. A type of 5 or -1, or a blank id, is refused with -9.
	 */
	public void setAreaType(String optionalContentId, int type)
			throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

        if (optionalContentId == null || optionalContentId.trim().length() == 0 ||
                type < 0 || type > 4) {
            throw new PDFException(-9);
        }

        int errCode = Na_setAreaType(documentHandle, optionalContentId, type);

        if (errCode != 0) {
            throw new PDFException(errCode);
        }
    }

	/**
	 * A blank scale string is refused; any other content is left to native code to judge.
	 */
	public void setPrintScale(String printScale) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (printScale == null || printScale.trim().length() == 0) {
            throw new PDFException(-9);
        }

		int errCode = Na_setPrintScale(documentHandle, printScale);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

	}

	/**
	 * The copy count is not checked here; zero or negative counts reach native code.
	 */
	public void setPrintCopies(int printCopies) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		int errCode = Na_setPrintCopies(documentHandle, printCopies);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

	}

	/**
	 * The array comes straight from native code. A -14 status returns it instead of throwing.
	 */
	public int[] getPrintRanges() throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Integer pageRangesCountRef = new Integer(0);

		int[] pageRanges = Na_getPrintRanges(documentHandle,
				pageRangesCountRef);

		if (pageRangesCountRef != 0 && pageRangesCountRef != -14) {
            throw new PDFException(pageRangesCountRef);
        }

		return pageRanges;
	}

	/**
	 * A null or empty array is refused with -9. Unlike startImportPages, an odd length is not
	 * checked here.
	 */
	public void setPrintRanges(int[] pageRanges) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (pageRanges == null || pageRanges.length == 0) {
            throw new PDFException(-9);
        }

		int errCode = Na_setPrintRanges(documentHandle, pageRanges);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * Setting the flag before the lookup makes getPDFPageFromHandle mark the wrapper it builds for
	 * this handle as newly created.
	 */
	public PDFPage createPage(int pageIndex) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Long pageHandleRef = new Long(0L);

		int errCode = Na_createPage(documentHandle, pageIndex, pageHandleRef);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		isPageNewCreated = true;

		return getPDFPageFromHandle(pageIndex, pageHandleRef);
	}

	/**
	 * Removes the page from the cache before the native delete, so the page leaves the cache even
	 * when the delete then fails. Its handle is not zeroed afterwards.
	 */
	public void deletePage(PDFPage page) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (page == null || page.getHandle() == 0L) {
            throw new PDFException(-9);
        }

		removePageFromHash(page);

		int errCode = Na_deletePage(page.getHandle());

		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * The count is read from the box filled by native code; a -14 status is thrown like any other
	 * error.
	 */
	public int countActions(int triggerEvent) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }


		if (triggerEvent < TRIGGER_DOC_DO	|| triggerEvent > TRIGGER_DOC_DP) {
            throw new PDFException(-9);
        }

		Integer countRef = new Integer(0);

		int errCode = Na_countActions(documentHandle, triggerEvent,	countRef);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return countRef;
	}

	/**
	 * A negative index returns null after the trigger check, and native -14 returns null too.
	 */
	public PDFAction getAction(int triggerEvent, int actionIndex) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }
		if (triggerEvent < TRIGGER_DOC_DO
				|| triggerEvent > TRIGGER_DOC_DP) {
            throw new PDFException(-9);
        }

		PDFAction action = null;
		if (actionIndex < 0) {
            return null;
        }

		Long actionHandleRef = new Long(0L);

		int errCode = Na_getAction(documentHandle, triggerEvent,
				actionIndex, actionHandleRef);

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		if (errCode == -14) {
			return null;
		}
		try {
			// PDFAction.getAction is a non-public static factory taking the native handle. A
			// reflection failure is printed, and null is returned.
			Method m = PDFAction.class.getDeclaredMethod("getAction",
					long.class);
			m.setAccessible(true);
			try {
				action = (PDFAction) m.invoke(null, actionHandleRef);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			m.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return action;
	}

	public void initiateJavaScript() throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		int errCode = Na_initiateJavaScript(documentHandle);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

	}

	/**
	 * Returns false when native code reports -14 for the trigger, and true after a successful run.
	 */
	public boolean doJavaScriptAction(int triggerEvent) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		if (triggerEvent < TRIGGER_DOC_DO	|| triggerEvent > TRIGGER_DOC_DP) {
            throw new PDFException(-9);
        }

		int errCode = Na_doJavaScriptAction(documentHandle, triggerEvent);

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		return !(errCode == -14);
	}

	/**
	 * Both a non-blank path and a live handler are required. A handler in mode 1 is refused, the
	 * same as for saving.
	 */
	public void exportAnnotsToFDF(String fdfFilePath, FileHandler fileHandle) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }
		
		if (fdfFilePath == null || fdfFilePath.trim().length() == 0) {
            throw new PDFException(-9);
        }

        if (fileHandle == null || fileHandle.getHandle() == 0L) {
            throw new PDFException(-9);
        }
		
		int fileMode = getFileMode(fileHandle);
		if (fileMode == 1) {
            throw new PDFException(-1);
        }

		int errCode = Na_exportAnnotsToFDF(documentHandle, fdfFilePath,	fileHandle.getHandle());

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

	}

	public void importAnnotsFromFDF(FileHandler fileHandle) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }
        if (fileHandle == null || fileHandle.getHandle() == 0L) {
            throw new PDFException(-9);
        }
		
		// This is the reverse of export: only a handler whose mode is exactly 1 is accepted. A
		// reflection failure gives -1 and is refused.
		int fileMode = getFileMode(fileHandle);
		if (fileMode != 1) {
            throw new PDFException(-1);
        }

		int errCode = Na_importAnnotsFromFDF(documentHandle, fileHandle.getHandle());

		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}
	
	/**
	 * Returns the count left in the box by native code.
	 */
	public int countSignatures() throws PDFException {
		if (0L == documentHandle) {
			throw new PDFException(9999);
		}
		Integer signatureCountRef = new Integer(0);

		int errCode = Na_countSignatures(documentHandle, signatureCountRef);

		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return signatureCountRef;
	}
	
	/**
	 * A negative index or a native -14 gives null. A successful call that leaves the handle at 0
	 * is treated as an error (-1).
	 */
	public Signature getSignature(int signatureIndex) throws PDFException {
		if (0L == documentHandle) {
			throw new PDFException(9999);
		}
		
		if (signatureIndex < 0) {
			return null;
		}
		
		Long signatureHandleRef = new Long(0L);
		
		int errCode = Na_getSignature(documentHandle, signatureIndex, signatureHandleRef);

		if (errCode != 0) {
		    if (-14 != errCode) {
		        throw new PDFException(errCode);
		    } else {
		        return null;
		    }
		}
		
		if (0L == signatureHandleRef) {
		    throw new PDFException(-1);
		}
		
        Signature signature = null;
        // Signature's constructor taking this document and the native handle is not public, so it
        // is reached by reflection.
        Class<?>[] paramType = { PDFDocument.class, long.class };
        try {
            Constructor<Signature> c = Signature.class.getDeclaredConstructor(paramType);
            if (c != null) {
                c.setAccessible(true);
                Object[] params = new Object[] { this, signatureHandleRef };
                try {
                    // A failure while constructing returns null at once. A failure while looking
                    // up the constructor is caught by the outer block and also ends in null.
                    signature = c.newInstance(params);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                c.setAccessible(false);
            }
        } catch (Exception e) {
            signature = null;
            e.printStackTrace();
        }
        return signature;
	}

	/**
	 * Order index runs from 0 to 3, and any other value is refused with -9 before native code is
	 * reached.
	 */
	public LayerContext createLayerContext(int orderIndex) throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }
		
		if (orderIndex < 0
				|| orderIndex > 3) {
            throw new PDFException(-9);
        }

		Long layerContextHandleRef = new Long(0L);

		int errCode = Na_createLayerContext(documentHandle, orderIndex,
				layerContextHandleRef);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		LayerContext context = null;
		// LayerContext's constructor takes the handle first and the document second. Reflection
		// failures are printed, and null is returned.
		Class<?>[] paramtype = { long.class, PDFDocument.class };
		try {
			Constructor<LayerContext> c = LayerContext.class
					.getDeclaredConstructor(paramtype);
			c.setAccessible(true);
			Object[] params = new Object[] { layerContextHandleRef, this };
			try {
				context = c.newInstance(params);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			c.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return context;
	}

	/**
	 * Returns null when native code reports -14. After that, the second error check can only see
	 * other nonzero codes.
	 */
	public LayerNode enumLayers() throws PDFException {
		if (0L == documentHandle) {
            throw new PDFException(9999);
        }

		Long layerTreeRootNodeHandleRef = new Long(0L);
		int errCode = Na_enumLayers(documentHandle,
				layerTreeRootNodeHandleRef);
		LayerNode layerNode = null;
		if (errCode == -14) {
			return null;
		}

		if (errCode != 0 && errCode != -14) {
            throw new PDFException(errCode);
        }

		// The root node is built with a true flag through a non-public (long, boolean)
		// constructor. Reflection failures are printed, and null is returned.
		Class<?>[] paramType = { long.class, boolean.class };
		try {
			Constructor<LayerNode> c = LayerNode.class
					.getDeclaredConstructor(paramType);
			c.setAccessible(true);
			Object[] params = new Object[] { layerTreeRootNodeHandleRef, true };
			try {
				layerNode = c.newInstance(params);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			c.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return layerNode;
	}

	/**
	 * Static, with no document handle, so the handler is registered under its filter name apart
	 * from any PDFDocument instance. Blank names and null handlers are refused.
	 */
	public static void registerSecurityHandler(String filterName, SecurityHandler filterHandler) throws PDFException {
		if (filterName == null || filterName.trim().length() == 0 || filterHandler == null) {
            throw new PDFException(-9);
        }

		int errCode = Na_registerSecurityHandler(filterName, filterHandler);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * Only null is refused here; an empty or blank name still goes to the native unregister.
	 */
	public static void unregisterSecurityHandler(String filterName) throws PDFException {
		if (filterName == null) {
            throw new PDFException(-9);
        }

		int errCode = Na_unregisterSecurityHandler(filterName);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * Static: the handler is passed to native code without a document handle. A null handler is
	 * refused with -9.
	 */
	public static void setCertificateHandler(CertificateHandler certificateHandler) throws PDFException {
		if (certificateHandler == null) {
            throw new PDFException(-9);
        }

		int errCode = Na_setCertificateHandler(certificateHandler);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}

	/**
	 * Static, like setCertificateHandler. A null handler is refused before the native call.
	 */
	public static void setZalteroDRMHandler(ZalteroDRMHandler drmHandler) throws PDFException {
		if (drmHandler == null) {
            throw new PDFException(-9);
        }

		int errCode = Na_setZalteroDRMHandler(drmHandler);
		if (errCode != 0) {
            throw new PDFException(errCode);
        }
	}
	
	/**
	 * The steps run in order: argument checks, parameter self-check, DRM parameter push, file mode
	 * check, then the native start. A failure at any step throws before the later ones run.
	 */
	public Progress startEncryption(EncryptionParams cryptParams, FileHandler fileHandle, int encryptFlags) throws PDFException {
		
		if (0 == documentHandle) {
            throw new PDFException(9999);
        }

        if (cryptParams == null || cryptParams.getType() == ENCRYPTTYPE_NOENCRYPT) {
            throw new PDFException(-9);
        }

        if (fileHandle == null || 0L == fileHandle.getHandle()) {
            throw new PDFException(-9);
        }

        // Only single flags 1, 2 or 8 are allowed. SAVEFLAG_REMOVESECURITY and
        // SAVEFLAG_LINEARIZED, which startSaveToFile accepts, are refused here.
        if (encryptFlags != SAVEFLAG_NOORIGINAL
                && encryptFlags != SAVEFLAG_INCREMENTAL && encryptFlags != SAVEFLAG_OBJECTSTREAM) {
            throw new PDFException(-9);
        }

		Integer errCode = new Integer(0);

		try {
			// checkEncryptionParams is a private method returning an Integer status. A reflection
			// failure becomes -1, and a nonzero status is thrown as it is.
			Method m = EncryptionParams.class.getDeclaredMethod("checkEncryptionParams");
			m.setAccessible(true);
			errCode = (Integer) m.invoke(cryptParams);
			m.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PDFException(-1);
		}
		if (errCode != 0) {
            throw new PDFException(errCode);
        }
		// For encryption type 3, the private drmParamMap is read by reflection. If cryptParams is
		// not a ZalteroDRMEncryptionParams, reading the field fails, and -1 is thrown.
		if (ENCRYPTTYPE_FOXITDRM == cryptParams.getType()) {
			try {
				Field mDrmParamMapField = ZalteroDRMEncryptionParams.class
						.getDeclaredField("drmParamMap");
				mDrmParamMapField.setAccessible(true);
				HashMap<String, String> drmParamMap = (HashMap<String, String>) mDrmParamMapField
						.get(cryptParams);

				// Entries are pushed in HashMap iteration order, which is unspecified. A null or
				// empty map skips the push, and errCode stays 0.
				if (drmParamMap != null && !drmParamMap.isEmpty()) {
					Set set = drmParamMap.entrySet();
					Iterator it = set.iterator();
					String key;
					String value;
					while (it.hasNext() && errCode == 0) {
						Map.Entry entry = (Map.Entry) it.next();
						key = (String) entry.getKey();
						value = (String) entry.getValue();

						// The first entry that fails to be set stops the loop, and its error
						// reaches the check below.
						errCode = Na_setZalteroDRMEncryptionParamValue(
								documentHandle, key, value);
					}
				}
				mDrmParamMapField.setAccessible(false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PDFException(-1);
			}
		}
		
		if (errCode != 0) {
            throw new PDFException(errCode);
        }
        // This mode check comes after the DRM parameters have been pushed, so a refused handler
        // leaves those values already set on the native document.
        if (1 == getFileMode(fileHandle)) {
            throw new PDFException(-1);
        }

		Long encryptSetInfoHandle = new Long(0L);
		errCode = Na_startEncryption(documentHandle, cryptParams,
				fileHandle.getHandle(), encryptFlags, encryptSetInfoHandle);

		if (errCode != 0) {
            throw new PDFException(errCode);
        }

		return new Progress(encryptSetInfoHandle);
	}
	
	/**
	 * Plain mutable holder for wrapper file data. getWrapperData fills a fresh one from native
	 * code, and the two wrapper save methods pass one in. The string fields default to null and
	 * version to 0.
	 */
	public static class PDFWrapperData {
		public int version = 0;
		public String type = null;
		public String appID = null;
		public String uri = null;
		public String description = null;
	}

}
