/*
 * Adds one string reference, stored and returned exactly as given through its getter and setter,
 * to the inherited interactive-items settings.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class DiffCountDescription extends InteractiveItemsDescription {
    private boolean _shouldFindInOrder;
    private String _diffCountReference;

    public String getDiffCountReference() {
        return _diffCountReference;
    }

    public void setDiffCountReference(String diffCountReference) {
        _diffCountReference = diffCountReference;
    }
}
