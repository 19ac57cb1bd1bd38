/*
 * An application event holding one document, set in the constructor and stored privately.
 */
package app.event;

import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Event carrying an AVEDocument.
 */
public class DocumentEvent extends AppEvent {

    private AVEDocument document;

    public DocumentEvent(AVEDocument document) {
        this.document = document;
    }
}
