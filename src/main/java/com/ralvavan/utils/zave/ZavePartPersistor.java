/*
 * Loads and stores the part list of a zave. getParts first tries a Java-serialized list in
 * ".zavePartList". Failing that, it reads documentInfo.proj or documentInfo.xml, AES-decrypted
 * with the base64 drm key when one is given. Each suitable resource element becomes a ZavePart,
 * and the resulting list is saved so later calls read the serialized file instead.
 */
package com.ralvavan.utils.zave;

import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.crypto.AESUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZavePartPersistor {

    private static final String LOG_TAG = "ZavePartPersistor";

	/**
	 * Return the parts of the zave, read from the saved part list or parsed from the document info
	 * @param zavePath Extract path for zave
	 */
	public static List<ZavePart> getParts(String zavePath, String drm){
		List<ZavePart> parts = null;
		String partsPath = zavePath + File.separator + ".zavePartList";
		if (new File (partsPath).exists()) {
			ObjectInputStream objectInput = null;

			try {
				objectInput = new ObjectInputStream(new FileInputStream(partsPath));
				// If deserialization fails, the error is logged and null is returned.
				parts = (List<ZavePart>) objectInput.readObject();
			} catch (IOException | ClassNotFoundException e) {
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
			} finally {
				IOUtils.closeQuietly(objectInput);
			}
		} else {
			parts = parsePartsDocInfo(zavePath, drm);
		}
		return parts;
	}

	/**
	 * Save the part list in the zave folder if it is not saved yet
	 */
	public static void saveParts(String zavePath, List<ZavePart> parts){
		// Null or empty lists are never written, so a later call can still parse the document
		// again.
		if (parts != null && parts.size() > 0) {
			String partsPath = zavePath + File.separator + ".zavePartList";
			File partsList = new File(partsPath);
			// An existing list file is never overwritten. Changes made to the list after the first
			// save do not reach disk through this method.
			if (!partsList.exists()){
				ObjectOutputStream objectOutput = null;
				try {
					partsList.createNewFile();
					objectOutput = new ObjectOutputStream(new FileOutputStream(partsPath));
					objectOutput.writeObject(parts);
				} catch (IOException e) {
					Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
				} finally {
					IOUtils.closeQuietly(objectOutput);
				}
			}
		}
	}

	/**
	 * Parse XML file that contains part informations
	 */
	private static List<ZavePart> parsePartsDocInfo(String folderPath, String drm){
		List<ZavePart> parts = new ArrayList<>();

		// Returns null when the folder or both document files are missing. This differs from the
		// empty list returned after a parse error.
		if (!new File(folderPath).exists())
			return null;

		// The .proj file is preferred over the .xml file when both exist.
		String docInfoPath = folderPath + "/documentInfo.proj";
		File file = new File(docInfoPath);
		if (!file.exists()) {
			docInfoPath = folderPath + "/documentInfo.xml";

			file = new File(docInfoPath);
			if (!file.exists())
				return null;
		}

		InputStream inputStream = null;
		try {
			if (!TextUtils.isEmpty(drm)){
				byte[] password = AESUtils.base64Decode(drm.toCharArray());
				inputStream = AESUtils.decryptFile(docInfoPath, password);
			}
			else{
				inputStream = new FileInputStream(docInfoPath);
			}

			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(inputStream);

			Element root = doc.getDocumentElement();
			NodeList resourcesNodes = root.getElementsByTagName("resources");
			// Only the first resources element is read, and only its direct children.
			if (resourcesNodes != null && resourcesNodes.getLength() > 0) {
				resourcesNodes = root.getElementsByTagName("resources");

				Node resourcesNode = resourcesNodes.item(0);
				NodeList resourcesList = resourcesNode.getChildNodes();
				if (resourcesList != null && resourcesList.getLength() > 0) {
					int resourcesListLength = resourcesList.getLength();
					for (int i = 0; i < resourcesListLength; i++) {
						Node resourceNode = resourcesList.item(i);
						if (resourceNode.hasAttributes()) {
							NamedNodeMap attributeNodeList = resourceNode.getAttributes();
							// Two or more attributes are enough to make a part. id or path can
							// still be null if those attributes are missing.
							if (attributeNodeList != null && attributeNodeList.getLength() >= 2) {
								ZavePart part = new ZavePart();
								String idAttr = attributeValue(resourceNode, "id");
								String partUrl = attributeValue(resourceNode, "path");
								part.setId(idAttr);
								part.setPartName(partUrl);
								parts.add(part);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "Debug", "Cannot parse Parts.", e);
			// Parse errors yield an empty list, which saveParts does not persist, so the next
			// getParts call tries parsing again.
			parts = new ArrayList<ZavePart>();
		}
		finally {
			if (inputStream != null){
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}

		saveParts(folderPath, parts);
		return parts;
	}

	/**
	 * Returns null when the node has no attribute of that name.
	 */
	private static String attributeValue(Node node, String attrName) {
		String val = null;
		if (node.getAttributes() != null) {
			Node item = node.getAttributes().getNamedItem(attrName);
			if (item != null) {
				val = item.getNodeValue();
			}
		}
		return val;
	}

	/**
	 * Takes the smaller of the declared size and the file's actual length, or 0 if the file is
	 * missing. A size of 500 with a 300-byte file gives 300.
	 */
	private static int getDecryptSize(int fileSize, File zipFile){
		long zipSize = 0;
		if (zipFile.exists()) {
			zipSize = zipFile.length();
		}
		return (int) Math.min(fileSize, zipSize);
	}

	private static int getDecryptSize(int fileSize, String zipFilePath){
		return getDecryptSize (fileSize, new File(zipFilePath));
	}
}
