package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Holds string ids that point to a 3D model and to the labels used for its spots; it stores no
 * content itself.
 */
public class LEModelReferenceDescription extends InteractiveItemsDescription {
    /**
     * Contains the ID of the 3d model use for this 3D Reference layout element.
     */
    private String _modelReference;

    /**
     * Contains the ID of the spot model use for this 3D Reference layout element.
     */
    private String _spotTitleReference;
    /**
     * Id of the label element that shows the spot count.
     */
    private String _spotCountReference;

    /**
     * All references start as null until the setters are called.
     */
    public LEModelReferenceDescription() {
    }

    /**
     * Get the Id of the 3DModel use in this layout element.
     * 
     * @return the ID.
     */
    public String getModelReference() {
        return _modelReference;
    }

    /**
     * Get the id of the spot count label reference in this LE.
     */
    public String getSpotCountReference() {
        return _spotCountReference;
    }

    /**
     * Get the Id of the spot model use in this layout element.
     * 
     * @return the ID.
     */
    public String getSpotTitleReference() {
        return _spotTitleReference;
    }

    /**
     * Set the Id of the model of this element.
     * 
     * @param modelReference
     *            the ID.
     */
    public void setModelReference(String modelReference) {
        _modelReference = modelReference;
    }

    /**
     * Set the spot count label reference for this LE.
     * 
     * @param spotCountReference the unique ID.
     */
    public void setSpotCountReference(String spotCountReference) {
        _spotCountReference = spotCountReference;
    }

    /**
     * Set the spot model reference for this LE.
     * 
     * @param spotTitleReference the unique ID.
     */
    public void setSpotTitleReference(String spotTitleReference) {
        _spotTitleReference = spotTitleReference;
    }
}
