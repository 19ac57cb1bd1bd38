/*
 * Callback through which an LEImage is reported after its image changed.
 */
package com.ralvavan.dp.reader.layoutelements.image;

public interface LEImageListener {
    void onImageChanged(LEImage imgLE);
}
