package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.Constants.ReaderType;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.DefaultLocationService.DefaultDocumentInfo;
import com.ralvavan.dp.reader.sdk.ReaderLocationService.ReaderDocumentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Common utilities for {@link ReaderType} related functions.
 * 
 * Type codes: 0 = PDF, 1 = magazine, 2 = reflow (nextgen).
 */
class ReaderTypeUtils {

	/**
	 * Create a new {@link ReaderDocumentInfo} from the given {@link DocumentInfo}
	 * 
	 * @param documentInfo
	 *            the {@link DocumentInfo}
	 * @return the new {@link ReaderDocumentInfo} instance
	 */
	public static ReaderDocumentInfo createDocumentInfo(DocumentInfo documentInfo) {
		DefaultDocumentInfo ddi = new DefaultDocumentInfo();
		ddi.setDocumentId(documentInfo.getAuthor());
		ddi.setOrientation(parseOrientation(documentInfo.getCoverPath()));
		ddi.setType(toTypeCode(documentInfo.getTitle()));
		return ddi;
	}

	/**
	 * Return a type code for the given input type name
	 * 
	 * @param typeName
	 *            the input type name
	 * @return the type code
	 */
	public static int toTypeCode(String typeName) {
		// Defaults to 0, so PDF and any unrecognised type both map to 0.
		int typeCode = 0;
		ReaderType readerType = ReaderType.fromName(typeName);
		if (readerType.equals(ReaderType.ReaderTypeReflowNextgen)) {
			typeCode = 2;
		} else if (!readerType.equals(ReaderType.ReaderTypePdf) && readerType.equals(ReaderType.ReaderTypeMag)) {
			typeCode = 1;
		}
		return typeCode;
	}

	/**
	 * Get the list of zave reader types for the input type code
	 * 
	 * @param typeCode
	 *            the input type code
	 * @return a list of zave reader types.
	 */
	public static List<ReaderType> getTypesForCode(int typeCode) {
		List<ReaderType> readerTypes = new ArrayList<ReaderType>();
		if (typeCode == 2) {
			readerTypes.add(ReaderType.ReaderTypeReflowNextgen);
		} else if (typeCode == 0) {
			readerTypes.add(ReaderType.ReaderTypePdf);
		} else if (typeCode == 1) {
			readerTypes.add(ReaderType.ReaderTypeMag);
		}
		return readerTypes;
	}

	/**
	 * Whether or not is the active document a {@link ReaderType#ReaderTypeReflowNextgen}
	 * 
	 * @param readerActivity
	 *            The reader activity.
	 * @return <code>true</code> if the current document is {@link ReaderType#ReaderTypeReflowNextgen}, <code>false</code> otherwise.
	 */
	static boolean isReflowNextgen(ReaderActivity readerActivity) {
		// Throws if the activity has no current description.
		return toTypeCode(readerActivity.getCurrentDescription().getTitle()) == 2;
	}

	/**
	 * Map an orientation string to an orientation code
	 * 
	 * @param orientation
	 *            the orientation
	 * @return 2 for "H", 1 for "V", 3 otherwise.
	 */
	private static int parseOrientation(String orientation) {
		// A switch on a null string throws NullPointerException, so a null cover path fails
		// createDocumentInfo.
		switch (orientation) {
		case "H":
			return 2;
		case "V":
			return 1;
		default:
			return 3;
		}
	}

}
