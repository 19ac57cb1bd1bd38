/*
 * Describes one resource as a source kind plus a relative path and an absolute file path, all
 * three settable after construction. The no-argument constructor leaves every field null. Clone
 * makes a field-by-field copy: the strings are shared because they are immutable, and the type is
 * looked up again by its code, which yields the same enum constant.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

public class FileSource implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private Constants.FileSourceType _type;
    private String _relativePath;
    private String _absoluteFilePath;
    public FileSource() {
    }

    @Override
    public Object clone() {
        FileSource clone = null;
        try {
            clone = (FileSource) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Round-trips the code through fromValue, which returns the same constant, since every
        // constant's code maps back to it.
        if (this._type != null)
            clone._type = Constants.FileSourceType.fromValue(this._type.getFileSourceType());

        return clone;
    }

    public FileSource(Constants.FileSourceType type, String relativePath, String absoluteFilePath) {
        this._type = type;
        this._relativePath = relativePath;
        this._absoluteFilePath = absoluteFilePath;
    }

    /**
     * Returns the absolute file path.
     *
     * @return
     */
    public String getAbsoluteFilePath() {
        return _absoluteFilePath;
    }

    /**
     * Returns the original resource relative path.
     *
     * @return
     */
    public String getRelativePath() {
        return _relativePath;
    }

    /**
     * Returns the resource type.
     *
     * @return
     */
    public Constants.FileSourceType getType() {
        return _type;
    }

    /**
     * Sets the absolute file path.
     *
     * @param absoluteFilePath
     */
    public void setAbsoluteFilePath(String absoluteFilePath) {
        // Setters replace the stored value without any checks, so null is accepted.
        _absoluteFilePath = absoluteFilePath;
    }

    /**
     * Sets the original resource relative path.
     *
     * @param relativePath
     */
    public void setRelativePath(String relativePath) {
        _relativePath = relativePath;
    }

    /**
     * Sets the resource type.
     *
     * @param type
     */
    public void setType(Constants.FileSourceType type) {
        _type = type;
    }

    @Override
    public String toString() {
        // Null fields are printed as "null".
        return "[FileSource type:" + _type +
                " absPath:" + _absoluteFilePath +
                " relPath:" + _relativePath + "]";
    }

}
