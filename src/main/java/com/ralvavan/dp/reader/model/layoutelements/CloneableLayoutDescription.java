/*
 * Exposes a public clone that casts the copy made by the gradient description to this type.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class CloneableLayoutDescription extends LEGradientDescription {

    private static final long serialVersionUID = 1L;

    @Override
    public Object clone() {
        return (CloneableLayoutDescription) super.clone();
    }
}
