package com.ralvavan.dp.kioskwidgets.zentenor;

import java.io.Serializable;

/**
 * Base object for a file managed by the clipping library.
 * 
 * @see {@link ClippingClip} for a single clipping.
 */
public class ClippingFile implements Comparable<ClippingFile>, Serializable
{
	public enum FileType
	{
		/**
		 * Each constant's name string is the same as the constant's own name.
		 */
		FILETYPE_DIRECTORY("FILETYPE_DIRECTORY"), FILETYPE_CLIP("FILETYPE_CLIP");

		public String _typeName;

		/**
		 * The name attached to this enum.
		 * 
		 * @param name
		 */
		private FileType(String name)
		{
			this._typeName = name;
		}
	}


	private String _fileName;
	private String _filePath;

	private FileType _fileType;

	
	/**
	 * Only directories rank before other types; files of the same type count as equal here, and
	 * subclasses refine that.
	 */
	@Override
	public int compareTo(ClippingFile clip)
	{
		// Directories come before the other types.
		if (this.getFileType().equals(clip.getFileType()))
			return 0;

		// A null file type throws on the equals check above.
		return this.getFileType().equals(FileType.FILETYPE_DIRECTORY) ? -1 : 1;
	}


	public String getFileName()
	{
		return this._fileName;
	}
	
	public String getFilePath()
	{
		return this._filePath;
	}
	
	/**
	 * Type of the file.
	 * 
	 * See {@link FileType} for more details about available types.
	 * 
	 * @return
	 */
	public FileType getFileType()
	{
		return this._fileType;
	}
}
